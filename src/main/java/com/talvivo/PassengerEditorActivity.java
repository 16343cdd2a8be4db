/*
 * Edits one passenger record and saves it to the server. At creation the screen reads an optional
 * serialized passenger extra; without one it starts a blank record that is also stored in the
 * static Passenger.NULL, and the name, ID number, nationality and birth fields are prefilled only
 * when the record is not that marker. Text fields are copied into the record on confirm, while ID
 * type, gender, nationality and birth date go into it as soon as their dialogs or child activities
 * return. Confirm validates the form, posts the fields, and on a reply carrying a passengerId
 * returns the record as JSON to the caller and finishes.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvivo.data.Passenger;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.view.PassengerGenderDialog;
import com.talvivo.view.PassengerIDTypeDialog;
import com.talvivo.widget.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PassengerEditorActivity extends Activity {

	/**
	 * Editor modes chosen in initData; MODIFYPASSENGER is also the result code sent back after a
	 * successful save.
	 */
	public static final int CREATEPASSENGER = 0;
	public static final int MODIFYPASSENGER = 1;

	private Context mContext;
	private LayoutInflater mInflater;

	private ScrollView mScrollView;
	private CommonTitleBar mTitleBar;

	private LinearLayout mMainView;
    private RelativeLayout mContentView;
	private EditText mEdtFirstName;
	private EditText mEdtLastName;

	private EditText mEdtIDNumber;
	private TextView mTvIDType;
    private RelativeLayout mIDTypeLayout;

	private TextView mTvNationality;
    private RelativeLayout mNationalityLayout;

	private TextView mTvBirth;
    private RelativeLayout mBirthLayout;

    private TextView mTvGender;
    private RelativeLayout mGenderLayout;

	/**
	 * Request code for the nationality search; it must differ from OPEN_CALENDAR (1) because
	 * onActivityResult tells the two replies apart only by this code.
	 */
	final public static int NATIONALITY = 0;

	private Button mBtnConfirm;

	private PassengerGenderDialog mPassengerGenderDialog;
	private PassengerIDTypeDialog mPassengerIDTypeDialog;

	/**
	 * The record being edited; initData always leaves it non-null, and the view setup methods and
	 * listeners read and write it directly.
	 */
	private Passenger mPassenger;

	private int mEditorType;
    private SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mContext = this;
		mInflater = getLayoutInflater();

		// initData must run first, because every add...View method reads mPassenger and compares
		// it with Passenger.NULL.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mPassenger = (Passenger) bundle.getSerializable("passenger");
		}
		// With no passenger extra, or no extras at all, the screen works in create mode; the new
		// record is assigned to both mPassenger and Passenger.NULL, so the identity checks in the
		// view setup skip prefilling for it.
		if (null == mPassenger) {
			mEditorType = CREATEPASSENGER;
			mPassenger = Passenger.NULL = new Passenger();
		} else {
			mEditorType = MODIFYPASSENGER;
		}
	}

	private void initView() {

		mMainView = new LinearLayout(mContext);
		mMainView.setOrientation(LinearLayout.VERTICAL);

		mTitleBar = new CommonTitleBar(mContext);
		mTitleBar.setTitleView("Passenger info");
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassengerEditorActivity.this.finish();
			}
		});

		mMainView.addView(mTitleBar);

		// The form comes from the inflated layout and is placed under the title bar in mMainView;
		// the add...View methods look up their widgets in mContentView, so they must run after
		// this inflate.
		mScrollView = (ScrollView) mInflater.inflate(
				R.layout.activity_passenger_editor, null);

		mContentView = (RelativeLayout) mScrollView
				.findViewById(R.id.passenger_editor_view);
		addNameView();

		addPassengerIdView();

		addBasicInformationView();

		addConfirmView();

		mMainView.addView(mScrollView);

		setContentView(mMainView);
	}

	public void addConfirmView() {
		mBtnConfirm = (Button) mContentView.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonDialog commonDialog = new CommonDialog(mContext);
				// Checks run in a fixed order and only the first failing field is reported. Names
				// and ID number fail when blank after trimming, ID type fails only on an empty
				// label, and nationality, birth and gender fail while their labels still read the
				// placeholder text, e.g. a gender label still showing "Gender".
				if (mEdtFirstName.getText().toString().trim().equals("")) {
					commonDialog.showMessageDialog("friendly reminder",
							"FirstName is empty! You must fill FirstName!");
				}else if (mEdtLastName.getText().toString().trim().equals("")) {
					commonDialog.showMessageDialog("friendly reminder",
							"LastName is empty! You must fill LastName!");
				}else if (mEdtIDNumber.getText().toString().trim().equals("")) {
					commonDialog.showMessageDialog("friendly reminder",
							"Id Number is empty! You need to fill in Id Number information!");
				}else if (mTvIDType.getText().equals("")) {
					commonDialog.showMessageDialog("friendly reminder",
							"Id Type is empty! You need to choose the ID type!");
				}else if (mTvNationality.getText().equals("Nationality")) {
					commonDialog.showMessageDialog("friendly reminder",
							"Nationality is empty! You need to select your country!");
				}else if (mTvBirth.getText().equals("Date of birth")) {
					commonDialog.showMessageDialog("friendly reminder",
							"Birth is empty! Fill in your birthday, I think there should be no problem!");
				}else if (mTvGender.getText().equals("Gender")) {
					commonDialog.showMessageDialog("friendly reminder",
							"Gender is empty! Oh, my God! you did not choose gender!");
				}else{
				// Only the typed fields and the nationality and birth labels are copied here; ID
				// type and gender were already stored in mPassenger by their dialog listeners.
				mPassenger.mFirstName = mEdtFirstName.getText().toString();
				mPassenger.mLastName = mEdtLastName.getText().toString();
				mPassenger.mIdNo = mEdtIDNumber.getText().toString();
				mPassenger.mNationality = mTvNationality.getText().toString();
				mPassenger.mBirthDay = mTvBirth.getText().toString();
				insertOrReplacePassenger(mPassenger);
				}
			}

		});
	}
	 ProgressDialog progressDialog;
	/**
	 * Shows a non-cancelable progress dialog, posts the fields from getPassengerHashMap to the
	 * passenger endpoint, and handles the JSON reply when the task ends.
	 */
	public void insertOrReplacePassenger(final Passenger passenger) {
		progressDialog = new ProgressDialog(this);
    	progressDialog.setTitle("Notice");
    	progressDialog.setMessage("Saveing Passenger Record...");
    	progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(false);
    	progressDialog.show();
		SearchAsyncTask insertOrReplacePassengerAsy = new SearchAsyncTask(
				getPassengerHashMap(), "");
		insertOrReplacePassengerAsy
				.setOnExecutEndListener(new SearchAsyncTask.OnExecutEndListener() {

					@Override
					public void onExecutResultData(Object obj) {
						// A null result becomes an empty object, so the getString calls below
						// throw JSONException; the dialog is dismissed first, and the screen then
						// stays open without setting a result.
						JSONObject object = obj == null ? new JSONObject() : (JSONObject) obj;
						try {
							progressDialog.dismiss();
							String state = object.getString("state");
							String passengerId = object.getString("passengerId");
							Log.d("sss", state);
							// The id from the server replaces the local one, so a record created
							// here carries its server id when it is returned.
							passenger.mId = passengerId;

							Intent it = new Intent();
							// The caller receives a one-element list holding the saved record as
							// JSON under passenger_ids, the same key the list screen's confirm
							// button uses.
							ArrayList<String> passengerIds = new ArrayList<String>();
							passengerIds
									.add(Passenger.toJSON(passenger).toString());

							it.putStringArrayListExtra("passenger_ids",
									passengerIds);
							PassengerEditorActivity.this.setResult(
									PassengerEditorActivity.MODIFYPASSENGER, it);
							PassengerEditorActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		insertOrReplacePassengerAsy
				.execute("https://www.tripdesk.example/Order/passenger.php");
	}
	
	private HashMap<String, String> getPassengerHashMap(){
		HashMap<String,String> params = new HashMap<String, String>();
		// Keys are the field names sent in the request; userId is taken from the application's
		// logged-in user rather than from the record.
		params.put("Id",mPassenger.mId);
		params.put("Gender",mPassenger.mGender);
		params.put("IdNo",mPassenger.mIdNo);
		params.put("IdType",mPassenger.mIdType);
		params.put("FirstName",mPassenger.mFirstName);
		params.put("LastName",mPassenger.mLastName);
		params.put("Nationality",mPassenger.mNationality);
		params.put("BirthDay",mPassenger.mBirthDay);
		params.put("userId", DemoApplication.getInstance().getLoginUser().getId());
		return params;
	}
	public void addNameView() {

		mEdtFirstName = (EditText) mContentView.findViewById(R.id.edt_first_name);
		mEdtLastName = (EditText) mContentView.findViewById(R.id.edt_last_name);

		// Identity comparison with the create-mode marker: an existing record is copied into the
		// fields, a blank one leaves the inflated text in place.
		if (mPassenger != Passenger.NULL) {
			mEdtFirstName.setText(mPassenger.mFirstName);
			mEdtLastName.setText(mPassenger.mLastName);
		}
	}

	public void addPassengerIdView() {
		mEdtIDNumber = (EditText) mContentView.findViewById(R.id.edt_id_number);
		mTvIDType = (TextView) mContentView.findViewById(R.id.tv_id_type);
		mIDTypeLayout = (RelativeLayout) mContentView
				.findViewById(R.id.layout_ID_type);
		// 初始化传入的数据

		if (mPassenger != Passenger.NULL) {

			mEdtIDNumber.setText(mPassenger.mIdNo);
		}
		// The label follows the stored type: "id" and "passport" map to their string resources,
		// and any other value leaves the label as inflated.
		if (mPassenger.mIdType.equals("id")) {
			mTvIDType.setText(R.string.identity_card_ID);
		} else if (mPassenger.mIdType.equals("passport")) {
			mTvIDType.setText(R.string.passport);
		}
		// The dialog is built once per activity; tag 0 selects passport and tag 1 the identity
		// card, and each choice updates both the label and mPassenger.mIdType.
		if (null == mPassengerIDTypeDialog) {
			mPassengerIDTypeDialog = new PassengerIDTypeDialog(mContext,
					new IPassengerIDTypeListener() {

						@Override
						public void onChangePassengerIDType(int tag) {
							switch (tag) {
							case 0:
								mTvIDType.setText(mContext.getResources()
										.getString(R.string.passport));
								mPassenger.mIdType = "passport";
								break;
							case 1:
								mTvIDType.setText(mContext.getResources()
										.getString(R.string.identity_card_ID));
								mPassenger.mIdType = "id";
								break;

							default:
								break;
							}
						}
					});
		}

		mIDTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the dialog on the current type: passport, compared without case,
				// preselects 0, and anything else, including an unset type, preselects 1.
				if ("passport".equalsIgnoreCase(mPassenger.mIdType)) {
					mPassengerIDTypeDialog.show(0);
				} else {
					mPassengerIDTypeDialog.show(1);
				}
			}
		});

	}

	public void addBasicInformationView() {

		mTvNationality = (TextView) mContentView
				.findViewById(R.id.tv_nationality);
		if (mPassenger != Passenger.NULL) {
			mTvNationality.setText(mPassenger.mNationality);
		}
		mNationalityLayout = (RelativeLayout) mContentView
				.findViewById(R.id.layout_nationality);

		// Nationality is picked in a separate activity whose reply arrives in onActivityResult
		// under NATIONALITY.
		mNationalityLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,
								NationalitySearchActivity.class);
						PassengerEditorActivity.this.startActivityForResult(
								intent, NATIONALITY);
					}
				});

		mTvBirth = (TextView) mContentView.findViewById(R.id.tv_birth);
		if (mPassenger != Passenger.NULL) {
			mTvBirth.setText(mPassenger.mBirthDay);
		}
		mBirthLayout = (RelativeLayout) mContentView
				.findViewById(R.id.layout_birth);

		mBirthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCalendar();
			}
		});

        mTvGender = (TextView) mContentView.findViewById(R.id.tv_gender);
		mGenderLayout = (RelativeLayout) mContentView
				.findViewById(R.id.layout_gender);
		// Gender is coded as "0" for male and "1" for female; any other value leaves the label
		// unchanged.
		if ("0".equalsIgnoreCase(mPassenger.mGender)) {
            mTvGender.setText(R.string.male);
		} else if ("1".equalsIgnoreCase(mPassenger.mGender)) {
            mTvGender.setText(R.string.female);
		}

		// Like the ID type dialog, created once; tag 0 stores "0" (male) and tag 1 stores "1"
		// (female), updating the label at the same time.
		if (null == mPassengerGenderDialog) {
			mPassengerGenderDialog = new PassengerGenderDialog(mContext,
					new IPassengerGenderListener() {

						@Override
						public void onChangePassengerGender(int tag) {
							switch (tag) {
							case 0:
                                mTvGender.setText(mContext.getResources()
										.getString(R.string.male));
								mPassenger.mGender = "0";
								break;
							case 1:
                                mTvGender.setText(mContext.getResources()
										.getString(R.string.female));
								mPassenger.mGender = "1";
								break;

							default:
								break;
							}
						}
					});
		}

		mGenderLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes the stored code as the dialog's index, or -1 when it is neither "0" nor
				// "1".
				if ("0".equalsIgnoreCase(mPassenger.mGender)) {
					mPassengerGenderDialog.show(0);
				} else if ("1".equalsIgnoreCase(mPassenger.mGender)) {
					mPassengerGenderDialog.show(1);
				} else {
					mPassengerGenderDialog.show(-1);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replies are matched by request code only and resultCode is not checked; a reply without
		// data leaves the field and the record untouched.
		switch (requestCode) {
		case NATIONALITY:
			if (null != data) {
				String nationality = data.getStringExtra("nationality");
				mTvNationality.setText(nationality);
				mPassenger.mNationality = nationality;
			}

			break;
		case OPEN_CALENDAR:
			if (null != data) {
				// The date activity returns its chosen date already formatted under format_date,
				// and the string is stored as-is.
				String birth = data.getStringExtra("format_date");
				mTvBirth.setText(birth);
				mPassenger.mBirthDay = birth;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static final int OPEN_CALENDAR = 1;

	public void openCalendar() {
		Intent intent = new Intent(PassengerEditorActivity.this,
                WheelViewDateActivity.class);
		PassengerEditorActivity.this.startActivityForResult(intent, OPEN_CALENDAR);
	}

	/**
	 * Callback the gender dialog uses to report the chosen option index back to this screen.
	 */
	public interface IPassengerGenderListener {
		public void onChangePassengerGender(int tag);
	}

    public interface IPassengerIDTypeListener {
		public void onChangePassengerIDType(int tag);
	}
}
