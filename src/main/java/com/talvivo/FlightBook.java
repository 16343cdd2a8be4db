/*
 * Turns a chosen one-way or round-trip flight into an order. onCreate decodes the search request
 * and flight data, posts them to the fare-loading endpoint, and builds the flight, fare-class,
 * passenger and contact views. Every HTTP reply comes back through onExecutResultData, which tells
 * three reply shapes apart by their keys: fare load, fare update and order. Adding or removing
 * passengers re-sorts them into local and foreign lists by nationality and re-posts them for a
 * fare update, whose reply sets totalPrice and totalOtherPrice. The submit button checks
 * passengers, contact and fare ids, fills the static OrderData.defualtData and opens the payment
 * dialog, whose parameters getOrderParam reads back from that shared order.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivo.adapter.HorizontalListViewAdapter;
import com.talvivo.adapter.LocalHorizontalListViewAdapter;
import com.talvivo.data.ContactUser;
import com.talvivo.data.FlightClassType;
import com.talvivo.data.FlightData;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.data.OrderData;
import com.talvivo.data.Passenger;
import com.talvivo.data.RoundFlightData;
import com.talvivo.data.SearchRequestData;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.CommonDialog.OnOkButtonListener;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.ConfigEx;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.view.HorizontalListView;
import com.talvivo.widget.CommonTitleBar;
import com.talvivo.widget.HotelPaymentDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: SearchAsyncTask's end listener for every HTTP reply, the item click
 * of the local fare-class strip, and the OK button of the login prompt that guests see when they
 * tap add contact.
 */
public class FlightBook extends Activity implements SearchAsyncTask.OnExecutEndListener, OnItemClickListener, OnOkButtonListener {
    /**
     * Request code for the passenger picker or editor; onActivityResult matches on it to read the
     * passenger_ids extra.
     */
    private static int REQ_SELECT_PASSENGER = 1;

    /**
     * Request code for ContactEditorActivity, used both when adding a contact and when editing the
     * one already shown.
     */
    public static int REQ_CONTACT_INFO = 2;
    TextView mTvTotalPrice;
    TextView mTvTotalOrderPrice;
    TextView mTvAddPassengers;
    LinearLayout mContactInfoLayout;
    LinearLayout mAddContactLayout;
    LinearLayout mLlFlights;
    LinearLayout mLlPassengers;
    /**
     * Search parameters decoded from the request extra. mTripType chooses one-way or round
     * handling throughout, and mType (LOCAL or FOREIGN) chooses which fare-class strip is shown
     * and which class tap updates the flight price.
     */
    FlightSearchRequest mReqeust;

    HorizontalListView horizontalListView ;
    HorizontalListView localhorizontalListView ;
    LocalHorizontalListViewAdapter localhorizontalAdapter ;
    HorizontalListViewAdapter horizontalAdapter;
    Button submitBtn;

    TextView mLocalPassengerPriceView;
    TextView mForeignPassengerPriceView;

    /**
     * Reassigned each time a request starts; onExecutResultData dismisses whichever dialog this
     * field holds when a reply arrives.
     */
    ProgressDialog progressDialog;

    /**
     * Round-trip selection parsed from the roundData extra; fare replies overwrite its fairs_id
     * and per-leg price_id values, and the submit handler checks them.
     */
    RoundFlightData mReturnFlightData;
    /**
     * One-way selection taken from the application object; each one-way fare reply replaces its
     * price_id with the reply's fairs_id, and a 0 there blocks submission.
     */
    FlightData mStartFlightData;
    RoundFlightData mReturnOtherFlightData;
    FlightData mStartOtherFlightData;

    /**
     * Set from totalPrice when an order is built and handed to PaymentActivity when the order
     * reply arrives.
     */
    String total_pay_price = "";

    /**
     * Overwritten by setRoundTotalPrice with the last currency it displayed, and returned as the
     * third field of that method's result.
     */
    private String currency = "USD";

    /**
     * The chosen contact. ContactUser.NULL is the sentinel for none and is compared by reference
     * in addContactView and in the submit check.
     */
    ContactUser contactUser = ContactUser.NULL;

    /**
     * Per-passenger fares from the last fare-update reply, sent with the order as
     * local_passenger_fairs and foreign_passenger_faris; both stay "0" until such a reply arrives.
     */
    String order_local_passenger_price = "0";
    String order_foreign_passenger_price = "0";

    public List<FlightData> mFlightdataList=new ArrayList<FlightData>();
    /**
     * Fare classes split from mStartFlightData.classTypeList in onCreate: isLocal 1 goes to the
     * local list, 0 or 2 to the foreign list, and any other value to neither.
     */
    public List<FlightClassType> mLocalClassList=new ArrayList<FlightClassType>();
    public List<FlightClassType> mForeignClassList=new ArrayList<FlightClassType>();

    public ContactUser mContactUser=ContactUser.NULL;
    /**
     * Passengers on this order, kept in the same order as the rows in mLlPassengers;
     * removePassenger relies on that index match.
     */
    public List<Passenger> mListPassenger = new ArrayList<Passenger>();
    /**
     * Ids of added passengers, sent to PassengerListActivity as a JSON array string in the
     * passengerIds extra.
     */
    public List<String> mPassengerIdList = new ArrayList<String>();

    /**
     * Saved passengers of the logged-in user, filled from the passenger_list of a fare-load reply;
     * a non-empty list makes add passenger open the picker rather than the editor.
     */
    public List<Passenger> mUserPassenger = new ArrayList<Passenger>();

    /**
     * mListPassenger split by nationality: exactly "Myanmar" goes to the local list, anything else
     * to the foreign list. The fare-class adapters receive these same list objects.
     */
    public List<Passenger> mLocalListPassenger = new ArrayList<Passenger>();
    public List<Passenger> mForeignListPassenger = new ArrayList<Passenger>();

    public List<ContactUser> list = new ArrayList<>();

    CommonTitleBar mCommBar;
    LinearLayout foreignClassLayout;
    LinearLayout localClassLayout;

    LinearLayout foreignTitelLayout;
    LinearLayout localTitelLayout;

    LinearLayout foreignPassengerPriceLayout;
    LinearLayout localPassengerPriceLayout;

    SimpleDateFormat mDataFormat = new SimpleDateFormat("yyMMddHHmmss");

    OrderData data;
    int newLcoalAdapterCount = 0;
    int newForeignAdapterCount = 0;
    int initCount = 0;

    /**
     * Callback contract for receiving a newly chosen contact.
     */
    public interface IContactListener {
        void onChangeContact(ContactUser contact);
    }

    /**
     * Opens the payment dialog for the given amount labelled MMK. getOrderParam is evaluated here,
     * so OrderData.defualtData must already be set, as the submit handler does just before calling
     * this.
     */
    public void showPaymentDialog(String mmk_price) {
        HotelPaymentDialog payDialog = new HotelPaymentDialog(this,this,
                mmk_price + "", "MMK", getOrderParam(), "Flight");
        payDialog.show(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_book);
        DemoApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        try {
            // The dialog cannot be cancelled and stays up until onExecutResultData dismisses it,
            // so the first fare reply has to arrive before the user can act.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Notice");
            progressDialog.setMessage("Loding...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            HashMap<String,String> continueInitData = new HashMap<String, String>();
            // Guests are sent an empty user_id rather than omitting the key.
            if(DemoApplication.getInstance().isLogin()) {
                continueInitData.put("user_id", DemoApplication.getInstance().getLoginUser().getId());
            }else{
                continueInitData.put("user_id","");
            }
            // A malformed request extra throws JSONException, caught at the end of this try; that
            // skips the fare request and the submit listener while the views after the catch are
            // still built.
            mReqeust = FlightSearchRequest.fromJSON(new JSONObject(intent.getStringExtra("request")));
            // For one-way trips the flight comes from the application object, not the intent;
            // later lines read its classTypeList, displayPrice and price_id.
            mStartFlightData = DemoApplication.getInstance().getStartFlightData();
            if(mReqeust.mTripType == FlightSearchRequest.TRIP_ONE_WAY){
                continueInitData.put("trip_type","OneWay");
                continueInitData.put("departure_id",mStartFlightData.price_id+"");
            }else {
                // Round trips send the departure date; when there is no roundData extra, no trip
                // type or flight ids are added at all.
                continueInitData.put("departure_date", mReqeust.mDepartDate);
                String roundData = intent.getStringExtra("roundData");
                if (roundData != null) {
                    RoundFlightData data = new RoundFlightData();
                    // The leg structure, with departureData, returnData and each leg's optional
                    // stopFlightData, comes from the roundData JSON.
                    mReturnFlightData = RoundFlightData.fromJSON(data, new JSONObject(roundData));
                    continueInitData.put("trip_type","Round");
                    // Each leg with a stop adds a stop_ id for its second segment. Example: a
                    // direct outbound and a transfer return send departure_id, arrival_id and
                    // stop_arrival_id, but no stop_departure_id.
                    if(mReturnFlightData.departureData.stopFlightData != null){
                        if(mReturnFlightData.returnData.stopFlightData != null){
                            continueInitData.put("arrival_id",mReturnFlightData.returnData.flightId+"");
                            continueInitData.put("stop_arrival_id",mReturnFlightData.returnData.stopFlightData.flightId+"");
                        }else{
                            continueInitData.put("arrival_id",mReturnFlightData.returnData.flightId+"");
                        }
                        continueInitData.put("departure_id",mReturnFlightData.departureData.flightId+"");
                        continueInitData.put("stop_departure_id",mReturnFlightData.departureData.stopFlightData.flightId+"");
                    }else {
                        continueInitData.put("departure_id",mReturnFlightData.departureData.flightId+"");
                        if(mReturnFlightData.returnData.stopFlightData != null){
                            continueInitData.put("arrival_id",mReturnFlightData.returnData.flightId+"");
                            continueInitData.put("stop_arrival_id",mReturnFlightData.returnData.stopFlightData.flightId+"");
                        }else{
                            continueInitData.put("arrival_id",mReturnFlightData.returnData.flightId+"");
                        }
                    }
                }
            }

            // The reply comes back through onExecutResultData, whose class_info branch reads it.
            SearchAsyncTask async = new SearchAsyncTask(continueInitData,"");
            async.setOnExecutEndListener(this);
            async.execute("https://www.travelapp.example/mobile_interface/load_fairs.php");
            // The submit listener is set inside the try, so it exists only when the request extra
            // parsed.
            submitBtn = (Button) findViewById(R.id.btn_bottom_submit);
            submitBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Checks run in order: at least one passenger, then a contact, then a valid
                    // fare; the first failure shows a prompt and nothing else happens.
                    if(mListPassenger.size()==0){
                        new CommonDialog(FlightBook.this).showMessageDialog("Prompt", "this order must add one Passenger! Thanks!");
                    }else if(contactUser==ContactUser.NULL){
                        new CommonDialog(FlightBook.this).showMessageDialog("Prompt", "this order must add contact! Thanks!");
                    }else if((mReqeust.mTripType == FlightSearchRequest.TRIP_ONE_WAY && mStartFlightData.price_id == 0) ||
                            (mReturnFlightData != null && (mReturnFlightData.departureData.price_id == 0 || mReturnFlightData.returnData.price_id == 0) &&
                            mReturnFlightData != null && mReturnFlightData.fairs_id == 0)){
                        // Reached when a one-way price_id is 0, or when a round trip has fairs_id
                        // 0 together with a leg price_id of 0. A combined round fare with fairs_id
                        // above 0 passes this check even if the leg ids are 0.
                        CommonDialog dialog =new CommonDialog(FlightBook.this);
                        dialog.showMessageDialog("Prompt", "This Fare is Changed,Please ReSelect Flight.Thanks", new OnOkButtonListener() {
                            @Override
                            public void clickBtnCallBack() {
                                // OK of the fare-changed prompt starts a new search screen; this
                                // activity is not finished and stays behind it.
                                Intent intent = new Intent(FlightBook.this,FlightSearchActivity.class);
                                startActivity(intent);
                            }
                        });
                    }else{
                        data = new OrderData();
                        // Order id is "8" followed by the millisecond clock cast to int, reduced
                        // modulo 9999998 and offset by 80000001. Example: an int value of 12345678
                        // gives 2345680 + 80000001 = 82345681 and the id "882345681".
                        int min = 80000001;
                        long randomNum = System.currentTimeMillis();
                        int randomNumber = (int) randomNum % 9999998 + min;
                        data.orderId = "8"+randomNumber;
                        int flightId = 0;
                        if(mReqeust.mTripType == FlightSearchRequest.TRIP_ONE_WAY){
                            data.orderType = "Flight";
                            // The MMK total is used when the class currency contains MMK,
                            // otherwise the other-currency total; both come from the last
                            // fare-update reply.
                            if(mStartFlightData.class_currency.contains("MMK")){
                                data.orderPrice = totalPrice+"";
                                data.orderProductDesc = mListPassenger.size()+" person Flight ticket form travelapp app,total price :"+totalPrice+" "+mStartFlightData.class_currency;
                            }else{
                                data.orderPrice = totalOtherPrice+"";
                                data.orderProductDesc = mListPassenger.size()+" person Flight ticket form travelapp app,total price :"+ totalOtherPrice+" "+mStartFlightData.class_currency;
                            }
                            // The one-way price id becomes the invoice id.
                            flightId = mStartFlightData.price_id;
                            data.mFlight = mStartFlightData;
                        }else if(mReqeust.mTripType == FlightSearchRequest.TRIP_ROUND){
                            // Without a combined round fare, the outbound leg's price id becomes
                            // the invoice id and the return leg's goes to return_fairs_id;
                            // otherwise the combined fairs_id is the invoice id.
                            if(mReturnFlightData.fairs_id==0){
                                flightId = mReturnFlightData.departureData.price_id;
                                data.return_fairs_id = mReturnFlightData.returnData.price_id;
                            }else{
                                flightId = mReturnFlightData.fairs_id;
                            }
                            if(mReturnFlightData.fairs_id > 0){
                                if(mReturnFlightData.currency.contains("MMK")){
                                    data.orderPrice = totalPrice+"";
                                    data.orderProductDesc = mListPassenger.size()+" person Flight ticket form travelapp app,total price :"+totalPrice+" "+mReturnFlightData.currency;
                                }else{
                                    data.orderPrice = totalOtherPrice+"";
                                    data.orderProductDesc = mListPassenger.size()+" person Flight ticket form travelapp app,total price :"+totalOtherPrice+" "+mReturnFlightData.currency;
                                }
                            }else{
                                // Either leg in MMK prices the order in MMK (the outbound test
                                // uses contains, the return test equals); when neither leg is in
                                // MMK, totalOtherPrice is used and the description is labelled
                                // USD.
                                if(mReturnFlightData.departureData.class_currency.contains("MMK")){
                                    data.orderPrice = totalPrice+"";
                                    data.orderProductDesc = mListPassenger.size()+" person Flight ticket form travelapp app,total price :"+totalPrice+" "+mReturnFlightData.departureData.class_currency;
                                }else if(mReturnFlightData.returnData.class_currency.equals("MMK")){
                                    data.orderPrice = totalPrice+"";
                                    data.orderProductDesc = mListPassenger.size()+" person Flight ticket form travelapp app,total price :"+totalPrice+" "+mReturnFlightData.returnData.class_currency;
                                }else{
                                    data.orderPrice = totalOtherPrice+"";
                                    data.orderProductDesc = mListPassenger.size()+" person Flight ticket form travelapp app,total price :"+ totalOtherPrice+" "+"USD";
                                }
                            }
                            DemoApplication.getInstance().setStartFlightData(null);
                            data.orderType = "RoundFlight";
                            data.mRoundFlightData = mReturnFlightData;
                        }
                        // total_pay_price takes the MMK total in every case, whichever total went
                        // into orderPrice.
                        total_pay_price = totalPrice+"";
                        data.invoiceId = flightId;
                        data.orderUser = DemoApplication.getInstance().getLoginUser().getInnerName();
                        // The order also records the device MAC from CommonUtils, the passenger
                        // list and the search dates.
                        data.orderMac = CommonUtils.getMacAddress();
                        data.orderPersonList = mListPassenger;
                        SearchRequestData request = new SearchRequestData();
                        request.request_arriva_date = mReqeust.mReturnDate;
                        request.request_depart_date = mReqeust.mDepartDate;
                        data.request = request;
                        // getOrderParam and the order-reply handler both read this static order,
                        // so it has to be set before showPaymentDialog.
                        OrderData.defualtData = data;
                        showPaymentDialog(total_pay_price);
                    }
                }
            });
        }catch (JSONException e) {
                e.printStackTrace();
        }

        mTvTotalPrice= (TextView) findViewById(R.id.tv_total_price);

        mTvTotalOrderPrice = (TextView) findViewById(R.id.total_other_currency);

        LinearLayout mLlairlinedetailsLayout = (LinearLayout) findViewById(R.id.flight_book_layout);
        // The title bar is inserted as the first child of the page layout; its back action clears
        // the application's start flight before finishing.
        mCommBar = new CommonTitleBar(this);
        mCommBar.setTitleView(R.string.airline_details);
        mCommBar.setBackIconListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DemoApplication.getInstance().getStartFlightData() != null){
                    DemoApplication.getInstance().setStartFlightData(null);
                }
                finish();
            }
        });
        mLlairlinedetailsLayout.addView(mCommBar,0);

        horizontalListView = (HorizontalListView)findViewById(R.id.class_foreign_list_view);
        localhorizontalListView = (HorizontalListView)findViewById(R.id.class_local_list_view);

        localClassLayout = (LinearLayout)findViewById(R.id.local_class_layout);
        foreignClassLayout = (LinearLayout)findViewById(R.id.foreign_class_layout);

        localTitelLayout = (LinearLayout)findViewById(R.id.local_titel_layout);
        foreignTitelLayout = (LinearLayout)findViewById(R.id.foreign_titel_layout);

        foreignPassengerPriceLayout = (LinearLayout)findViewById(R.id.foreign_passenger_price_layout);
        localPassengerPriceLayout = (LinearLayout)findViewById(R.id.local_passenger_price_layout);

        // These two text views sit inside the per-passenger price rows that fare-update replies
        // show or hide.
        mLocalPassengerPriceView = (TextView) findViewById(R.id.tv_per_price);
        mForeignPassengerPriceView = (TextView) findViewById(R.id.tv_tax);
        // With class support off, both fare-class strips are hidden and no adapters or click
        // listeners are set up.
        if(ConfigEx.isSupportClass) {
            for (FlightClassType classType : mStartFlightData.classTypeList) {
                if (classType.isLocal == 1) {
                    mLocalClassList.add(classType);
                } else if (classType.isLocal == 0 || classType.isLocal == 2) {
                    mForeignClassList.add(classType);
                }
            }

            // FOREIGN searches show only the foreign class strip and any other type only the local
            // one; both per-passenger price rows start hidden until a fare-update reply reveals
            // them.
            if (mReqeust.mType.equals(FlightSearchRequest.FOREIGN)) {
                localClassLayout.setVisibility(View.GONE);
                localTitelLayout.setVisibility(View.GONE);
                foreignPassengerPriceLayout.setVisibility(View.GONE);
                localPassengerPriceLayout.setVisibility(View.GONE);
                foreignClassLayout.setVisibility(View.VISIBLE);
                foreignTitelLayout.setVisibility(View.VISIBLE);
            }else{
                localClassLayout.setVisibility(View.VISIBLE);
                localTitelLayout.setVisibility(View.VISIBLE);
                foreignClassLayout.setVisibility(View.GONE);
                foreignTitelLayout.setVisibility(View.GONE);
                localPassengerPriceLayout.setVisibility(View.GONE);
                foreignPassengerPriceLayout.setVisibility(View.GONE);
            }

            String foreignPrice;
            // Each adapter starts from the first class price of its list, falling back to the
            // flight's displayPrice when that list is empty.
            if(mForeignClassList.size() == 0){
                foreignPrice = mStartFlightData.displayPrice;
            }else {
                foreignPrice = mForeignClassList.get(0).classPrice + "";
            }

            // The adapters get the live passenger sublists and a trailing flag, 0 for foreign and
            // 1 for local, which the click handlers pass again to setPriceId.
            horizontalAdapter = new HorizontalListViewAdapter(this, mForeignClassList,foreignPrice,mForeignListPassenger,0);

            String localPrice;
            if(mLocalClassList.size() == 0){
                localPrice = mStartFlightData.displayPrice;
            }else{
                localPrice = mLocalClassList.get(0).classPrice+"";
            }

            localhorizontalAdapter = new LocalHorizontalListViewAdapter(this,mLocalClassList,localPrice,mLocalListPassenger,1);

            horizontalListView.setAdapter(horizontalAdapter);
            localhorizontalListView.setAdapter(localhorizontalAdapter);

            // The local strip uses this activity's onItemClick; the foreign strip gets its own
            // listener just below.
            localhorizontalListView.setOnItemClickListener(this);

            horizontalListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // A tap on the class already selected does nothing. Otherwise the adapter
                    // records the new price id and position, and only a FOREIGN search sets the
                    // flight price with a "$" prefix and redraws the flight view.
                    FlightClassType classType = mForeignClassList.get(arg2);
                    if (horizontalAdapter.getPriceId() != classType.priceId) {
                        horizontalAdapter.setPriceId(classType.priceId, 0);
                        horizontalAdapter.setPosition(arg2);
                        if (mReqeust.mType.equals(FlightSearchRequest.FOREIGN)) {
                            mStartFlightData.price = "$" + mForeignClassList.get(arg2).classPrice;
                            addFlightView(mListPassenger.size());
                        }
                    }
                }
            });
        }else {
            localClassLayout.setVisibility(View.GONE);
            localTitelLayout.setVisibility(View.GONE);
            foreignClassLayout.setVisibility(View.GONE);
            foreignTitelLayout.setVisibility(View.GONE);
        }
        // Order matters: addPassengerView assigns mLlPassengers, which addPassenger and
        // setPassengerList later write to.
        addFlightView(0);
        addPassengerView();
        addContactView();
    }

    /**
     * Rebuilds the flight summary. If the container already has children, it clears them and calls
     * itself once; that second call sees an empty container and inflates the one-way or round
     * view. passengerSize is only passed along to that call.
     */
    public void addFlightView(int passengerSize) {
        mLlFlights = (LinearLayout) findViewById(R.id.ll_airlines);
        if (mLlFlights.getChildCount() == 0) {
            if (mReqeust.mTripType == FlightSearchRequest.TRIP_ONE_WAY) {
                View view = FlightData.getView(this, mStartFlightData,  mReqeust.mDepartCode, mReqeust.mArrivalCode);
                mLlFlights.addView(view);
            } else if (mReqeust.mTripType == FlightSearchRequest.TRIP_ROUND) {
                View view = RoundFlightData.getView(this, mReqeust, mReturnFlightData, mReturnFlightData.departureData, mReturnFlightData.returnData);
                mLlFlights.addView(view);
            }
        } else {
            mLlFlights.removeAllViews();
            addFlightView(passengerSize);
        }
    }

    /**
     * Shows either the filled contact card or the add-contact row, chosen by comparing contactUser
     * with the ContactUser.NULL sentinel; called again after each contact change from the editor
     * or from a fare-load reply.
     */
    public void addContactView() {
        mContactInfoLayout = (LinearLayout) findViewById(R.id.contact_info_layout);
        mAddContactLayout = (LinearLayout) findViewById(R.id.add_order_contact_layout);
        if (ContactUser.NULL != contactUser) {
            mContactInfoLayout.setVisibility(View.VISIBLE);
            mAddContactLayout.setVisibility(View.GONE);
            setDataByContactUser();
        } else {
            mContactInfoLayout.setVisibility(View.GONE);
            mAddContactLayout.setVisibility(View.VISIBLE);
             TextView addContactTextView  = (TextView) findViewById(R.id.add_contact_textview);
            addContactTextView.setClickable(true);
            Log.d("FlightOrderActivity","" + addContactTextView.getText());
            // 添加联系人
            mAddContactLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guests get a prompt whose OK button is this activity's clickBtnCallBack,
                    // which opens login with request code RESULT_FIRST_USER + 3.
                    if(DemoApplication.getInstance().isLogin()) {
                        Intent intent = new Intent();
                        intent.setClass(FlightBook.this, ContactEditorActivity.class);
                        startActivityForResult(intent, REQ_CONTACT_INFO);
                    }else {
                        CommonDialog dialog = new CommonDialog(FlightBook.this);
                        dialog.showMessageDialog("Prompt", "Please login, then view the order information!",FlightBook.this);
                    }
                }
            });
        }
    }
    // 添加每行乘客信息
    private void addPassenger(final Passenger passenger) {
        // Appends to both lists and adds one row to mLlPassengers, so the row index matches the
        // index in mListPassenger. The remove icon captures this passenger object for
        // removePassenger.
        mListPassenger.add(passenger);
        mPassengerIdList.add(passenger.mId);
        LinearLayout ll = (LinearLayout) getLayoutInflater().
                inflate(R.layout.item_remove_container, null);
        ImageView ivRemove = (ImageView) ll.findViewById(R.id.imageView_remove);
        ivRemove.setClickable(true);
        ivRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                removePassenger(passenger);
            }
        });

        // The passenger item view is appended after the container's existing children at full
        // width.
        ll.addView(Passenger.getItemView(this, getLayoutInflater(),null, passenger),
                ll.getChildCount(),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        mLlPassengers.addView(ll);
    }
    // 整个乘客列表
    public void setPassengerList(List<Passenger> passengerList) {
        // Rebuilds everything from the given list: clears the passenger list, the rows and both
        // nationality lists, then re-adds each passenger.
        mListPassenger.clear();
        LinearLayout ll = (LinearLayout) getLayoutInflater().
                inflate(R.layout.item_remove_container, null);
        ll.removeAllViews();
        mLlPassengers.removeAllViews();
        mForeignListPassenger.clear();
        mLocalListPassenger.clear();
        for (Passenger passenger : passengerList) {
            addPassenger(passenger);
        }
        // An empty selection skips the price label and the fare request, leaving the last shown
        // totals in place.
        if(mListPassenger.size() > 0) {
            // The currency label is the part after the first "/" of the default currency name,
            // e.g. "A/B" gives "B"; a name without "/" throws ArrayIndexOutOfBoundsException here.
            String currency = DemoApplication.defualtCurrency.currency_name.split("/")[1];
            mTvTotalPrice.setText(currency+ " "+ totalPrice);
            if(passengerList.size()>0){
                for (int i=0;i<passengerList.size();i++){
                    Passenger pass = passengerList.get(i);
                    // Nationality is matched exactly and case-sensitively, so any other value,
                    // including a different spelling or case, counts as foreign.
                    if(pass.mNationality.equals("Myanmar")){
                        mLocalListPassenger.add(pass);
                    }else if(!pass.mNationality.equals("Myanmar")){
                        mForeignListPassenger.add(pass);
                    }
                }
            }
            // The reply to this request sets the totals shown below the passengers.
            onloadPassengerinNetWork();
        }
    }

    /**
     * Posts the current passengers as a JSON array, with the route ids, to the fare-update
     * endpoint; the reply carries local_passenger_count_text and is handled in that branch of
     * onExecutResultData.
     */
    public void onloadPassengerinNetWork(){
        HashMap<String,String> param = new HashMap<String, String>();
        JSONArray array = new JSONArray();
        for(Passenger passenger : mListPassenger){
           JSONObject json = Passenger.toJSON(passenger);
            array.put(json);
        }
        param.put("passenger_list",array.toString());
        // One-way sends route_id for the flight, plus return_route_id for a transfer's second
        // segment. Round sends the combined search_fairs_id and both dates, then per leg a route
        // id, with a transfer stop id when that leg has a stop.
        if(mReqeust.mTripType == FlightSearchRequest.TRIP_ONE_WAY){
            param.put("flight_type", "Flight");
            param.put("departure_date", mReqeust.mDepartDate);
            param.put("route_id", mStartFlightData.flightId + "");
            param.put("request_type", mReqeust.mType);
            if (mStartFlightData.stopFlightData != null) {
                param.put("flight_type_departure_route", "Transfer");
                param.put("return_route_id", mStartFlightData.stopFlightData.flightId + "");
            }
        }else {
            param.put("flight_type","Round");
            param.put("request_type", mReqeust.mType);
            param.put("search_fairs_id",mReturnFlightData.fairs_id+"");
            param.put("departure_date", mReqeust.mDepartDate);
            param.put("arrival_date",mReqeust.mReturnDate);

            if (mReturnFlightData.departureData != null) {
                if (mReturnFlightData.departureData.stopFlightData != null) {
                    param.put("flight_type_departure_route", "Transfer");
                    param.put("departure_route_id", mReturnFlightData.departureData.flightId + "");
                    param.put("departure_transfer_stop_route_id", mReturnFlightData.departureData.stopFlightData.flightId + "");
                } else {
                    param.put("flight_type_departure_route", "Flight");
                    param.put("departure_route_id", mReturnFlightData.departureData.flightId + "");
                }
            }
            if (mReturnFlightData.returnData != null) {
                if (mReturnFlightData.returnData.stopFlightData != null) {
                    param.put("flight_type_return_route", "Transfer");
                    param.put("return_round_route_id", mReturnFlightData.returnData.flightId + "");
                    param.put("return_transfer_stop_route_id", mReturnFlightData.returnData.stopFlightData.flightId + "");
                } else {
                    param.put("flight_type_return_route", "Flight");
                    param.put("return_round_route_id", mReturnFlightData.returnData.flightId + "");
                }
            }
        }
        // A new progress dialog replaces the field, and the reply dismisses only the one the field
        // holds at that time.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Notice");
        progressDialog.setMessage("Loding...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        SearchAsyncTask search = new SearchAsyncTask(param,"");
        search.setOnExecutEndListener(this);
        search.execute("https://www.travelapp.example/mobile_interface/update_order_fairs.php");
    }

    /**
     * index is read before removal so the matching row can be dropped; this depends on rows and
     * mListPassenger staying in step. The fare request is re-sent even when no passengers remain,
     * with an empty passenger_list.
     */
    public void removePassenger(Passenger passenger) {
        int index = mListPassenger.indexOf(passenger);
        mListPassenger.remove(passenger);
        mLlPassengers.removeViewAt(index);
        if(this.mForeignListPassenger.contains(passenger)){
            this.mForeignListPassenger.remove(passenger);
        }
        if(this.mLocalListPassenger.contains(passenger)){
            this.mLocalListPassenger.remove(passenger);
        }
        onloadPassengerinNetWork();
    }

    // 利用联系人的数据替换联系布局的文本
    private void setDataByContactUser() {
        // Fills the contact card. Email and address rows are hidden when the value is empty or the
        // literal string "null". Tapping the card reopens the editor with the current contact as
        // JSON under contactIndex.
        TextView contactNameView = (TextView) mContactInfoLayout.findViewById(R.id.contact_info_name);
        contactNameView.setText(contactUser.mFirstName);
        TextView contactEmailView = (TextView) mContactInfoLayout.findViewById(R.id.contact_info_email);
        if(!contactUser.mEmail.equals("") && !contactUser.mEmail.equals("null")) {
            contactEmailView.setText(contactUser.mEmail);
        }else{
            contactEmailView.setVisibility(View.GONE);
        }
        TextView contactPhoneNumberView = (TextView) mContactInfoLayout.findViewById(R.id.contact_info_phonenumber);
        contactPhoneNumberView.setText(contactUser.contCountryName+" "+contactUser.contCountryCode+" "+contactUser.mPhoneNumber);
        TextView contactAddressView = (TextView) mContactInfoLayout.findViewById(R.id.contact_info_address);
        if(!contactUser.mAddress.equals("") && !contactUser.mAddress.equals("null")) {
            contactAddressView.setText(contactUser.mAddress);
        }else {
            contactAddressView.setVisibility(View.GONE);
        }
        mContactInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(FlightBook.this, ContactEditorActivity.class);
                //toJSON contactIndex
                intent.putExtra("contactIndex", ContactUser.toJSON(contactUser).toString());
                startActivityForResult(intent, REQ_CONTACT_INFO);
            }
        });
        mContactInfoLayout.invalidate();
    }

    // 添加乘客
    public void addPassengerView() {
        // Wires the add-passenger link. Logged-in users go to the picker when they have saved
        // passengers or searched for more than one traveller, otherwise straight to the editor for
        // a single passenger.
        mTvAddPassengers = (TextView) findViewById(R.id.tv_addPassenger);
        mTvAddPassengers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DemoApplication.getInstance().isLogin()) {
                    if (mUserPassenger.size() > 0 ||
                            mReqeust.mPassengerNumber > 1) {
                        Intent intent = new Intent(FlightBook.this, PassengerListActivity.class);
                        // Current ids go as a JSON array string in passengerIds.
                        intent.putExtra("passengerIds", new JSONArray(mPassengerIdList).toString());
                        startActivityForResult(intent, REQ_SELECT_PASSENGER);
                    } else {
                        Intent intent = new Intent(FlightBook.this, PassengerEditorActivity.class);
                        startActivityForResult(intent, REQ_SELECT_PASSENGER);
                    }
                }else {
                    // Guests go to login carrying the original request and any roundData, with
                    // request code RESULT_FIRST_USER + 3, so onActivityResult reloads fares on
                    // return.
                    Intent intent = new Intent(FlightBook.this,LoginActivity.class);
                    intent.putExtra("request",getIntent().getStringExtra("request"));
                    String roundData = getIntent().getStringExtra("roundData");
                    if(roundData != null){
                        intent.putExtra("roundData",roundData);
                    }
                    LoginActivity.startActivitysforResult(FlightBook.this, FlightBook.this, intent, FlightBook.class, Activity.RESULT_FIRST_USER + 3);
                }
            }
        });
        // mLlPassengers is fetched here, before any activity result can arrive.
        mLlPassengers = (LinearLayout) findViewById(R.id.ll_guests);
    }

    /**
     * Sets FlightSearchResult.isLoadComplate to true whenever finish is called, including from the
     * title bar's back action.
     */
    @Override
    public void finish() {
        super.finish();
        FlightSearchResult.isLoadComplate = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each entry of passenger_ids is a passenger's JSON text; a parse error on any entry skips
        // setPassengerList for the whole batch.
        if (REQ_SELECT_PASSENGER == requestCode) {
            if (null != data) {
                ArrayList<String> ids = data.getStringArrayListExtra("passenger_ids");
                try {
                    List<Passenger> passengerList = new ArrayList<Passenger>();
                    for (String id : ids) {
                        Passenger passenger = Passenger.fromJSON(new JSONObject(id));
                        passengerList.add(passenger);
                    }
                    setPassengerList(passengerList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (REQ_CONTACT_INFO == requestCode) {
            // The contact comes back as JSON under contactIndex; a null data intent leaves the
            // current contact unchanged.
            if (null != data) {
                try {
                    contactUser = ContactUser.fromJSON(new JSONObject(data.getStringExtra("contactIndex")));
                    addContactView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(Activity.RESULT_FIRST_USER + 3 == requestCode){
                // After login, fares are reloaded with the new user_id; this branch runs whatever
                // the resultCode or data are.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Notice");
                progressDialog.setMessage("Loding...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                HashMap<String,String> continueInitData = new HashMap<String, String>();
                if(DemoApplication.getInstance().isLogin()) {
                    continueInitData.put("user_id",DemoApplication.getInstance().getLoginUser().getId());
                }else{
                    continueInitData.put("user_id","");
                }
                if(mReqeust.mTripType == FlightSearchRequest.TRIP_ONE_WAY){
                    // The one-way flight is read again from the application object.
                    mStartFlightData = DemoApplication.getInstance().getStartFlightData();
                    continueInitData.put("trip_type","OneWay");
                    continueInitData.put("departure_id",mStartFlightData.price_id+"");
                }else {
                    continueInitData.put("departure_date", mReqeust.mDepartDate);
                    continueInitData.put("trip_type","Round");
                    // The round branch sends only the two leg flight ids, without the stop ids
                    // that onCreate adds for transfer legs.
                    continueInitData.put("departure_id",mReturnFlightData.departureData.flightId+"");
                    continueInitData.put("arrival_id",mReturnFlightData.returnData.flightId+"");
                }

                SearchAsyncTask async = new SearchAsyncTask(continueInitData,"");
                async.setOnExecutEndListener(this);
                async.execute("https://www.travelapp.example/mobile_interface/load_fairs.php");
        }
    }

    /**
     * Builds the payment request from OrderData.defualtData, so it must run after the submit
     * handler has set it; it also stores contactUser into that order as mOrderContact.
     */
    public HashMap<String,String> getOrderParam(){
        HashMap<String,String> map= new HashMap<String, String>();
        // orderType, orderPrice, display_price, orderPayMethod, invoiceId and orderMac come from
        // the shared order; order_pay_status is always sent as "0".
        map.put("order_type",OrderData.defualtData.orderType);
        map.put("order_user",DemoApplication.getInstance().getLoginUser().getId());
        map.put("order_price",OrderData.defualtData.orderPrice);
        map.put("order_other_price",OrderData.defualtData.display_price);
        map.put("order_price_currency",DemoApplication.defualtCurrency.id+"");
        map.put("order_pay_method",OrderData.defualtData.orderPayMethod+"");
        map.put("order_pay_status", "0");
        map.put("order_invoice_id",OrderData.defualtData.invoiceId+"");
        // return_fairs_id is sent only when positive, which the submit handler sets only for round
        // trips without a combined fare.
        if(OrderData.defualtData.return_fairs_id>0) {
            map.put("return_fairs_id", OrderData.defualtData.return_fairs_id + "");
        }
        OrderData.defualtData.mOrderContact = contactUser;
        map.put("order_user_mac",OrderData.defualtData.orderMac);
        map.put("order_contact", contactUser.contactIndex);
        if(OrderData.defualtData.orderType.equals("Flight") || OrderData.defualtData.orderType.endsWith("RoundFlight") ){
            map.put("order_class_type", contactUser.contactIndex);
        }else {
            map.put("order_class_type", contactUser.contactIndex);
        }
        // The device id from TelephonyManager goes into target; on Android this call needs the
        // phone-state permission.
        TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        map.put("target", "Travelapp/" + manager.getDeviceId());
        // The search request, the per-passenger fares from the last fare reply and every passenger
        // as JSON are attached.
        map.put("request_search_object", FlightSearchRequest.toJSON(mReqeust).toString());
        map.put("foreign_passenger_faris",order_foreign_passenger_price);
        map.put("local_passenger_fairs",order_local_passenger_price);
        try {
            JSONArray jsonArray = new JSONArray();
            for(Passenger passenger : mListPassenger){
                jsonArray.put(Passenger.toJSON(passenger));
            }
            map.put("order_passenger",jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public void initConditionsView(String baggage,String refund,String change,String noshow){

    }

    /**
     * Single handler for every SearchAsyncTask reply, moved to the UI thread. It dismisses the
     * progress dialog, then picks a branch by key: class_info for a fare load,
     * local_passenger_count_text for a fare update, anything else as the order reply. A null
     * result only dismisses the dialog; JSON errors are printed and the rest of that branch is
     * skipped.
     */
    @Override
    public void onExecutResultData(final Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                    if(obj != null) {
                        JSONObject objectJSON = (JSONObject) obj;
                        if (objectJSON != null) {
                            if(objectJSON.has("class_info")){
                                JSONObject json = objectJSON.getJSONObject("class_info");
                                    if(json.has("status")){
                                         String status = json.getString("status");
                                    // A status containing "changed" stores the new combined round
                                    // fare id, currency and price; the flight view is redrawn only
                                    // while no passengers are chosen.
                                    if(status.contains("changed")) {
                                        mReturnFlightData.fairs_id = json.getInt("fairs_id");
                                        mReturnFlightData.currency = json.getString("currency");
                                        mReturnFlightData.displayPrice = json.getString("price");
                                        if(mListPassenger.size()==0){
                                            addFlightView(0);
                                        }
                                    }else if(status.contains("oneway")){

                                    }
                                }
                                // The last contact, when present, is shown straight away.
                                if(objectJSON.has("last_contact_info")){
                                    contactUser = ContactUser.fromJSON(objectJSON.getJSONObject("last_contact_info"));
                                    addContactView();
                                }
                                if(objectJSON.has("passenger_list")){
                                    // Saved passengers are appended to mUserPassenger without
                                    // clearing it first.
                                    JSONArray array = objectJSON.getJSONArray("passenger_list");
                                    for(int i = 0; i<array.length(); i++){
                                        Passenger passenger = Passenger.fromJSON(array.getJSONObject(i));
                                        mUserPassenger.add(passenger);
                                    }
                                }
                                // This runs for every class_info reply, even with no passengers,
                                // so totals and fare ids are refreshed right after each fare load.
                                onloadPassengerinNetWork();
                            }else if(objectJSON.has("local_passenger_count_text")) {
                                String local_passenger_count_text = objectJSON.getString("local_passenger_count_text");
                                String foreign_passenger_count_text = objectJSON.getString("foreign_passenger_count_text");
                                // getInt throws when a total is missing, which skips the rest of
                                // this branch, including the fare-id checks.
                                int mmk_total_result = objectJSON.getInt("mmk_total_result");
                                int usd_total_fairs_result = objectJSON.getInt("usd_total_fairs_result");

                                // A count text starting with "0" hides its row; text starting with
                                // any other character shows the row with the text unchanged.
                                // substring(0, 1) throws on an empty text.
                                if (local_passenger_count_text.substring(0, 1).equals("0")) {
                                    localPassengerPriceLayout.setVisibility(View.GONE);
                                } else {
                                    localPassengerPriceLayout.setVisibility(View.VISIBLE);
                                    mLocalPassengerPriceView.setText(local_passenger_count_text);
                                }
                                if (foreign_passenger_count_text.substring(0, 1).equals("0")) {
                                    foreignPassengerPriceLayout.setVisibility(View.GONE);
                                } else {
                                    foreignPassengerPriceLayout.setVisibility(View.VISIBLE);
                                    mForeignPassengerPriceView.setText(foreign_passenger_count_text);
                                }

                                // These totals feed the submit handler's orderPrice, description
                                // and total_pay_price.
                                totalPrice = mmk_total_result;
                                totalOtherPrice = usd_total_fairs_result;

                                // Per-passenger fares kept for getOrderParam.
                                order_local_passenger_price = objectJSON.getString("local_usd_fairs");
                                order_foreign_passenger_price = objectJSON.getString("usd_fairs_result");

                                mTvTotalPrice.setText("MMK " + mmk_total_result);
                                mTvTotalOrderPrice.setText("USD " + usd_total_fairs_result);

                                // Round replies carry either a combined fairs_id or separate
                                // departure and return fare ids. A 0 in any of them means the fare
                                // has changed: a prompt offers a new search, and the same 0 later
                                // blocks submit.
                                if(mReqeust.mTripType == FlightSearchRequest.TRIP_ROUND){
                                    if(objectJSON.has("fairs_id")){
                                        int fairs_id = objectJSON.getInt("fairs_id");
                                        mReturnFlightData.fairs_id = fairs_id;
                                        if(fairs_id == 0){
                                            CommonDialog dialog =new CommonDialog(FlightBook.this);
                                            dialog.showMessageDialog("Prompt", "This Fare is Changed,Please ReSelect Flight.Thanks", new OnOkButtonListener() {
                                                @Override
                                                public void clickBtnCallBack() {
                                                    Intent intent = new Intent(FlightBook.this,FlightSearchActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    }else {
                                        // Without fairs_id the reply must carry both
                                        // departure_fairs_id and return_fairs_id, which replace
                                        // the leg price ids.
                                        int departure_price_id = objectJSON.getInt("departure_fairs_id");
                                        int return_price_id = objectJSON.getInt("return_fairs_id");
                                        mReturnFlightData.departureData.price_id = departure_price_id;
                                        mReturnFlightData.returnData.price_id = return_price_id;
                                        if(departure_price_id == 0 || return_price_id == 0){
                                            CommonDialog dialog =new CommonDialog(FlightBook.this);
                                            dialog.showMessageDialog("Prompt", "This Fare is Changed,Please ReSelect Flight.Thanks", new OnOkButtonListener() {
                                                @Override
                                                public void clickBtnCallBack() {
                                                    Intent intent = new Intent(FlightBook.this,FlightSearchActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    }
                                }else{
                                    // One-way replies must carry fairs_id; it replaces
                                    // mStartFlightData.price_id.
                                    int fairs_id = objectJSON.getInt("fairs_id");
                                    mStartFlightData.price_id = fairs_id;
                                    if(mStartFlightData.price_id == 0){
                                        CommonDialog dialog =new CommonDialog(FlightBook.this);
                                        dialog.showMessageDialog("Prompt", "This Fare is Changed,Please ReSelect Flight.Thanks", new OnOkButtonListener() {
                                            @Override
                                            public void clickBtnCallBack() {
                                                Intent intent = new Intent(FlightBook.this,FlightSearchActivity.class);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }
                                // The reply also sets the application-wide default currency id,
                                // which getOrderParam sends as order_price_currency.
                                DemoApplication.defualtCurrency.id = objectJSON.getInt("currency");
                            }else {
                                // Order reply: order_state is only logged, the server's
                                // orderNumber is stored into the shared order, and PaymentActivity
                                // opens with total_pay_price.
                                String sql = objectJSON.getString("order_state");
                                Log.d("Travelapp", sql);
                                // order_object is JSON text nested as a string and is parsed a
                                // second time.
                                OrderData order = OrderData.formJson(new JSONObject(objectJSON.getString("order_object")));
                                OrderData.defualtData.orderNumber = order.orderNumber;
                                Intent intent = new Intent(FlightBook.this,PaymentActivity.class);
                                intent.putExtra("total_pay_price",total_pay_price);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Click handler for the local fare-class strip. A tap on the selected class is ignored;
     * otherwise the adapter records the class with flag 1, and only a LOCAL search sets the flight
     * price with a "$" prefix and redraws the flight view.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {
        FlightClassType classType = mLocalClassList.get(arg2);
        boolean isLocal;
        if (mReqeust.mType.equals(FlightSearchRequest.LOCAL)) {
            isLocal = true;
        } else {
            isLocal = false;
        }
        if (localhorizontalAdapter.getPriceId() != classType.priceId) {
            localhorizontalAdapter.setPriceId(classType.priceId, 1);
            localhorizontalAdapter.setPosition(arg2);
            if (isLocal) {
                mStartFlightData.price = "$" + mLocalClassList.get(arg2).classPrice;
                addFlightView(mListPassenger.size());
            }
        }
    }

    /**
     * MMK and other-currency totals from the last fare-update reply; both are 0 until one arrives.
     */
    private int totalPrice;
    private float totalOtherPrice;

    /**
     * Computes one-way totals locally and writes the per-passenger rows; the result is "mmk,usd,"
     * with a trailing comma and no currency. Foreign passengers are converted to USD by dividing
     * by the class currency rate. Local passengers keep the price when the class currency is the
     * default one, else are converted through that rate into the default currency.
     */
    public String setOneWayTotalPrice(float selectFlightClassCurrencyPrice,float total_usd_price, float total_mmk_price) {
        if(mForeignListPassenger.size() > 0){
            if(mReqeust.mType.equals(FlightSearchRequest.FOREIGN)) {
                mForeignPassengerPriceView.setText(mForeignListPassenger.size() + " * " + mStartFlightData.class_currency + " " + mStartFlightData.displayPrice);

                String paice = mStartFlightData.displayPrice;
                Log.d("TAG", paice);
                if(mStartFlightData.displayPrice.indexOf(".") > -1){
                    // A price containing a dot is parsed as float, otherwise as int; either way
                    // dividing by the float rate gives a float. Example: 2 foreign passengers at
                    // "120" with rate 1.5 give 2 * 120 / 1.5 = 160.
                    total_usd_price = mForeignListPassenger.size() * Float.parseFloat(mStartFlightData.displayPrice) / selectFlightClassCurrencyPrice;
                }else {
                    total_usd_price = mForeignListPassenger.size() * Integer.parseInt(mStartFlightData.displayPrice) / selectFlightClassCurrencyPrice;
                }
            }else {
                // For searches that are not FOREIGN, the foreign price comes from
                // mStartOtherFlightData and the rate is looked up from its class currency,
                // replacing the parameter.
                selectFlightClassCurrencyPrice = CommonUtils.getCurrencyPrice(mStartOtherFlightData.class_currency);
                mForeignPassengerPriceView.setText(mForeignListPassenger.size() + " * " + mStartOtherFlightData.class_currency + " " + mStartOtherFlightData.displayPrice);

                String paice = mStartOtherFlightData.displayPrice;
                Log.d("TAG", paice);
              if(mStartOtherFlightData.displayPrice.indexOf(".") > -1){
                total_usd_price = mForeignListPassenger.size() * Float.parseFloat(mStartOtherFlightData.displayPrice) / selectFlightClassCurrencyPrice;
              }else {
                total_usd_price = mForeignListPassenger.size() * Integer.parseInt(mStartOtherFlightData.displayPrice) / selectFlightClassCurrencyPrice;
              }
            }
        }
        if(mLocalListPassenger.size() > 0){
            // Local passengers are priced as is only when the class currency equals
            // ConfigEx.defaultCurrency; otherwise the price is converted.
            if(mStartFlightData.class_currency.equals(ConfigEx.defaultCurrency)){
                if(mReqeust.mType.equals(FlightSearchRequest.LOCAL)) {
                    mLocalPassengerPriceView.setText(mLocalListPassenger.size() + " * " + mStartFlightData.class_currency + " " + mStartFlightData.displayPrice);
                    if(mStartFlightData.displayPrice.indexOf(".") > -1){
                        total_mmk_price = mLocalListPassenger.size() * Float.parseFloat(mStartFlightData.displayPrice);
                    }else {
                        total_mmk_price = mLocalListPassenger.size() * Integer.parseInt(mStartFlightData.displayPrice);
                    }
                }else {
                    mLocalPassengerPriceView.setText(mLocalListPassenger.size() + " * " + mStartOtherFlightData.class_currency + " " + mStartOtherFlightData.displayPrice);
                    if(mStartOtherFlightData.displayPrice.indexOf(".") > -1){
                        total_mmk_price = mLocalListPassenger.size() * Float.parseFloat(mStartOtherFlightData.displayPrice);
                    }else {
                        total_mmk_price = mLocalListPassenger.size() * Integer.parseInt(mStartOtherFlightData.displayPrice);
                    }
                }
            }else {
                if (mReqeust.mType.equals(FlightSearchRequest.LOCAL)) {
                    if(mStartFlightData.displayPrice.indexOf(".") > -1){
                        // Conversion into the default currency is price / class rate * default
                        // rate. Example: 3 passengers at "100" with class rate 1 and default rate
                        // 1500 give 3 * 100 / 1 * 1500 = 450000.
                        total_mmk_price = mLocalListPassenger.size() * Float.parseFloat(mStartFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice;
                        mLocalPassengerPriceView.setText(mLocalListPassenger.size() + " * " + ConfigEx.defaultCurrency + " " + Float.parseFloat(mStartFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice);
                    }else {
                        total_mmk_price = mLocalListPassenger.size() * Integer.parseInt(mStartFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice;
                        mLocalPassengerPriceView.setText(mLocalListPassenger.size() + " * " + ConfigEx.defaultCurrency + " " + Integer.parseInt(mStartFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice);
                    }
                } else {
                    // For searches that are not LOCAL, the local price and its rate come from
                    // mStartOtherFlightData.
                    selectFlightClassCurrencyPrice = CommonUtils.getCurrencyPrice(mStartOtherFlightData.class_currency);
                   if(mStartOtherFlightData.displayPrice.indexOf(".") > -1){
                       total_mmk_price = mLocalListPassenger.size() * Float.parseFloat(mStartOtherFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice;
                       mLocalPassengerPriceView.setText(mLocalListPassenger.size() + " * " + ConfigEx.defaultCurrency + " " + Float.parseFloat(mStartOtherFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice);
                    }else {
                       total_mmk_price = mLocalListPassenger.size() * Integer.parseInt(mStartOtherFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice;
                       mLocalPassengerPriceView.setText(mLocalListPassenger.size() + " * " + ConfigEx.defaultCurrency + " " + Integer.parseInt(mStartOtherFlightData.displayPrice) / selectFlightClassCurrencyPrice * ConfigEx.defaultCurrencyPrice);
                    }
                }
            }
        }
        // Totals stay at the passed-in values for a group with no passengers.
        return total_mmk_price+","+total_usd_price+",";
    }

    /**
     * Computes round totals. With a combined fare (fairs_id above 0) each group pays that fare's
     * displayPrice per person; otherwise the two leg prices are summed after conversion. LOCAL
     * searches price locals from mReturnFlightData and foreigners from mReturnOtherFlightData;
     * other searches swap them. The result is "mmk,usd,currency", and the passed-in totals stay
     * unchanged for a group with no passengers.
     */
    public String setRoundTotalPrice(float total_mmk_price,float total_usd_price,String currency){
        float roundPrice = 0;
        float other_roundPrice = 0;
        String roundCurrency = "";
        String other_roundCurrency = "";
        if(mReqeust.mType.equals(FlightSearchRequest.LOCAL)){
            if(mReturnFlightData.fairs_id > 0){
                if(mLocalListPassenger.size() > 0){
                    roundPrice = Float.parseFloat(mReturnFlightData.displayPrice);
                    roundCurrency = mReturnFlightData.currency;
                    total_mmk_price = roundPrice*mLocalListPassenger.size();
                }
                if(mForeignListPassenger.size() > 0){
                    other_roundPrice = Float.parseFloat(mReturnOtherFlightData.displayPrice);
                    other_roundCurrency = mReturnOtherFlightData.currency;
                    total_usd_price = other_roundPrice*mForeignListPassenger.size();
                }
            }else {
                if(mLocalListPassenger.size() > 0){
                    // Same-currency legs in the default currency are added directly; otherwise
                    // each leg not in the default currency is divided by its own rate and
                    // multiplied by the default rate. Example: legs of 50 and 60 at rate 1 with
                    // default rate 1500 give (50 + 60) * 1500 = 165000 per person.
                    if(mReturnFlightData.departureData.class_currency.equals(mReturnFlightData.returnData.class_currency)){
                        if(mReturnFlightData.departureData.class_currency.equals(ConfigEx.defaultCurrency)){
                            float departurePrice = Float.parseFloat(mReturnFlightData.departureData.displayPrice);
                            float arrivalPrice = Float.parseFloat(mReturnFlightData.returnData.displayPrice);
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = mReturnFlightData.departureData.class_currency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }else {
                            float currency_price = CommonUtils.getCurrencyPrice(mReturnFlightData.departureData.class_currency);
                            float departurePrice = Float.parseFloat( mReturnFlightData.departureData.displayPrice) /currency_price * ConfigEx.defaultCurrencyPrice;
                            float arrivalPrice = Float.parseFloat(mReturnFlightData.returnData.displayPrice) / currency_price * ConfigEx.defaultCurrencyPrice;
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = ConfigEx.defaultCurrency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }
                    }else {
                        if(mReturnFlightData.departureData.class_currency.equals(ConfigEx.defaultCurrency)){
                            float arrival_currency_price = CommonUtils.getCurrencyPrice(mReturnFlightData.returnData.class_currency);
                            float departurePrice = Float.parseFloat(mReturnFlightData.departureData.displayPrice);
                            float arrivalPrice = Float.parseFloat(mReturnFlightData.returnData.displayPrice) /arrival_currency_price * ConfigEx.defaultCurrencyPrice;
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = ConfigEx.defaultCurrency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }else if(mReturnFlightData.returnData.class_currency.equals(ConfigEx.defaultCurrency)){
                            float departure_currency_price = CommonUtils.getCurrencyPrice(mReturnFlightData.departureData.class_currency);
                            float departurePrice = Float.parseFloat(mReturnFlightData.departureData.displayPrice) /departure_currency_price * ConfigEx.defaultCurrencyPrice;
                            float arrivalPrice = Float.parseFloat(mReturnFlightData.returnData.displayPrice);
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = ConfigEx.defaultCurrency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }else {
                            float departure_currency_price = CommonUtils.getCurrencyPrice(mReturnFlightData.departureData.class_currency);
                            float arrival_currency_price = CommonUtils.getCurrencyPrice(mReturnFlightData.returnData.class_currency);
                            float departurePrice = Float.parseFloat(mReturnFlightData.departureData.displayPrice) /departure_currency_price * ConfigEx.defaultCurrencyPrice;
                            float arrivalPrice = Float.parseFloat(mReturnFlightData.returnData.displayPrice) /arrival_currency_price * ConfigEx.defaultCurrencyPrice;
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = ConfigEx.defaultCurrency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }
                    }
                }
                if(mForeignListPassenger.size() > 0){
                    // Foreign passengers: same-currency legs are summed in that currency; mixed
                    // currencies are each divided by their own rate and labelled USD. Example: 100
                    // at rate 1 plus 3000 at rate 1500 give 100 + 2 = 102 per person.
                    if(mReturnOtherFlightData.departureData.class_currency.equals(mReturnOtherFlightData.returnData.class_currency)){
                        float departurePrice = Float.parseFloat(mReturnOtherFlightData.departureData.displayPrice);
                        float arrivalPrice = Float.parseFloat(mReturnOtherFlightData.returnData.displayPrice);
                        other_roundPrice = departurePrice+arrivalPrice;
                        other_roundCurrency = mReturnOtherFlightData.departureData.class_currency;
                        total_usd_price = other_roundPrice*mForeignListPassenger.size();
                    }else {
                        float arrival_currency_price = CommonUtils.getCurrencyPrice(mReturnOtherFlightData.returnData.class_currency);
                        float departure_currency_price = CommonUtils.getCurrencyPrice(mReturnOtherFlightData.departureData.class_currency);
                        float departurePrice = Float.parseFloat(mReturnOtherFlightData.departureData.displayPrice)/departure_currency_price ;
                        float arrivalPrice = Float.parseFloat(mReturnOtherFlightData.returnData.displayPrice) /arrival_currency_price ;
                        other_roundPrice = departurePrice+arrivalPrice;
                        total_usd_price = other_roundPrice*mForeignListPassenger.size();
                        other_roundCurrency = "USD";
                    }
                }
            }
        }else {
            // For searches that are not LOCAL, a combined fare prices locals from
            // mReturnOtherFlightData and foreigners from mReturnFlightData.
            if(mReturnFlightData.fairs_id > 0){
                if(mLocalListPassenger.size() > 0){
                    roundCurrency = mReturnOtherFlightData.currency;
                    roundPrice = Float.parseFloat(mReturnOtherFlightData.displayPrice);
                    total_mmk_price = roundPrice*mLocalListPassenger.size();
                }
                if(mForeignListPassenger.size() > 0){
                    other_roundPrice = Float.parseFloat(mReturnFlightData.displayPrice);
                    other_roundCurrency = mReturnFlightData.currency;
                    total_usd_price = other_roundPrice*mForeignListPassenger.size();
                }
            }else {
                // The leg rules here mirror the LOCAL branch, with the two round data objects
                // swapped between the groups.
                if(mLocalListPassenger.size() > 0){
                    if(mReturnOtherFlightData.departureData.class_currency.equals(mReturnOtherFlightData.returnData.class_currency)){
                        float departurePrice = Float.parseFloat(mReturnOtherFlightData.departureData.displayPrice);
                        float arrivalPrice = Float.parseFloat(mReturnOtherFlightData.returnData.displayPrice);
                        roundPrice = departurePrice+arrivalPrice;
                        roundCurrency = mReturnOtherFlightData.departureData.class_currency;
                        total_mmk_price = roundPrice*mLocalListPassenger.size();
                    }else {
                        if(mReturnOtherFlightData.departureData.class_currency.equals(ConfigEx.defaultCurrency)){
                            float arrival_currency_price = CommonUtils.getCurrencyPrice(mReturnOtherFlightData.returnData.class_currency);
                            float departurePrice = Float.parseFloat(mReturnOtherFlightData.departureData.displayPrice);
                            float arrivalPrice = Float.parseFloat(mReturnOtherFlightData.returnData.displayPrice) /arrival_currency_price * ConfigEx.defaultCurrencyPrice;
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = ConfigEx.defaultCurrency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }else if(mReturnOtherFlightData.returnData.class_currency.equals(ConfigEx.defaultCurrency)){
                            float departure_currency_price = CommonUtils.getCurrencyPrice(mReturnOtherFlightData.departureData.class_currency);
                            float departurePrice = Float.parseFloat(mReturnOtherFlightData.departureData.displayPrice) /departure_currency_price * ConfigEx.defaultCurrencyPrice;
                            float arrivalPrice = Float.parseFloat(mReturnOtherFlightData.returnData.displayPrice);
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = ConfigEx.defaultCurrency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }else {
                            float departure_currency_price = CommonUtils.getCurrencyPrice(mReturnOtherFlightData.departureData.class_currency);
                            float arrival_currency_price = CommonUtils.getCurrencyPrice(mReturnOtherFlightData.returnData.class_currency);
                            float departurePrice = Float.parseFloat(mReturnOtherFlightData.departureData.displayPrice) /departure_currency_price * ConfigEx.defaultCurrencyPrice;
                            float arrivalPrice = Float.parseFloat(mReturnOtherFlightData.returnData.displayPrice) /arrival_currency_price * ConfigEx.defaultCurrencyPrice;
                            roundPrice = departurePrice+arrivalPrice;
                            roundCurrency = ConfigEx.defaultCurrency;
                            total_mmk_price = roundPrice*mLocalListPassenger.size();
                        }
                    }
                }
                if(mForeignListPassenger.size() > 0){
                    if(mReturnFlightData.departureData.class_currency.equals(mReturnFlightData.returnData.class_currency)){
                        float departurePrice = Float.parseFloat(mReturnFlightData.departureData.displayPrice);
                        float arrivalPrice = Float.parseFloat(mReturnFlightData.returnData.displayPrice);
                        other_roundPrice = departurePrice+arrivalPrice;
                        other_roundCurrency = mReturnFlightData.departureData.class_currency;
                        total_usd_price = other_roundPrice*mForeignListPassenger.size();
                    }else {
                        float arrival_currency_price = CommonUtils.getCurrencyPrice(mReturnFlightData.returnData.class_currency);
                        float departure_currency_price = CommonUtils.getCurrencyPrice(mReturnFlightData.departureData.class_currency);
                        float departurePrice = Float.parseFloat(mReturnFlightData.departureData.displayPrice) /departure_currency_price;
                        float arrivalPrice = Float.parseFloat(mReturnFlightData.returnData.displayPrice) /arrival_currency_price;
                        other_roundPrice = departurePrice+arrivalPrice;
                        other_roundCurrency = "USD";
                        total_usd_price = other_roundPrice*mForeignListPassenger.size();
                    }
                }
            }
        }
        // Each row is shown only when its group got a currency. When both are set, currency ends
        // as the foreign group's currency, because that assignment comes second.
        if(!roundCurrency.equals("")){
            mLocalPassengerPriceView.setVisibility(View.VISIBLE);
            mLocalPassengerPriceView.setText(mLocalListPassenger.size()+" * "+roundCurrency+" "+roundPrice);
            currency = roundCurrency;
        }else {
            mLocalPassengerPriceView.setVisibility(View.GONE);
        }
        if(!other_roundCurrency.equals("")){
            mForeignPassengerPriceView.setVisibility(View.VISIBLE);
            mForeignPassengerPriceView.setText(mForeignListPassenger.size()+" * "+other_roundCurrency+" "+other_roundPrice);
            currency = other_roundCurrency;
        }else {
            mForeignPassengerPriceView.setVisibility(View.GONE);
        }
      return total_mmk_price+","+total_usd_price+","+currency;
    }

    /**
     * OK of the login prompt: opens login with the current request re-serialised and any
     * roundData, using the same request code as the add-passenger path, so fares reload on return.
     */
    @Override
    public void clickBtnCallBack() {
        Intent intent = new Intent(FlightBook.this,LoginActivity.class);
        intent.putExtra("request",FlightSearchRequest.toJSON(mReqeust).toString());
        String roundData = getIntent().getStringExtra("roundData");
        if(roundData != null){
            intent.putExtra("roundData",roundData);
        }
        LoginActivity.startActivitysforResult(FlightBook.this, FlightBook.this, intent, FlightBook.class, Activity.RESULT_FIRST_USER + 3);
    }

    /**
     * Rounds to the nearest multiple of 500, with a remainder of exactly 250 going up. Examples:
     * 12200 becomes 12000, 12300 becomes 12500 and 12250 becomes 12500. Inputs already on a
     * multiple of 500 come back unchanged.
     */
    public float  changedPrice(float total_mmk_price){
        float total_return_mmk_price;
        if(total_mmk_price % 500 != 0){
            float delayPrice = total_mmk_price % 500;
            if(delayPrice < 250){
                total_return_mmk_price = total_mmk_price - delayPrice;
            }else {
                total_return_mmk_price = total_mmk_price + (500 - delayPrice);
            }
        }else {
            total_return_mmk_price = total_mmk_price;
        }
        return total_return_mmk_price;
    }
}
