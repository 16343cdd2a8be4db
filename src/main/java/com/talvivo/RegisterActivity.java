/*
 * Collects registration details, checks them on the device and posts them with SearchAsyncTask,
 * then handles the reply in onExecutResultData. The country spinner keeps mSelectCountryCode as
 * "name,code", and getUserHashMap splits that value into the country fields of the request. The
 * spinner's last item opens CountryCodeActivity, and onActivityResult puts the chosen country at
 * the top of the list. A null reply is retried against a second endpoint up to three times, and a
 * success reply stores the user and opens MainActivity.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.data.CountryCode;
import com.talvivo.data.User;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.SearchAsyncTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener,
		SearchAsyncTask.OnExecutEndListener {
	EditText userName;
	EditText password;
	EditText confimPassword;
	EditText email;
	EditText phone;
	CheckBox username_registry_checkbox_view;
	EditText username_marketing_code_text_view;
	Button submitBtn;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_register);
		// Also sets mSelectCountryCode to the first default code, so getUserHashMap has a value
		// even if the spinner is never touched.
		addCountryCodeView();
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		confimPassword = (EditText) findViewById(R.id.confirm_password);
		email = (EditText) findViewById(R.id.email_registry);
		phone = (EditText) findViewById(R.id.phone_registry);
		username_registry_checkbox_view = (CheckBox) findViewById(R.id.username_registry_checkbox_view);
		username_marketing_code_text_view = (EditText) findViewById(R.id.username_marketing_code_text_view);

		// The marketing code field is shown only while the box is checked, which matches the
		// checks in onClick and getUserHashMap.
		username_registry_checkbox_view
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							username_marketing_code_text_view
									.setVisibility(View.VISIBLE);
						else
							username_marketing_code_text_view
									.setVisibility(View.GONE);
					}
				});
		submitBtn = (Button) findViewById(R.id.submit_registry);
		submitBtn.setOnClickListener(this);
		
		LinearLayout back_layout = (LinearLayout) findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.submit_registry:
			CommonDialog dialog = new CommonDialog(this);
			// The password match is tested first, so a mismatch is reported before any empty-field
			// message. After that the checks run in order, and only the first failure is shown.
			if (password.getText().toString()
					.equals(confimPassword.getText().toString())) {
				if ("".equals(userName.getText().toString())) {
					dialog.showMessageDialog("friendly reminder",
							"User name is blank, you do not want to enter a user name to log in our program do, this is not right. Please fill out, thank you.");
				} else if ("".equals(password.getText().toString())) {
					dialog.showMessageDialog("friendly reminder",
							"Password is Empty ,do you know!");
				} else if ("".equals(confimPassword.getText().toString())) {
					dialog.showMessageDialog("friendly reminder",
							"Confirm password is empty, so please! Well, please fill out about it!");
				} else if (!email.getText().toString().trim().equals("")
						&& (email.getText().toString().indexOf("@") == -1 || email
								.getText().toString().indexOf(".") == -1)) {
					dialog.showMessageDialog("friendly reminder",
							"You input Information not email format,Please enter a correct email，Thanks!");
				} else if ("".equals(phone.getText().toString())) {
					dialog.showMessageDialog("friendly reminder",
							"Contact telephone can not be empty!");
				} else if (username_registry_checkbox_view.isChecked()
						&& username_marketing_code_text_view.getText().toString().equals("")) {
					dialog.showMessageDialog("friendly reminder",
							"You Selected Marketing,But no input Marketing Code!");
				} else {
					SearchAsyncTask userRegistry = new SearchAsyncTask(
							getUserHashMap(), "");
					userRegistry.setOnExecutEndListener(this);
					userRegistry
							.execute(new String[] { "https://www.trip-store.example/User/user_registry_version_9.php" });
					// Created only when the request is sent, and dismissed in onExecutResultData
					// when the reply arrives.
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle("Notice");
					progressDialog.setMessage("Registering....");
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			} else {
				dialog.showMessageDialog("friendly reminder",
						"Password and Confirm Password inconsistent!");
			}
			break;
		}
	}

	/**
	 * Splits mSelectCountryCode on ',' and expects the "name,code" form built in
	 * addCountryCodeView and onActivityResult. The name is looked up in User.getDefaultIds() for
	 * country_id, and the code is sent as user_country. marketing_code is added only when the box
	 * is checked and the field is not empty.
	 */
	public HashMap<String, String> getUserHashMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", userName.getText().toString());
		map.put("user_phone", phone.getText().toString());
		map.put("user_password", password.getText().toString());
		map.put("user_email", email.getText().toString());
		map.put("user_mac", CommonUtils.getMacAddress());
		String[] country = mSelectCountryCode.split(",");
		map.put("country_id", User.getDefaultIds().get(country[0]));
		map.put("user_country", country[1]);
		if (username_registry_checkbox_view.isChecked() && !username_marketing_code_text_view.getText().toString().equals(""))
			map.put("marketing_code", username_marketing_code_text_view.getText().toString());
		return map;
	}

	/**
	 * Retries made after a null reply. onExecutResultData retries while this is 0, 1 or 2, so at
	 * most three retries follow the first request.
	 */
	int count = 0;

	@Override
	public void onExecutResultData(final Object obj) {
		// The dialog, the toasts and the next activity are all run on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONObject json = (JSONObject) obj;
					// Dismissed before the retry check, and a retry does not show it again.
					progressDialog.dismiss();

					// A retry reuses the form data, adds type=1 and sends it to a different
					// endpoint.
					if (null == json && count <= 2) { // 数据有问题 重新链接
						HashMap<String, String> map = getUserHashMap();
						map.put("type", "1");
						SearchAsyncTask userRegistry = new SearchAsyncTask(map, "");
						userRegistry.setOnExecutEndListener(RegisterActivity.this);
						userRegistry.execute(new String[] { "https://www.trip-store.example/Json/registry_version_9.php" });
						count ++;
						return ;
					}

					// A reply with no status, or a null reply after the retries are used up, ends
					// here with no message.
					if (json != null && json.has("status")) {
						String status = json.getString("status");

						// Any status other than "success" is reported as a username that already
						// exists.
						if (status.equals("success")) // 注册成功
						{
							DemoApplication.getInstance().setUserJson(json.getJSONObject("user"));
							Toast.makeText(RegisterActivity.this, status,
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(
									RegisterActivity.this,
									MainActivity.class);
							startActivity(intent);

						} else // 注册失败
						{
							Toast.makeText(RegisterActivity.this, "username is exists! Please Changed Registry UserName!",Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});

	}

	Spinner mElvCountryCode;
	MySpinnerAdapter mSpinnerAdapter = null;
	String mSelectCountryCode;

	public void addCountryCodeView() {
		// The list holds each default code as a string, followed by a final "More" item.
		List<String> countryCodeList = CountryCode.convertCodeListToString(CountryCode.getDefaultCodes());
		countryCodeList.add("More");
		CountryCode contryCode = CountryCode.getDefaultCodes().get(0);
		mSelectCountryCode = contryCode.mEngName + ","+ contryCode.mCode;

		mElvCountryCode = (Spinner) findViewById(R.id.listView_registry_countryCode);
		mSpinnerAdapter = new MySpinnerAdapter(countryCodeList);
		mElvCountryCode.setAdapter(mSpinnerAdapter);
		mElvCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Positions below the number of default codes select that entry; the "More"
				// position opens CountryCodeActivity, whose pick arrives in onActivityResult.
				if (arg2 < CountryCode.getDefaultCodes().size()) {
					mSelectCountryCode = mSpinnerAdapter.mCountryCodeList.get(arg2);
				} else {
					CountryCodeActivity.startActivity(RegisterActivity.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Removes the item just before "More" and inserts the chosen country at position 0, so
			// the list keeps its size and "More" stays last, e.g. [A, B, C, More] becomes [X, A,
			// B, More]. Nothing here is done unless the result is RESULT_OK.
			mSpinnerAdapter.mCountryCodeList.remove(mSpinnerAdapter.mCountryCodeList.size() - 2);
			CountryCode control = (CountryCode) data.getSerializableExtra("control");
			mSelectCountryCode = control.mEngName + ","+ control.mCode;
			mSpinnerAdapter.mCountryCodeList.add(0, mSelectCountryCode);
			// Setting the adapter again makes the spinner redraw, because registerDataSetObserver
			// stores no observers and no change is announced.
			mElvCountryCode.setAdapter(mSpinnerAdapter);
			mElvCountryCode.invalidate();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Wraps the activity's list directly, so the edits in onActivityResult show once the adapter
	 * is set again. Each view is inflated new, and convertView is not reused.
	 */
	public class MySpinnerAdapter implements SpinnerAdapter {
		List<String> mCountryCodeList;

		public MySpinnerAdapter(List<String> countryCodeList) {
			mCountryCodeList = countryCodeList;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}

		@Override
		public boolean isEmpty() {
			// Always false, even when the list has no items.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_country_code,null);
			TextView tv = (TextView) view.findViewById(R.id.textView_country_code);
			tv.setText(mCountryCodeList.get(position));
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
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
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_country_code,null);
			TextView tv = (TextView) view.findViewById(R.id.textView_country_code);
			tv.setText(mCountryCodeList.get(position));
			// Drop-down rows are drawn with black text, while the closed spinner row keeps the
			// layout's text color.
			tv.setTextColor(Color.BLACK);
			return view;
		}
	}
}
