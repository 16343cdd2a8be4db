/*
 * Shows the user's saved passengers as a selectable list and returns the chosen ones to the
 * caller. Ids already chosen arrive as a JSON array string extra and seed mSelectorsPassengerId;
 * each passenger fetched from the server is wrapped in a PassengerSelector that starts selected
 * when its id is in that list. Adding or editing a passenger opens PassengerEditorActivity, and
 * any reply triggers a full reload that keeps the current selection plus the saved record. Confirm
 * returns every selected passenger as a JSON string under passenger_ids.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvivo.adapter.PassengerListAdapter;
import com.talvivo.data.Passenger;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerListActivity extends Activity {

    /**
     * Pairs a passenger with its checked state; the adapter is given the mSelectors list of these.
     */
    public class PassengerSelector {
        public Passenger mPassenger;
        public boolean mIsSelected = false;
    }

    private Context mContext;

    private RelativeLayout mMainView;
    private CommonTitleBar mTitleBar;
    private ListView mPassengerListView;
    private PassengerListAdapter mPassengerListAdapter;

    private RelativeLayout mConfirmButtonLayout;
    private LinearLayout mBtnConfirm;

    private List<Passenger> mPassengers = new ArrayList<Passenger>();
    /**
     * Ids to mark as selected when passengers are loaded; filled from the launch extra, by
     * updatePassengerList and from editor replies.
     */
    private List<String> mSelectorsPassengerId = new ArrayList<String>();
    private List<PassengerSelector> mSelectors = new ArrayList<PassengerSelector>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        DemoApplication.getInstance().addActivity(this);
        // getExtras() is dereferenced without a null check, so this screen expects to be launched
        // with extras; on a JSON error the ids read before it are kept.
        if(null!=getIntent().getExtras().getString("passengerIds")){
            String jsonArrayText = getIntent().getStringExtra("passengerIds");
            try {
                JSONArray jsonArray=new JSONArray(jsonArrayText);
                for (int i=0;i<jsonArray.length();i++){
                    mSelectorsPassengerId.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initData();
    }

    /**
     * Starts one load: the request carries the user map from the application and an empty JSON
     * object, initView builds the screen and the progress dialog, and only then is the task
     * executed, so the callback finds progressDialog set.
     */
    public void initData() {
        JSONObject jsonObj = new JSONObject();
        SearchAsyncTask searchPassenger = new SearchAsyncTask(DemoApplication.getInstance().getHashUser(), jsonObj);
        searchPassenger.setOnExecutEndListener(new SearchAsyncTask.OnExecutEndListener() {
            @Override
            public void onExecutResultData(Object obj) {
                JSONObject object = (JSONObject) obj;
                try {
                    // The dialog is dismissed even when the result is null; a null result adds no
                    // passengers and leaves the list as initView built it.
                    progressDialog.dismiss();
                    if (obj!=null){
                    JSONArray passengersJSON = object
                            .getJSONArray("dataResult");
                    int count = passengersJSON.length();
                    // Each entry of dataResult goes through addPassenger, which also schedules a
                    // list refresh per passenger.
                    for (int i = 0; i < count; i++) {
                        Passenger passenger = Passenger
                                .fromJSON(passengersJSON.getJSONObject(i));
                        addPassenger(passenger);
                    }
                }} catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        initView();
        searchPassenger.execute("http://www.tripdesk.example/Order/query_passenger.php");
    }

    /**
     * Runs on every load, so each reload calls setContentView again and creates a fresh adapter
     * over the same mSelectors list and a fresh progress dialog.
     */
    private void initView() {
        setContentView(R.layout.passenger_list_view);
        mMainView=(RelativeLayout)findViewById(R.id.mainLayout);

        mTitleBar = new CommonTitleBar(mContext);
        mTitleBar.setTitleView("Passenger info");
        mTitleBar.setId(10010);
        mTitleBar.setBackIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back returns RESULT_OK without an intent, unlike confirm, which attaches
                // the selection.
                PassengerListActivity.this.setResult(Activity.RESULT_OK);
                PassengerListActivity.this.finish();
            }
        });

        ImageView addPassengersView = new ImageView(mContext);
        addPassengersView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_icon_add));
        addPassengersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,PassengerEditorActivity.class);
                startActivityForResult(intent,0);
            }
        });

        mTitleBar.setTitleIcon(addPassengersView);
        mMainView.addView(mTitleBar);

        mPassengerListView = (ListView)findViewById(R.id.passenger_list_view);
        mPassengerListAdapter = new PassengerListAdapter(mContext,mSelectors,this);
        mPassengerListView.setAdapter(mPassengerListAdapter);
        mPassengerListView.setBackgroundColor(getResources().getColor(R.color.color_gray_12));

        RelativeLayout.LayoutParams ll1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Math.round(getResources().getDimension(R.dimen.passengerlist_confirmlayout_height)));

        ll1.addRule(RelativeLayout.BELOW, mPassengerListView.getId());
        ll1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ll1.alignWithParent = true;
        mConfirmButtonLayout=new RelativeLayout(mContext);
        mConfirmButtonLayout.setBackgroundColor(getResources().getColor(R.color.color_gray_12));
        mConfirmButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,Math.round(getResources().getDimension(R.dimen.passengerlist_confirmbutton_height)));
         rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        mBtnConfirm=(LinearLayout)findViewById(R.id.done_layout);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each selected passenger is serialized whole with Passenger.toJSON, so the caller
                // gets JSON strings, not bare ids, under passenger_ids.
                List<Passenger> passengers = getSelectedPassengers();

                List<String> passengers_ids = new ArrayList<String>();

                for (Passenger passenger : passengers) {
                    passengers_ids.add(Passenger.toJSON(passenger).toString());
                }

                Intent it = new Intent();

                it.putStringArrayListExtra("passenger_ids", (ArrayList<String>)passengers_ids);
                PassengerListActivity.this.setResult(RESULT_OK, it);
                PassengerListActivity.this.finish();
            }
        });
         progressDialog = new ProgressDialog(this);
    	progressDialog.setTitle("Notice");
    	progressDialog.setMessage("Loading Passenger List,Please Wait!");
    	progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(false);
    	progressDialog.show();

    }

    /**
     * Selection is restored by id membership: if mSelectorsPassengerId holds "p7", the selector
     * for the passenger whose mId is "p7" starts checked. Message 1 then pushes mSelectors to the
     * adapter.
     */
    public void addPassenger(Passenger passenger) {
        mPassengers.add(passenger);
        PassengerSelector passengerSelector = new PassengerSelector();
        passengerSelector.mPassenger = passenger;
        if(mSelectorsPassengerId.contains(passenger.mId)){
            passengerSelector.mIsSelected = true;
        }
        mSelectors.add(passengerSelector);
        mHandler.sendEmptyMessage(1);
    }
    ProgressDialog progressDialog;
    /**
     * Opens the editor with the passenger as a serializable extra; request code 0 is shared with
     * the add button, and onActivityResult handles both replies alike.
     */
    public void editPassenger(Passenger passenger){
        Intent intent = new Intent(mContext, PassengerEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("passenger", passenger);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    public int passengerCount_check = 0;
    /**
     * The count is taken before the matching entry is updated, so passengerCount_check ends as the
     * number selected before this change; with two already selected, selecting a third leaves it
     * at 2. With an empty list it keeps its previous value. The matching entry is found with
     * Passenger.equals.
     */
    public void setPassengerSelect(Passenger passenger, boolean isSelect){
        int passengerCount = 0;
        for(PassengerSelector selector : mSelectors){
            if(selector.mIsSelected){
                passengerCount++;
            }
            passengerCount_check = passengerCount;
            if(passenger.equals(selector.mPassenger)){
                selector.mIsSelected = isSelect;
            }
        }
    }

    public List<Passenger> getSelectedPassengers(){
        List<Passenger> passengers = new ArrayList<Passenger>();

        for(PassengerSelector selector : mSelectors){
            if(selector.mIsSelected){
                passengers.add(selector.mPassenger);
            }
        }

        return passengers;
    }

    /**
     * Message 1 hands mSelectors to the adapter and redraws the list; other codes are ignored.
     * dispatchMessage is overridden, so messages are handled here rather than in handleMessage.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mPassengerListAdapter.setPassengersList(mSelectors);
                    mPassengerListAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A reload runs for every reply, whatever its result code, before the returned passengers
        // are applied.
        updatePassengerList();

        if (null != data) {
            ArrayList<String> ids = data.getStringArrayListExtra("passenger_ids");

            try {
                // Each returned JSON string is parsed back into a Passenger; its id marks any
                // matching selector and is added to mSelectorsPassengerId, so addPassenger also
                // selects it when the reload delivers that passenger.
                for (int i = 0; i < ids.size(); i++) {
                    Passenger p = Passenger.fromJSON(new JSONObject(ids.get(i)));

                    for (int j = 0; j < mSelectors.size(); j++) {
                        if (p.mId.equals(mSelectors.get(j).mPassenger.mId)) {
                            mSelectors.get(j).mIsSelected = true;
                        }
                    }
                    mSelectorsPassengerId.add(p.mId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mHandler.sendEmptyMessage(1);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the ids of the currently selected passengers before clearing, so the reload started
     * by initData restores the same selection; the lists are cleared first so fetched passengers
     * are not appended to the old entries.
     */
    private void updatePassengerList(){
        mSelectorsPassengerId.clear();
        for (Passenger passenger : getSelectedPassengers()) {
            mSelectorsPassengerId.add(passenger.mId);
        }
        mPassengers.clear();
        mSelectors.clear();
        initData();
    }
}
