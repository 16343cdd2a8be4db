/*
 * Shows a contact form with name, phone, email, address and a calling-code spinner, checks the
 * input on confirm, posts the contact to the server and returns the saved contact to the caller.
 * onCreate loads the contact from the intent and seeds the spinner. setCountryCodes rebuilds the
 * spinner whenever the chosen code changes, and choosing the trailing "More" entry opens
 * CountryCodeActivity, whose answer comes back through onActivityResult. onClick builds the
 * request parameters and starts SearchAsyncTask with this activity as its listener.
 * onExecutResultData then ends the screen on success or keeps it open with a toast on failure,
 * dismissing the progress dialog that onClick showed.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.talvivo.data.ContactUser;
import com.talvivo.data.CountryCode;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人编辑界面
 * 
 * Edits the contact handed in the "contactIndex" extra (ContactUser JSON), or adds one when there
 * is none. The contact is saved at CONTACT_URL with ContactUser's JSON keys as parameters
 * (contact_user the signed-in user's id, contact_id "0" for a new one); the answer holds the saved
 * contact's JSON, with its contact_id, under "contact", and that JSON goes back in the
 * "contactIndex" extra. A failed save answers no contact and a "state" saying why.
 */
public class ContactEditorActivity extends Activity implements View.OnClickListener,
		SearchAsyncTask.OnExecutEndListener {
	EditText mEdtName;
	EditText mEdtPhone;
	EditText mEdtEmail;
	EditText mEdtAddress;
	Spinner mSpinnerCountryCode;
	ProgressDialog progressDialog;

	/**
	 * The parsed extra replaces this when there is one; a missing or unparsable extra leaves this
	 * empty contact, so the form opens blank.
	 */
	ContactUser mContact = new ContactUser();
	/**
	 * A working copy that setCountryCodes edits, so spinner positions 0 to size-1 match it and the
	 * extra "More" item sits at position size.
	 */
	List<CountryCode> mCountryCodes = new ArrayList<CountryCode>(CountryCode.getDefaultCodes());
	CountryCode mSelectCountryCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_contact_editor);

		String contactJson = getIntent().getStringExtra("contactIndex");
		if (contactJson != null) {
			try {
				mContact = ContactUser.fromJSON(new JSONObject(contactJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		CommonTitleBar titleBar = new CommonTitleBar(this);
		titleBar.setTitleView(R.string.contact_information);
		titleBar.setBackIconListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((LinearLayout) findViewById(R.id.contact_edit_layout)).addView(titleBar, 0);

		mEdtName = (EditText) findViewById(R.id.editText_contact_firstname);
		mEdtPhone = (EditText) findViewById(R.id.editText_contact_phonenumber);
		mEdtEmail = (EditText) findViewById(R.id.editText_contact_email);
		mEdtAddress = (EditText) findViewById(R.id.editText_contact_address);
		mEdtName.setText(mContact.mFirstName);
		mEdtPhone.setText(mContact.mPhoneNumber);
		mEdtEmail.setText(mContact.mEmail);
		mEdtAddress.setText(mContact.mAddress);
		((Button) findViewById(R.id.confirm_contact_info)).setOnClickListener(this);

		// The first default code is used unless the contact already has a code; then a CountryCode
		// is built from its stored name and code, so a code missing from the defaults still shows.
		mSelectCountryCode = mCountryCodes.get(0);
		if (!mContact.contCountryCode.equals("")) {
			mSelectCountryCode = new CountryCode();
			mSelectCountryCode.mEngName = mContact.contCountryName;
			mSelectCountryCode.mCode = mContact.contCountryCode;
		}
		mSpinnerCountryCode = (Spinner) findViewById(R.id.expandableListView_countryCode);
		mSpinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position size is the appended "More" item: with 5 codes, position 5 opens the
				// country picker, and the selection stays as it was until its result arrives.
				if (position < mCountryCodes.size()) {
					mSelectCountryCode = mCountryCodes.get(position);
				} else {
					CountryCodeActivity.startActivity(ContactEditorActivity.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setCountryCodes();
	}

	/**
	 * Fills the spinner with the codes and "More", the selected code first and listed once.
	 */
	private void setCountryCodes() {
		// Removes every entry that matches the selection on both English name and code, so the
		// insert below never lists it twice; picking the third code moves it to position 0 and
		// shifts the first two down.
		Iterator<CountryCode> codes = mCountryCodes.iterator();
		while (codes.hasNext()) {
			CountryCode code = codes.next();
			if (code.mEngName.equals(mSelectCountryCode.mEngName) && code.mCode.equals(mSelectCountryCode.mCode)) {
				codes.remove();
			}
		}
		mCountryCodes.add(0, mSelectCountryCode);
		List<String> items = CountryCode.convertCodeListToString(mCountryCodes);
		items.add("More");
		mSpinnerCountryCode.setAdapter(new ArrayAdapter<String>(this, R.layout.item_country_code,
				R.id.textView_country_code, items));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any OK result is read as a CountryCode under
		// "control".
		if (resultCode == RESULT_OK) {
			mSelectCountryCode = (CountryCode) data.getSerializableExtra("control");
		}
		// This runs on cancel too, while the spinner still shows "More"; the new adapter puts the
		// selection back on position 0, the current code.
		setCountryCodes();
	}

	@Override
	public void onClick(View v) {
		// Email is optional: only a non-empty one is checked, and only for containing some '@' and
		// some '.' in any order, so "a@b" fails and "x.y@z" passes.
		String email = mEdtEmail.getText().toString().trim();
		if (mEdtName.getText().toString().trim().equals("")) {
			Toast.makeText(this, R.string.name_is_null, Toast.LENGTH_SHORT).show();
		} else if (mEdtPhone.getText().toString().trim().equals("")) {
			Toast.makeText(this, R.string.viladate_phone_number, Toast.LENGTH_SHORT).show();
		} else if (!email.equals("") && (email.indexOf("@") == -1 || email.indexOf(".") == -1)) {
			Toast.makeText(this, R.string.viladate_email, Toast.LENGTH_SHORT).show();
		} else {
			ContactUser contact = new ContactUser();
			// contactIndex comes from the edited contact, so saving an existing contact reuses its
			// index while a new one keeps ContactUser's default.
			contact.contactIndex = mContact.contactIndex;
			contact.contactUserId = DemoApplication.getInstance().getHashUser().get("userId");
			contact.mFirstName = mEdtName.getText().toString().trim();
			contact.mPhoneNumber = mEdtPhone.getText().toString().trim();
			contact.mEmail = email;
			contact.mAddress = mEdtAddress.getText().toString().trim();
			contact.contCountryCode = mSelectCountryCode.mCode;
			contact.contCountryName = mSelectCountryCode.mEngName;

			// Every key of the contact's JSON becomes a request parameter holding its string
			// value, so a field added to ContactUser.toJSON is posted with no change here.
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject json = ContactUser.toJSON(contact);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				params.put(key, json.optString(key));
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Notice");
			progressDialog.setMessage("Saving Contact...");
			progressDialog.setIndeterminate(false);
			// Not cancelable, so the form cannot be confirmed again while a save runs; the
			// callback dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
			SearchAsyncTask saveContact = new SearchAsyncTask(params, "");
			saveContact.setOnExecutEndListener(this);
			saveContact.execute(CommonUtils.CONTACT_URL);
		}
	}

	@Override
	public void onExecutResultData(final Object obj) {
		// Posted to the UI thread so the dialog, toasts and finish run there whichever thread the
		// task calls back on.
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				JSONObject json = (JSONObject) obj;
				// A null answer counts as a failure straight away; otherwise the parsed "contact"
				// is compared by reference with the shared ContactUser.NULL.
				ContactUser saved = json == null ? ContactUser.NULL : ContactUser.fromJSON(json.optJSONObject("contact"));
				if (saved == ContactUser.NULL) {
					// For a null answer the state text is empty; the activity stays open so the
					// user can retry.
					String state = json == null ? "" : json.optString("state");
					Toast.makeText(ContactEditorActivity.this, "Saving the contact failed! " + state,
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("contactIndex", ContactUser.toJSON(saved).toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
