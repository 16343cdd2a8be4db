/*
 * Builds the username-and-password sign-in screen and posts one type "1" login request to the
 * remote endpoint when the OK button is pressed. Input is checked locally, then a non-cancelable
 * progress dialog is shown. The reply arrives in onExecutResultData, which stores the returned
 * user object on the application and closes the login activity on success.
 */
package com.talvivo.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvivo.DemoApplication;
import com.talvivo.LoginActivity;
import com.talvivo.R;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.SearchAsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class UserNameLoginFragment extends RelativeLayout implements SearchAsyncTask.OnExecutEndListener {
	Context mContext;
	EditText mEtxUsername;
	EditText mEtxPassword;
	View contentView;
	
	LoginActivity activity;
	LayoutInflater mInflater;
	
	String mLoginResult = "";
	Button mBtnOK;
	ProgressDialog progressDialog;
	
	public UserNameLoginFragment(Context context , LoginActivity activity1){
		super(context);
		activity = activity1;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		// initView inflates and attaches contentView, which addUsernameView and addPasswordView
		// need because they search this view's own children.
		initView();
	}
	
	public void initView(){
		contentView = (RelativeLayout)mInflater.inflate(R.layout.username_login, null);
		addView(contentView);
		addUsernameView();
		addPasswordView();
		
		mBtnOK = (Button)contentView.findViewById(R.id.button_OK);
		mBtnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
	}
	
	public void confirm(){
		String username = mEtxUsername.getEditableText().toString();
		String password = mEtxPassword.getEditableText().toString();
		
		// Only username and password are checked here. A "-1" result has already shown its toast,
		// so that branch does nothing.
		String state = checkLoginParam("",username,password,"");
		if(state.equals("-1")){
			
		}else{
			//send login info
			boolean checkNetWork = CommonUtils.checkNetWordkEnable(activity);
			if(checkNetWork){
				showErrorMessage("Waiting for login...");
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setTitle("Notice");
			    progressDialog.setMessage("User Loging...");
			    progressDialog.setIndeterminate(false); 
			    progressDialog.setCancelable(false);
			    progressDialog.show();
			    
				// The type "1" map holds only username, password and type, with no MAC address,
				// unlike the phone login.
				SearchAsyncTask search = new SearchAsyncTask(getParams("","",username,password,"1"),"");
				search.setOnExecutEndListener(this);
				search.execute(new String[] { "https://www.app-service.example/Json/registry_version_9.php" });
			}else{
				showErrorMessage(getResources().getString(R.string.check_network_disable));
			}
		}
	}
	
	/**
	 * Only types "1" and "0" fill the map. Any other type returns an empty map.
	 */
	public HashMap<String, String> getParams(String countryID,String countryCode,String username,String password,String type){
		HashMap<String,String>params = new HashMap<String, String>();
		
		if(type.equals("1")){
			params.put("username",username);
			params.put("password",password);
			params.put("type","1");
		}else if(type.equals("0")){
			String mac = CommonUtils.getMacAddress();
			params.put("macaddr", mac);
			params.put("phone_number", username);
			params.put("contry_id", countryID);
			params.put("contry_code", countryCode);
			params.put("type", type);
		}
		return params;
	}
	
	/**
	 * Returns "0" when both values are non-empty. Otherwise it toasts a message for the first
	 * empty one and returns "-1". The country and check-code arguments are ignored.
	 */
	public String checkLoginParam(String coutryCode, String phoneNumber,String password,String checkCode){
		String state = "0";
		if(phoneNumber==null || phoneNumber.length()==0){
			showErrorMessage("Phone Number is empty!");
			state = "-1";
		}else if((password==null || password.length()==0)){
			showErrorMessage("Password or Checkcode is empty!");
			state = "-1";
		}
		return state;
	}
	
	public void showErrorMessage(final String message){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void addUsernameView(){
		mEtxUsername = (EditText)findViewById(R.id.editText_username);
	}
	
	public void addPasswordView(){
		mEtxPassword = (EditText)findViewById(R.id.eidt_password);
	}

	@Override
	public void onExecutResultData(final Object obj) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				if (obj != null) {
					try {
						JSONObject result = (JSONObject) obj;
						// A reply without "data" only closes the dialog. A failed status is shown
						// to the user as its own text.
						if (result.has("data")) {
							String status = result.getJSONObject("data").getString("status");
							if("success".equals(status)){
								DemoApplication.getInstance().setUserJson(result.getJSONObject("data").getJSONObject("dataObj"));
								
								showErrorMessage("Login Success");
								activity.finish();
							}else{
								showErrorMessage(status);
							}
						} 
					} catch (Exception e) {
						e.printStackTrace();
						showErrorMessage("Login Failed!");
					}
				} else {
					// A null reply is treated as having no network.
					showErrorMessage("Network is not enable!");
				}
			}
		});
	}
}
