/*
 * Builds the phone-number sign-in screen from an inflated layout and runs a two-step exchange with
 * one remote endpoint. The send-code button posts a type "0" request carrying the phone number and
 * country details. The login button posts a type "1" request with the phone number as username and
 * the SMS code as password. Both requests report back to this object through onExecutResultData,
 * which tells the replies apart by the shape of the JSON. The chosen country is kept as a
 * "name,code" string in mSelectCountryCode, set from the spinner or from onActivityResult, and it
 * must be set before a send-code request map is built.
 */
package com.talvivo.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.CountryCodeActivity;
import com.talvivo.DemoApplication;
import com.talvivo.LoginActivity;
import com.talvivo.R;
import com.talvivo.data.CountryCode;
import com.talvivo.data.User;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.SearchAsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileLoginFragment extends LinearLayout implements SearchAsyncTask.OnExecutEndListener {
	Context mContext;
	LinearLayout mLayoutContent;
	EditText mEditPhoneNumber;
	EditText mEtxCheckCode;
	/**
	 * Holds the English name and dialing code joined by a comma, e.g. "Alpha,12". It is split at
	 * the comma when the send-code request is built, so a comma inside the name would move the
	 * code to a later index.
	 */
	String mSelectCountryCode;
	Spinner mElvCountryCode;
	
	LoginActivity activity;
	LayoutInflater mInflater;
	
	MySpinnerAdapter mSpinnerAdapter = null;
	/**
	 * Keeps the failure message from the last login reply that did not succeed.
	 */
	String mLoginResult = "";
	
	View contentView;
	
	/**
	 * Shared by both requests. Each request replaces it with a new dialog, and whichever reply
	 * arrives dismisses the current one.
	 */
	ProgressDialog progressDialog;
	Button mBtnSendCheckCode = null;
	Timer timer = new Timer();
	
	CheckBox mobile_marketing_checkbox_view;
	EditText marketing_code_text_view;
	LinearLayout mFirstLoginLayout;
	
	public MobileLoginFragment(Context context , LoginActivity activity1){
		super(context);
		activity = activity1;
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (RelativeLayout)mInflater.inflate(R.layout.mobile_registry, null);
		addView(contentView);
		initView();
	}
	
	public void initView(){
		mFirstLoginLayout = (LinearLayout) contentView.findViewById(R.id.first_login_layout);
		// Plain findViewById on this works here because the constructor added contentView before
		// calling initView.
		mobile_marketing_checkbox_view = (CheckBox) findViewById(R.id.mobile_marketing_checkbox_view);
		marketing_code_text_view = (EditText) findViewById(R.id.marketing_code_text_view);
		mobile_marketing_checkbox_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					marketing_code_text_view.setVisibility(View.VISIBLE);
				}else{
					marketing_code_text_view.setVisibility(View.GONE);
				}
			}
		});

		
		addUsernameView();
		// Must run before any request is built, since it sets the default mSelectCountryCode that
		// getMobileRegistryHashMap splits.
		addCountryCodeView();
		addCheckCodeView();
		Button mobileLoginBtn = (Button) contentView.findViewById(R.id.button_login_OK);
		mobileLoginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
	}
	
	public void addUsernameView(){
		mEditPhoneNumber = (EditText)contentView.findViewById(R.id.editText_phoneNumber);
	}
	
	/**
	 * Validates the input, checks connectivity, then posts the login request. The result comes
	 * back later through onExecutResultData, not through this method.
	 */
	public void confirm(){
		final String countryCode = mSelectCountryCode ;
		String username = mEditPhoneNumber.getEditableText().toString();
		
		final String checkCode = mEtxCheckCode.getEditableText().toString();
		// The password argument is empty, so only country, phone and code are tested. A "-1"
		// result has already shown its toast, which is why that branch does nothing.
		String state = checkLoginParam(countryCode,username,"",checkCode);
		if(state.equals("-1")){
			
		}else{
			//send login info
			boolean checkNetWork = CommonUtils.checkNetWordkEnable(activity);
			if(checkNetWork){
				CommonDialog dialog = new CommonDialog(mContext);
				// These trimmed checks catch whitespace-only input, which the length tests in
				// checkLoginParam let through.
				if(mEditPhoneNumber.getText().toString().trim().equals("")){
					dialog.showMessageDialog("Message", "You Phone Number Is Empty,Please Input Phone Number!Thanks.");
				}else if(checkCode.trim().equals("")){
					dialog.showMessageDialog("Message", "You Sms Code Is Empty,Please Input Sms Code!Thanks.");
				}else if(mobile_marketing_checkbox_view.isChecked() && marketing_code_text_view.getText().toString().trim().equals("")){
					dialog.showMessageDialog("Message", "You Selected Marketing,But Marketing Code No Input,Please Input Marketing Code or Cancel This Selected!Thanks.");
				}else{
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setTitle("Notice");
				    progressDialog.setMessage("Waiting for login...");
				    progressDialog.setIndeterminate(false); 
				    progressDialog.setCancelable(false);
				    progressDialog.show();
				    
				    // The SMS code typed by the user goes into the "password" field of the type
				    // "1" map.
				    SearchAsyncTask search = new SearchAsyncTask(getMobileRegistryHashMap("1",checkCode),"");
					search.setOnExecutEndListener(this);
					search.execute(new String[] { "https://www.app-service.example/Json/registry_version_9.php" });
				}
			}else{
				showErrorMessage(getResources().getString(R.string.check_network_disable));
			}
		}
	}
	
	/**
	 * The spinner lists the default codes followed by a final "More" entry. The first default code
	 * is preselected as mSelectCountryCode.
	 */
	public void addCountryCodeView(){
		List<String> countryCodeList = CountryCode.convertCodeListToString(CountryCode.getDefaultCodes());
		countryCodeList.add("More");
		
		CountryCode contryCode = CountryCode.getDefaultCodes().get(0);
		mSelectCountryCode = contryCode.mEngName+","+contryCode.mCode;

		mElvCountryCode = (Spinner)contentView.findViewById(R.id.listView_countryCode);
		mSpinnerAdapter = new MySpinnerAdapter(countryCodeList);
		mElvCountryCode.setAdapter(mSpinnerAdapter);
		mElvCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A position below the default count is a real code. The "More" entry opens the
				// picker activity, and its choice returns through onActivityResult. For example,
				// with defaults [a,b,c] the list is [a,b,c,More], and position 3 opens the picker.
				if(position<CountryCode.getDefaultCodes().size()){
					mSelectCountryCode = mSpinnerAdapter.mCountryCodeList.get(position);
				}else{
					CountryCodeActivity.startActivity(activity);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Wraps a fixed list and ignores data-set observers, so list changes only show after the
	 * adapter is set again, as onActivityResult does.
	 */
	class MySpinnerAdapter implements SpinnerAdapter{
		
		List<String> mCountryCodeList;
		public MySpinnerAdapter(List<String> countryCodeList){
			mCountryCodeList = countryCodeList;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView. Drop-down rows
			// get black text, while closed-spinner rows keep the layout's color.
			View view = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
			TextView tv = (TextView)view.findViewById(R.id.textView_country_code);
			tv.setText(mCountryCodeList.get(position));
			tv.setTextColor(Color.BLACK);
			return view;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return mCountryCodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCountryCodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = activity.getLayoutInflater().inflate(R.layout.item_country_code, null);
			TextView tv = (TextView)view.findViewById(R.id.textView_country_code);
			tv.setText(mCountryCodeList.get(position));
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isEmpty() {
			return false;
		}
	}
	
	
	
	/**
	 * Returns "1" when all three values are non-empty. Otherwise it toasts a message for the first
	 * empty one and returns "-1". The password argument is not examined.
	 */
	public String checkLoginParam(String coutryCode, String phoneNumber,String password,String checkCode){
		String state = "1";
		
		if(coutryCode==null||coutryCode.length()==0){
			showErrorMessage("Coutry Code is empty!");
			state = "-1";
		}else if(phoneNumber==null || phoneNumber.length()==0){
			showErrorMessage("Phone Number is empty!");
			state = "-1";
		}else if(checkCode==null||checkCode.length()==0){
			showErrorMessage("Password or Checkcode is empty!");
			state = "-1";
		}
		
		return state;
	}
	
	
	/**
	 * Posts the toast through runOnUiThread, so it can be called from any thread.
	 */
	public void showErrorMessage(final String message){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * On success, puts the picked country at the top of the spinner list while keeping "More"
	 * last. The redraw at the end runs for every result code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			//country code
			CountryCode control = (CountryCode) data.getSerializableExtra("control");
			mSelectCountryCode = control.mEngName+","+control.mCode;
			// Trace with [a,b,c,More] and a picked x: removing index 2 drops c, giving [a,b,More];
			// inserting at 0 gives [x,a,b,More]. The length does not change, so "More" stays at
			// the index onItemSelected treats as the picker entry.
			mSpinnerAdapter.mCountryCodeList.remove(mSpinnerAdapter.mCountryCodeList.size()-2);
			mSpinnerAdapter.mCountryCodeList.add(0,mSelectCountryCode);
			mElvCountryCode.setAdapter(mSpinnerAdapter);
		}
		mElvCountryCode.invalidate();
	}
	
	/**
	 * The send button stays disabled from the click until onExecutResultData re-enables it when
	 * any reply arrives.
	 */
	public void addCheckCodeView(){
		mBtnSendCheckCode = (Button)contentView.findViewById(R.id.button_send_checkCode);
		mEtxCheckCode = (EditText)contentView.findViewById(R.id.editText_checkCode);
		mBtnSendCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialog dialog = new CommonDialog(mContext);
				if(mEditPhoneNumber.getText().toString().trim().equals("")){
					dialog.showMessageDialog("Message", "You Phone Number Is Empty,Please Input Phone Number get Sms Code!Thanks.");
				}else{
					//send check code
					mBtnSendCheckCode.setEnabled(false);
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setTitle("Notice");
				    progressDialog.setMessage("Waiting Sms Sending...");
				    progressDialog.setIndeterminate(false); 
				    progressDialog.setCancelable(false);
				    progressDialog.show();
				    
					SearchAsyncTask searchTask = new SearchAsyncTask(getMobileRegistryHashMap("0",""), "", "POST");
					searchTask.setOnExecutEndListener(MobileLoginFragment.this);
					searchTask.execute(new String[] { "https://www.app-service.example/Json/registry_version_9.php" });
				}
			}
		});
	}
	
	/**
	 * Type "1" sends the login fields, and any other type sends the phone and country fields. The
	 * MAC address and the type are added in both cases. The marketing code is sent only when the
	 * box is checked and the text is not exactly empty; unlike confirm, this test does not trim.
	 */
	public HashMap<String, String> getMobileRegistryHashMap(String type,String password){
		HashMap<String,String>params = new HashMap<String, String>();
		
		String [] country = mSelectCountryCode.split(",");
		String mac = CommonUtils.getMacAddress();
		params.put("macaddr", mac);
		
		if(type.equals("1")){
			params.put("username", mEditPhoneNumber.getText().toString());
			params.put("password", password);
			if(mobile_marketing_checkbox_view.isChecked() && !marketing_code_text_view.getText().toString().equals("")){
				params.put("marketing_code", marketing_code_text_view.getText().toString());
			}
		}else{
			params.put("phone_number", mEditPhoneNumber.getText().toString());
			// The English name before the comma is the key into User.getDefaultIds, and the part
			// after the comma is sent as the dialing code.
			params.put("contry_id", User.getDefaultIds().get(country[0]));
			params.put("contry_code", country[1]);
		}
		params.put("type", type);
		
		return params;
	}
	
	//load default login info
	public void loadLoginInfo(){
		String countryCode = "";
		List<String> countryCodeList = User.getDefaultCodes();
		Iterator<String> iterator = countryCodeList.iterator();
		if(iterator.hasNext()){
			String code = iterator.next();
			if(code.equals(countryCode)){
				mSelectCountryCode = code;
				mElvCountryCode.setSelection(countryCodeList.indexOf(code));
			}
		}
	}
	
	private static Boolean isQuit = false;
	@Override
	public void onExecutResultData(final Object obj) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					progressDialog.dismiss();
					mBtnSendCheckCode.setEnabled(true);
					if (obj != null) {
						JSONObject json = (JSONObject) obj;
						// A top-level "status" key is handled as the send-code reply, and a "data"
						// object as the login reply. A reply with neither key shows nothing.
						if (json.has("status")) {  
							String result =json.getString("status");
							CommonDialog dialog = new CommonDialog(mContext);
							if (result.equals("success")) {
								String resultCode = json.getString("result");
								// A "success" status counts as a sent SMS when the result starts
								// with "11" or with "0".
								if(resultCode.substring(0,2).equals("11") || resultCode.substring(0,1).equals("0")){
									dialog.showMessageDialog("Message", "Send Sms Code for your Phone Number!");
								}else if(resultCode.contains("Sign in button")){
									// The text is split at "!": the part before is shown with "!"
									// added back, and the part after fills the code field. For
									// example, "Use the Sign in button!1234" shows "Use the Sign
									// in button!" and enters "1234".
									dialog.showMessageDialog("Message", resultCode.split("!")[0]+"!");
									mEtxCheckCode.setText(resultCode.split("!")[1]);
								}else{
									dialog.showMessageDialog("Message", "Send Sms Error!Please Check you Phone Number!");
								}
							} else {  
								dialog.showMessageDialog("Message", json.getString("result"));
							}
						} else if (json.has("data")) {
							if (json.getJSONObject("data").getString("status").equals("success")) {
								// A successful login stores the returned dataObj on the
								// application object and then closes the login activity.
								DemoApplication.getInstance().setUserJson(json.getJSONObject("data").getJSONObject("dataObj"));
								
								showErrorMessage("Login Success");
								activity.finish();
							} else {
								mLoginResult = json.getJSONObject("data").getString("result");
								showErrorMessage(mLoginResult);
							}
						} 
					} else {
						showErrorMessage(getResources().getString(R.string.check_network_disable));
					}
				} catch (JSONException e) {
					// JSON errors are only printed. The progress dialog has already been dismissed
					// by this point, so the screen stays usable.
					e.printStackTrace();
				}
			};
		});
	}
}
