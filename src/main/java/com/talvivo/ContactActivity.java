/*
 * Lets the user pick a saved contact for the screen that opened it: a tap on a row returns that
 * contact as JSON and closes this screen. onCreate only inflates the views. onResume then sets up
 * the sidebar, an empty adapter and the row click handler, and starts a network contact query
 * using the logged-in user's parameters. The result comes back through onExecutResultData and is
 * parsed into ContactUser objects on the UI thread. It then either replaces the adapter or changes
 * the progress text to report no contacts or a failure. Typing in the search box filters whichever
 * adapter is current.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivo.adapter.ContactListAdapter;
import com.talvivo.data.ContactUser;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.Sidebar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactActivity extends Activity implements SearchAsyncTask.OnExecutEndListener,View.OnClickListener,CommonDialog.OnOkButtonListener{

	TextView mAddContact;
	/**
	 * Opens this screen with request code 0. The chosen contact reaches the caller's
	 * onActivityResult with result code 0 and the "contactIndex" extra.
	 */
	public static void startActivity(Activity activity) {
		Intent i = new Intent(activity, ContactActivity.class);
		activity.startActivityForResult(i, 0);
	}
	
	private StickyListHeadersListView mControlListView;
	/**
	 * Starts empty and is given to the adapter built in addControlList, so no rows show until a
	 * query result replaces that adapter.
	 */
	private ArrayList<ContactUser> list = new ArrayList<ContactUser>();
	private ContactListAdapter mControlCodeListAdapter;
	private EditText mEdtControl;
	private RelativeLayout mSearchView;
	private ImageView mImgClear;
	private ProgressBar mRlprogress;
	private RelativeLayout progressLayout;
	TextView tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		setContentView(R.layout.activity_contact);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		mRlprogress = (ProgressBar) findViewById(R.id.progressBar_contact);
		tv = (TextView) progressLayout.findViewById(R.id.textView_progress_contact);		
		mControlListView = (StickyListHeadersListView) findViewById(R.id.slv_content_contact);
		mControlListView.setVisibility(View.VISIBLE);
		addSearchView();
	}

	public void addSearchView(){
		mSearchView = (RelativeLayout) findViewById(R.id.view_search_bar_contact);
		mAddContact = (TextView) mSearchView.findViewById(R.id.tv_add_contact);
		mAddContact.setOnClickListener(ContactActivity.this);
		mEdtControl = (EditText) mSearchView.findViewById(R.id.et_keyword);
		// Each change passes the whole box text to the current adapter's filter. That adapter is
		// created in addControlList, which onResume runs before the user can type.
		mEdtControl.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mControlCodeListAdapter.setFilter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		mImgClear = (ImageView) mSearchView.findViewById(R.id.iv_clear);
	}
	
	public void searchContactByNet(final Object obj){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				try {
					// Expects a "dataResult" array; no answer (a failed query), a missing key or a
					// wrong type lands in the JSONException catch, which says that the search failed.
					if (obj == null) {
						throw new JSONException("no answer");
					}
					// A result such as {"dataResult":[{...},{...}]} yields two ContactUser
					// entries, in array order.
					JSONArray array = ((JSONObject)obj).getJSONArray("dataResult");
					int arrayLength = array.length();
					ArrayList<ContactUser> list = new ArrayList<ContactUser>();
					for (int i = 0; i < arrayLength; i++) {
						list.add(ContactUser.fromJSON(array.getJSONObject(i)));
					}
					// The bar and the searching text show only until setResultList runs. With at
					// least one contact it hides the whole progress layout; with none it replaces
					// the text.
					mRlprogress.setVisibility(View.VISIBLE);
					tv.setText("Searching Contact...");
					setResultList(list);
				} catch (JSONException e) {
					e.printStackTrace();
					tv.setText("Searching Contact failed!");
					mRlprogress.setVisibility(View.INVISIBLE);
				}
				
			}
		});		
	}
	
	public void setResultList(ArrayList<ContactUser> results){
		// With at least one contact, a fresh adapter over the results is swapped in and the list
		// is revealed. A null or empty list keeps the current adapter and only changes the
		// progress text.
		if (results != null && results.size() > 0) {
			mControlCodeListAdapter = new ContactListAdapter(this, results, mControlListView);
			mControlListView.setAdapter(mControlCodeListAdapter);
			mRlprogress.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			mControlListView.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_content_contact).setVisibility(View.VISIBLE);
			mControlCodeListAdapter.notifyDataSetChanged();
		}else {
			tv.setText("There is no Contact!");
			mRlprogress.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Runs on every onResume. Returning here, for example from the add-contact screen, therefore
	 * resets the adapter to the empty list and sends the query again.
	 */
	public void addControlList() {
		Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar_contact);
		// The sidebar and fast scroll both act on the plain ListView wrapped inside the
		// sticky-header view, not on the wrapper.
		sidebar.setListView(mControlListView.getWrappedList());
		mControlListView.getWrappedList().setFastScrollEnabled(true);
		mControlCodeListAdapter = new ContactListAdapter(this, list, mControlListView);
		mControlListView.setAdapter(mControlCodeListAdapter);
		mControlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// arg2 is the clicked position. The adapter maps it to its ContactUser, which is
				// serialized to a JSON string for the caller.
				intent.putExtra("contactIndex", ContactUser.toJSON(mControlCodeListAdapter.getDataByPosition(arg2)).toString());
				setResult(0,intent);
				finish();
			}
		});
		// Request parameters come from DemoApplication's user map, and the answer arrives in
		// onExecutResultData.
		SearchAsyncTask contactSearch = new SearchAsyncTask(DemoApplication.getInstance().getHashUser(),"");
		contactSearch.setOnExecutEndListener(ContactActivity.this);
		contactSearch.execute("https://www.travel-site.example/Order/query_contact_version_9.php");
	}
		
	public void realtimeSearch(String keyword) {
		
	}
	
	public void updateList() {
		
	}
	
	@Override
	public void onExecutResultData(final Object obj) {
		// Parsing and view updates are handed to searchContactByNet, which posts them to the UI
		// thread.
		searchContactByNet(obj);		
	}
	
	@Override  
    protected void onResume() {
        super.onResume();
        if(mControlListView != null){
        	addControlList();
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The editor is opened without asking for a result. Any change appears here only after the
		// query that onResume sends again.
		case R.id.tv_add_contact:
			Intent intent = new Intent(ContactActivity.this,ContactEditorActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void clickBtnCallBack() {
		Intent intent = new Intent(ContactActivity.this,LoginActivity.class);
		startActivity(intent);
	}
	
}
