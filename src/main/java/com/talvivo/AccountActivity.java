/*
 * Account screen for the logged-in user. It shows the account name and the email or phone, links
 * to the passenger, contact and profile screens, and offers sign out. onCreate builds the views
 * only when DemoApplication reports a login. setContentViews then starts a background user search
 * keyed by the user id, shows a blocking progress dialog and wires up the rows. When the search
 * ends, onExecutResultData dismisses the dialog on the UI thread and stores the returned JSON in
 * DemoApplication.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.data.User;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener, SearchAsyncTask.OnExecutEndListener {
	
	TextView signOutTextview;
	ProgressDialog progressDialog;
	LinearLayout acountInfoLayout;
	CommonTitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the login check, so it runs on both the logged-in path and
		// the redirect path.
		DemoApplication.getInstance().addActivity(this);
		// Without a login the views are never inflated, so the login screen opens and this activity
		// closes; super.finish() because this finish() would also open MainActivity over it.
		if(DemoApplication.getInstance().isLogin()){
			setContentViews();
		}else{
			Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
			startActivity(intent);
			super.finish();
		}
	}

	private void setContentViews() {
		setContentView(R.layout.activity_account);
		LinearLayout accountLayout = (LinearLayout) findViewById(R.id.account_layout);
		
		signOutTextview = (TextView)findViewById(R.id.sign_out_textview);
		signOutTextview.setOnClickListener(this);
		
		titleBar = new CommonTitleBar(AccountActivity.this);
		titleBar.setTitleView("Account Info");
		
		titleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();				
			}
		});
		accountLayout.addView(titleBar,0);
		
		// The search starts before the dialog appears. Because the dialog cannot be cancelled, the
		// screen stays blocked until onExecutResultData dismisses it, whether or not data came
		// back.
		SearchAsyncTask search = new SearchAsyncTask(getParams_2(),"");
		search.setOnExecutEndListener(this);
		search.execute("https://www.travel-site.example/User/user_search.php");
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Loading Passenger List,Please Wait!");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		addTravelersView();
		addContactView();
		addAccountView();
	}
	
	// Always return to the main screen when leaving this activity
	@Override
	public void finish() {
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the
		// task instead of stacking another copy on top. The back icon in the title bar also ends
		// up here.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
		super.finish();
	}
	
	/**
	 * Builds the request parameters for the user search: only the logged-in user's id, under
	 * "userId". It needs a logged-in user, and onCreate checks for one before this is reached.
	 */
	public HashMap<String,String> getParams_2(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("userId",DemoApplication.getInstance().getLoginUser().getId());
		return params;
	}
	
	public void addTravelersView(){
		TextView travelersView = (TextView) findViewById(R.id.travelers_info);
		travelersView.setOnClickListener(this);
	}
	public void addContactView(){
		TextView contactView = (TextView) findViewById(R.id.contact_info);
		contactView.setOnClickListener(this);
	}
	public void addAccountView(){
		TextView acountView = (TextView) findViewById(R.id.acount_info);
		TextView acountOrtherView = (TextView) findViewById(R.id.acount_orther_info);
		User user = DemoApplication.getInstance().getLoginUser();
		acountInfoLayout = (LinearLayout) findViewById(R.id.acount_info_layout);
		acountView.setText(user.getInnerName());
		// An account with an empty email is shown by its phone number. For example, an email of ""
		// shows the phone, while any non-empty email is shown instead of the phone.
		if(user.getEmail().equals("")){
			acountOrtherView.setText(user.getPhoneNumber());
		}else{
			acountOrtherView.setText(user.getEmail());
		}
		acountInfoLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A plain Intent is created up front so the cases can set its target with setClass. The
		// profile case replaces it with its own Intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.acount_info_layout:
			intent = new Intent(this,UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.travelers_info:
			intent.setClass(this, PassengerListActivity.class);
			// Opened from here, the passenger list receives an empty JSON array under
			// "passengerIds", that is, no passenger ids.
			intent.putExtra("passengerIds", "[]");
			startActivity(intent);
			break;
		case R.id.contact_info:
			intent.setClass(this, ContactActivity.class);
			startActivity(intent);
			break;
		case R.id.sign_out_textview:
			// Logs out in DemoApplication, then starts MainActivity with a plain intent, without
			// the CLEAR_TOP flag that finish() adds.
			DemoApplication.getInstance().loginOut();
			intent.setClass(AccountActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onExecutResultData(final Object obj) {
		// runOnUiThread runs the block on the UI thread, at once if already there. The dialog and
		// the stored JSON are therefore only touched from that thread, whichever thread delivers
		// the result.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.dismiss();
				// A null result still dismisses the dialog but leaves the stored user JSON
				// unchanged. A non-null result is cast to JSONObject.
				if(obj != null){
					JSONObject json = (JSONObject)obj;
					DemoApplication.getInstance().setUserJson(json);
				}
			}
		});
	}


}
