/*
 * Lets the logged-in user edit their email, phone number and country code. onCreate binds the
 * views, wires the clicks and builds the country-code spinner. It then either sends a logged-out
 * user to login or fills the fields from the login user. Spinner selection and onActivityResult,
 * which returns from the full code picker, keep mSelectCountryCode current. onClick checks phone
 * and email before submitUserInfo starts a SearchAsyncTask, and onExecutResultData handles its
 * answer. On "success" the edits are copied into the login user, which is saved, and the screen
 * closes. On any other status the user is logged out and MainActivity opens.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.data.CountryCode;
import com.talvivo.data.User;
import com.talvivo.util.SearchAsyncTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends Activity implements SearchAsyncTask.OnExecutEndListener, View.OnClickListener {

	/** 用户名 */
	TextView userNameView = null ;
	/** 邮箱 */
	EditText emailEditText = null ;
	/** 手机号 */
	EditText mobileEditText = null ;
	/** 更改密码 */
	TextView changed_password_id = null ;
	/** 提交更改按钮 */
	Button submitUpdate ;
	/** 国家码*/
	String mSelectCountryCode = null ;
	/**国家码选择框*/
	Spinner mElvCountryCode = null ;
	/**国家码适配器*/
	MySpinnerAdapter mSpinnerAdapter = null ;
	/**
	 * Null until submitUserInfo creates it, which is why onExecutResultData checks it before
	 * dismissing.
	 */
	ProgressDialog progressDialog = null;
	/** 返回 */
	ImageView edit_user_back_id = null ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit) ;
		userNameView = (TextView) findViewById(R.id.username_edit_id) ;
		emailEditText = (EditText) findViewById(R.id.email_modify) ;
		mobileEditText = (EditText) findViewById(R.id.phone_modify) ;
		changed_password_id = (TextView) findViewById(R.id.changed_password_id) ;
		submitUpdate = (Button) findViewById(R.id.submit_update) ;
		edit_user_back_id = (ImageView) findViewById(R.id.edit_user_back_id) ;
		edit_user_back_id.setOnClickListener(this);
		submitUpdate.setOnClickListener(this);
		changed_password_id.setOnClickListener(this);
		// This runs before the login check and reads the login user's country code.
		addCountryCodeView() ;

		if( !DemoApplication.getInstance().isLogin()){
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing after starting login keeps Back on the login screen from returning here.
			finish() ;
		}else{
			User user = DemoApplication.getInstance().getLoginUser() ;
			userNameView.setText(user.getInnerName()) ;
			emailEditText.setText(user.getEmail()) ;
			mobileEditText.setText(user.getPhoneNumber()) ;
		}
	}

	/**
	 * 显示国家码
	 */
	public void addCountryCodeView(){
		// The list holds the display strings of the default codes with "More" added last, so the
		// last index is always the entry that opens the full picker.
		List<String> countryCodeList =  CountryCode.convertCodeListToString(CountryCode.getDefaultCodes()) ;
		countryCodeList.add("More") ;
		CountryCode contryCode = CountryCode.getDefaultCodes().get(0) ;
		// The first default code is the fallback when the loop below finds no entry containing the
		// user's code.
		mSelectCountryCode = contryCode.mEngName + "," + contryCode.mCode ;
		mElvCountryCode = (Spinner) findViewById(R.id.listView_modify_countryCode);
		mSpinnerAdapter = new MySpinnerAdapter(countryCodeList);
		mElvCountryCode.setAdapter(mSpinnerAdapter);
		String contrinCode = DemoApplication.getInstance().getLoginUser().getContrinCode() ;
		int position = 0;
		// position counts the entries checked; with no match it ends equal to the list size.
		// Example: 3 defaults plus "More" give 4 entries, so no match leaves position at 4.
		for(String code :countryCodeList ) {
			if (code.contains(contrinCode)) {
				// The match is read back from getDefaultCodes at the same index, which relies on
				// countryCodeList keeping the order of those codes.
				mSelectCountryCode = CountryCode.getDefaultCodes().get(position).mCode ;
				break ;
			}
			position ++;
		}
		mElvCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions below the number of default codes take the entry shown there. Any later
				// position is treated as "More".
				if (arg2 < CountryCode.getDefaultCodes().size()) {
					mSelectCountryCode = mSpinnerAdapter.mCountryCodeList.get(arg2);
				} else {
					// When the picker comes back with RESULT_OK, onActivityResult reads the
					// "control" extra.
					CountryCodeActivity.startActivity(UserEditActivity.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// This guard skips the selection when nothing matched, that is when position reached the
		// list size.
		if (position < countryCodeList.size()) {
			mElvCountryCode.setSelection(position, true);
		}
	}


	/**
	 * 获取设置国家码返回的结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reads data, which must then carry a "control" extra that is a
		// CountryCode.
		if (resultCode == Activity.RESULT_OK) {
			CountryCode control = (CountryCode) data.getSerializableExtra("control");
			mSelectCountryCode = control.mEngName + "," + control.mCode;
			// Removes the entry just before the last one to make room for the chosen code.
			mSpinnerAdapter.mCountryCodeList.remove(mSpinnerAdapter.mCountryCodeList.size() - 2);
			// Example: [A,B,C,More] loses C, giving [A,B,More], and becomes [X,A,B,More]; the size
			// stays the same and "More" stays last, so the position test in onItemSelected still
			// holds.
			mSpinnerAdapter.mCountryCodeList.add(0, mSelectCountryCode);
			// The adapter ignores observers, so setting it again is what makes the spinner show
			// the changed list.
			mElvCountryCode.setAdapter(mSpinnerAdapter);
		}
		// This runs for every result code, including cancelled picks.
		this.mElvCountryCode.invalidate();
	}



	/**
	 * 更改用户信息
	 * @param obj
	 */
	@Override
	public void onExecutResultData(Object obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss() ;
				}
				if (obj != null) {
					// A non-null result must be a JSONObject or the cast fails.
					JSONObject jsonObject = (JSONObject) obj;
					try {
						if (jsonObject.has("status")) {
							String status = jsonObject.getString("status");
							// The raw status is shown before branching, whatever its value.
							Toast.makeText(UserEditActivity.this , status , Toast.LENGTH_SHORT).show() ;
							// The test is exact equality, so only the string "success" saves the
							// edits.
							if (status.equals("success")) {
								User user = DemoApplication.getInstance().getLoginUser() ;
								user.setId(DemoApplication.getInstance().getLoginUser().getId());
								user.setEmail(emailEditText.getText().toString());
								user.setPhoneNumber(mobileEditText.getText().toString());
								// The stored code is the part after the first comma. For example,
								// "Name,44" stores "44".
								user.setContrinCode(mSelectCountryCode.split(",")[1]) ;
								// The updated user is turned into JSON by toJSON and handed to
								// setUserJson.
								DemoApplication.getInstance().setUserJson(user.toJSON(user));
								finish();
							}else{
								// Any other status logs the user out and opens MainActivity; this
								// activity does not call finish here.
								DemoApplication.getInstance().loginOut() ;
								startActivity(new Intent(UserEditActivity.this , MainActivity.class)) ;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	/**
	 * 按钮点击事件
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.edit_user_back_id :
				finish() ;
				break ;
			case R.id.submit_update :
				// The phone is checked before the email; an empty or blank phone shows a toast and
				// stops.
				if(mobileEditText.getText().toString().trim().equals("")){
					Toast.makeText(this, R.string.viladate_phone_number , Toast.LENGTH_SHORT).show() ;
					return ;
				}
				// An empty or blank email stops without any message.
				if( emailEditText.getText().toString().trim().equals("")){
					return ;
				}else{
					// The check only needs "@" and "." somewhere in the untrimmed text, so "a.b@c"
					// passes.
					if (!emailEditText.getText().toString().contains("@") || !emailEditText.getText().toString().contains(".")) {
						Toast.makeText(this, R.string.viladate_email, Toast.LENGTH_SHORT).show() ;
						return ;
					}else{
						submitUserInfo() ;
					}
				}
				break ;

			case R.id.changed_password_id :
				Intent intent = new Intent() ;
				intent.setClass(this , UserChangedPasswordActivity.class) ;
				startActivity(intent);
				break ;
		}
	}

	/**
	 * 提交更改后的用户信息
	 */
	public void submitUserInfo(){
		HashMap<String,String> param = new HashMap<String,String>() ;
		param.put("userId", DemoApplication.getInstance().getLoginUser().getId()) ;
		param.put("email" , emailEditText.getText().toString()) ;
		param.put("phone_number" , mobileEditText.getText().toString()) ;
		// Sends the same comma part that onExecutResultData stores on success.
		param.put("contryCode" , mSelectCountryCode.split(",")[1]) ;

		progressDialog = new ProgressDialog(this) ;
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Updating User Info...");
		progressDialog.setIndeterminate(false);
		// The dialog cannot be cancelled, so it stays until onExecutResultData dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		SearchAsyncTask search = new SearchAsyncTask(param, "") ;
		search.setOnExecutEndListener(this);
		search.execute("https://api.travel-app.example/User/user_update_infomation.php") ;
	}

	/**
	 * 设置适配器
	 */
	class MySpinnerAdapter implements SpinnerAdapter {

		/**
		 * This is the same list object that addCountryCodeView built, so the edits in
		 * onActivityResult change what the spinner shows.
		 */
		List<String> mCountryCodeList = null;

		public MySpinnerAdapter(List<String> counryCodeList) {
			mCountryCodeList = counryCodeList;
		}

		/**
		 * Observers are dropped here, so changes to mCountryCodeList reach the spinner only when
		 * it is given the adapter again.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean isEmpty() {
			// Reports non-empty for any list; the list built here always holds at least "More".
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View v, ViewGroup container) {
			// A new row is inflated on every call and the recycled view passed in is ignored.
			v = getLayoutInflater().inflate(R.layout.item_country_code, null);
			TextView tv = (TextView) v.findViewById(R.id.textView_country_code);
			tv.setText(mCountryCodeList.get(position));
			return v;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, which matches hasStableIds returning false.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mCountryCodeList.get(position);
		}

		@Override
		public int getCount() {
			return mCountryCodeList.size();
		}

		@Override
		public View getDropDownView(int position, View v, ViewGroup arg2) {
			v = getLayoutInflater().inflate(R.layout.item_country_code, null);
			TextView tv = (TextView) v.findViewById(R.id.textView_country_code);
			tv.setText(mCountryCodeList.get(position));
			// Only drop-down rows are forced to black; the closed spinner keeps the layout's own
			// colour.
			tv.setTextColor(Color.BLACK);
			return v;
		}
	}
}
