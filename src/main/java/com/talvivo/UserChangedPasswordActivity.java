/*
 * Lets the logged-in user change their password. onCreate binds the views, shows the user's name
 * and calls addTitleView, which puts a title bar on top whose back icon closes the screen. onClick
 * checks the three fields in order and only then calls submitInfomation. submitInfomation shows a
 * progress dialog that cannot be cancelled and starts a SearchAsyncTask with this activity as its
 * listener. onExecutResultData then dismisses that dialog and either closes the screen on success
 * or shows the status it got back, so progressDialog must be set by a submit before any result
 * arrives.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangedPasswordActivity extends Activity implements SearchAsyncTask.OnExecutEndListener, View.OnClickListener {

	/** 用户名 */
	TextView userNameView ;
	/** old password */
	EditText old_password ;
	/** new password */
	EditText new_password ;
	/** new password confrim */
	EditText password_confirm ;
	/** commit btn */
	Button submitBtnView ;
	/**
	 * Stays null until submitInfomation creates it; onExecutResultData dismisses it without a null
	 * check.
	 */
	ProgressDialog progressDialog = null;
	LinearLayout change_password_layout = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		userNameView = (TextView) findViewById(R.id.userNames_password) ;
		userNameView.setText(DemoApplication.getInstance().getLoginUser().getInnerName()) ;
		// The colour is ARGB, with alpha FF, so the text is fully opaque blue.
		userNameView.setTextColor(0xFF0000FF) ;

		old_password = (EditText) findViewById(R.id.old_password_id) ;
		new_password = (EditText) findViewById(R.id.new_password_id) ;
		password_confirm = (EditText) findViewById(R.id.new_password_confirm) ;
		submitBtnView = (Button) findViewById(R.id.submit_update_password_btn) ;
		submitBtnView.setOnClickListener(this) ;
		change_password_layout = (LinearLayout) findViewById(R.id.change_password_layout) ;
		// addTitleView adds to change_password_layout, so it must run after that field is bound on
		// the line above.
		addTitleView() ;
	}


	/**
	 * 添加标题栏
	 */
	public void addTitleView(){
		CommonTitleBar mTitleBar = new CommonTitleBar(this);
		mTitleBar.setTitleView("Change Password");
		// Index 0 puts the title bar above every child the layout already has.
		change_password_layout.addView(mTitleBar, 0) ;
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * 按钮点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit_update_password_btn :
				// Each check stops at the first failure, so at most one toast shows per click;
				// trimmed text means a field with only spaces counts as empty.
				if( old_password.getText().toString().trim().equals("")){
					Toast.makeText(this, R.string.viladate_password_empty, Toast.LENGTH_SHORT).show() ;
					return ;
				}else if (new_password.getText().toString().trim().equals("")){
					Toast.makeText(this, R.string.viladate_new_password_empty, Toast.LENGTH_SHORT).show() ;
					return ;
				}else if( password_confirm.getText().toString().trim().equals("")){
					Toast.makeText(this, R.string.viladate_confirm_password_empty, Toast.LENGTH_SHORT).show() ;
					return ;
				}else if( !new_password.getText().toString().trim().equals(password_confirm.getText().toString().trim())){
					Toast.makeText(this, R.string.viladate_confirm_password_no_duplicate, Toast.LENGTH_SHORT).show() ;
					return ;
				}else{
					submitInfomation() ;
				}
				break ;
		}
	}

	public void submitInfomation(){

		HashMap<String,String> param = new HashMap<String,String>() ;
		param.put("userId", DemoApplication.getInstance().getLoginUser().getId()) ;
		param.put("old_password" , old_password.getText().toString()) ;
		param.put("new_password" , new_password.getText().toString()) ;

		progressDialog = new ProgressDialog(this) ;
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Checking Passwoding...");
		progressDialog.setIndeterminate(false);
		// The user cannot dismiss the dialog; only onExecutResultData closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		SearchAsyncTask search = new SearchAsyncTask(param, "") ;
		// The listener is set before execute, so it is in place when the task ends.
		search.setOnExecutEndListener(this);
		search.execute("https://api.travel-app.example/User/user_update_password.php") ;
	}

	@Override
	public void onExecutResultData(final Object obj) {
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise, since the dialog and toasts are UI work.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss() ;
				// A null result only closes the dialog, with no message; a non-null result must be
				// a JSONObject or the cast fails.
				if (obj != null) {
					try {
						String status = ((JSONObject) obj).getString("status") ;
						// This is a substring test, so a status such as "update success" also
						// counts as success.
						if( status.contains("success")){
							Toast.makeText(UserChangedPasswordActivity.this, R.string.update_password_success_str, Toast.LENGTH_SHORT).show() ;
							finish() ;
						}else{
							// Any other status is shown as raw text and the screen stays open for
							// another try.
							Toast.makeText(UserChangedPasswordActivity.this, status, Toast.LENGTH_SHORT).show() ;
							return ;
						}

					} catch (JSONException e) {
						// A result without a "status" key ends here; the dialog is already gone
						// and the user sees nothing.
						e.printStackTrace();
					}
				}
			}
		});
	}
}
