/*
 * Runs the hotel order form: it reads the search request, price id, room capacity, night count and
 * hotel data from the launching intent, shows one room with one empty guest row, then posts the
 * price id to the server behind a non-cancelable progress dialog. Every server reply comes back
 * through onExecutResultData, which tells fare, contact, room-status and hotel replies apart only
 * by the keys present. A hotel reply draws the header and starts the first fare query. The room
 * buttons go through setRoomCount, which asks for fares again, and the room row is added or
 * removed only when that reply arrives, steered by isClick and isAdd. Guests picked in
 * HotelGuestActivity return as JSON and rebuild the guest rows, and the pay button validates the
 * form before opening the payment dialog with getOrderParams.
 */
package com.talvivo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.data.ContactUser;
import com.talvivo.data.CountryCode;
import com.talvivo.data.Currency;
import com.talvivo.data.HotelData;
import com.talvivo.data.HotelSearchRequest;
import com.talvivo.data.OrderData;
import com.talvivo.data.Passenger;
import com.talvivo.util.CommonDialog;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.HttpUtils;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommonTitleBar;
import com.talvivo.widget.HotelPaymentDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons and as end listener for every SearchAsyncTask it
 * starts, so the hotel, fare and order requests share one result callback.
 */
public class HotelOrder extends Activity implements View.OnClickListener,SearchAsyncTask.OnExecutEndListener{
	ImageView iv_room_count_minus_hotel;
	ImageView iv_room_count_plus_hotel;
	TextView tv_room_count_hotel;
	LinearLayout roomCountListView;
	Button btn_add_guest_submit;
	Button btn_bottom_room_pay_submit;
	EditText hotel_order_contact_address;
	EditText editText_contact_phonenumber_hotel_order;
	EditText hotel_order_contact_email;

	EditText hotel_order_contact_name;
	ImageView hotel_order_hotel_image_id;
	TextView tv_bottom_room_price;
	TextView tv_bottom_room_currency;
	CommonTitleBar mCommBar;
	LinearLayout hotelOrderMainLayout;
	Spinner expandableListView_countryCode_hotel_order;
	/**
	 * Email pattern used by checkValueFunction; matches() needs the whole input to fit, so
	 * surrounding whitespace passes only where the leading and trailing \s* allow it.
	 */
	String pareent = "\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
	/**
	 * Stays null until initSpingData runs in onCreate; onActivityResult and initContactData both
	 * read its list.
	 */
	MySpinnerAdapter mSpinnerAdapter = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_order_submit_view);
		// Created up front so getOrderParams has an object to fill even when no contact reply ever
		// arrives.
		contactUser = new ContactUser();
		hotelOrderMainLayout = (LinearLayout) findViewById(R.id.hotel_order_main_layout);
		roomCountListView = (LinearLayout) findViewById(R.id.ll_room_guests);
		iv_room_count_minus_hotel = (ImageView) findViewById(R.id.iv_room_count_minus_hotel);
		iv_room_count_minus_hotel.setOnClickListener(this);
		// Minus starts disabled because roomCount starts at 1.
		iv_room_count_minus_hotel.setEnabled(false);
		iv_room_count_plus_hotel = (ImageView) findViewById(R.id.iv_room_count_plus_hotel);
		iv_room_count_plus_hotel.setOnClickListener(this);
		tv_room_count_hotel = (TextView) findViewById(R.id.tv_room_count_hotel);
		btn_bottom_room_pay_submit = (Button) findViewById(R.id.btn_bottom_room_pay_submit);
		btn_bottom_room_pay_submit.setOnClickListener(this);
		btn_add_guest_submit = (Button) findViewById(R.id.btn_add_guest_submit);
		btn_add_guest_submit.setOnClickListener(this);
		hotel_order_contact_email = (EditText) findViewById(R.id.hotel_order_contact_email);
		editText_contact_phonenumber_hotel_order = (EditText) findViewById(R.id.editText_contact_phonenumber_hotel_order);
		hotel_order_contact_name = (EditText) findViewById(R.id.hotel_order_contact_name);
		hotel_order_contact_address = (EditText) findViewById(R.id.hotel_order_contact_address);
		expandableListView_countryCode_hotel_order = (Spinner) findViewById(R.id.expandableListView_countryCode_hotel_order);
		tv_bottom_room_currency = (TextView) findViewById(R.id.tv_bottom_room_usd_currency);
		hotel_order_hotel_image_id = (ImageView) findViewById(R.id.hotel_order_hotel_image_id);
		tv_bottom_room_price = (TextView) findViewById(R.id.tv_bottom_room_usd_price);
		room_total_mmk_price_id=(TextView)findViewById(R.id.room_total_mmk_price_id);
		room_total_usd_price_id=(TextView)findViewById(R.id.room_total_usd_price_id);
		room_cuurency_mmk=(TextView)findViewById(R.id.room_cuurency_mmk);
		room_cuurency_usd=(TextView)findViewById(R.id.room_cuurency_usd);
		breakfast_order_id=(TextView)findViewById(R.id.breakfast_order_id);
		hotel_name_order_view=(TextView)findViewById(R.id.hotel_name_order_view);
		checkdate_order_id=(TextView)findViewById(R.id.checkdate_order_id);
		night_count_order_id=(TextView)findViewById(R.id.night_count_order_id);
		room_type_order_id=(TextView)findViewById(R.id.room_type_order_id);
	    hotel_room_start_num=(LinearLayout)findViewById(R.id.hotel_room_start_num);
		// Builds the first room row by hand, labelled "1" with one blank guest row, to match the
		// initial roomCount; addRoomCount appends later rows.
		View nextContentView = View.inflate(this, R.layout.room_guest_item_view, null);
		((TextView) nextContentView.findViewById(R.id.room_count_id)).setText("1");
		LinearLayout hotel_guest_layouts = (LinearLayout) nextContentView.findViewById(R.id.hotel_guest_layouts);
		View childView = View.inflate(this, R.layout.hotel_guest_item, null);
		hotel_guest_layouts.addView(childView, 0);
		roomCountListView.addView(nextContentView, 0);
		// The request JSON is parsed first, so a JSONException there skips the later extras and
		// they keep their field defaults.
		try {
			mReqeust = HotelSearchRequest.fromJSON(new JSONObject(getIntent().getStringExtra("hotel_request")));
            price_id=this.getIntent().getStringExtra("price_id");
            max_person=this.getIntent().getIntExtra("max_person", 0);
            nightCount=this.getIntent().getIntExtra("nightCount", 0);
            hotelData=	HotelData.fromJSON(getIntent().getStringExtra("hotel_data"));
            roomName=this.getIntent().getStringExtra("roomName");
        } catch (JSONException e) {
			e.printStackTrace();
		}
		night_count_order_id.setText(", "+nightCount+" night(s)");
		// getEDate turns each stored date into a month and day label, such as "MAR  05".
		String checkinDate=getEDate(mReqeust.mCheckinDate);
		String checkOutDate=getEDate(mReqeust.mCheckOutDate);
		checkdate_order_id.setText(checkinDate+"-"+checkOutDate);
		mCommBar = new CommonTitleBar(this);
		mCommBar.setTitleView("Hotel Order Submit");
		mCommBar.setBackIconListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Inserted at index 0 so the title bar sits above the layout's other children.
		hotelOrderMainLayout.addView(mCommBar, 0);
		
		// Must run before any server reply, since a contact reply reaches initContactData, which
		// reads mSpinnerAdapter.
		initSpingData();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Loding...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// This first request posts only room_price_id; its hotel_data reply is what triggers the
		// first fare query.
		search = new SearchAsyncTask(getHotelParams(), "");
		search.setOnExecutEndListener(this);
		search.execute("http://www.roomorders.example/mobile_interface/load_hotel_infomation.php");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_room_count_minus_hotel:
			// Drops the passengers that no longer fit once one room goes, removing from the end so
			// indices stay valid. Example: max_person 2, roomCount 3, six passengers gives
			// stop_index 4, so the loop removes indices 5 and 4 and leaves four.
			if(mSelectPassengerList.size()>0){
				int stop_index=(roomCount-1)*max_person;
				int start_index=mSelectPassengerList.size();
			for (int i=start_index; i>stop_index ; --i) {
				mSelectPassengerList.remove(i-1);
			}
			}
            // Only the count changes and a fare query starts here; the room row itself is added or
            // removed when the fare reply reads these flags.
            setRoomCount(roomCount - 1);
			isAdd = false;
			isClick=true;
			
			break;
		case R.id.iv_room_count_plus_hotel:
			setRoomCount(roomCount + 1);
			isAdd = true;
			isClick=true;
			break;
		// Sends the current selection as JSON only when it is non-empty, along with capacity and
		// room count; the picker's result comes back to onActivityResult under request code 1.
		case R.id.btn_add_guest_submit:
			Intent intent = new Intent(this,HotelGuestActivity.class);
			JSONArray jsonarray = new JSONArray();
			for (Passenger passenger : mSelectPassengerList) {
				jsonarray.put(Passenger.toJSON(passenger));
			}
			if (jsonarray.length() > 0) {
				intent.putExtra("selectPassengers", jsonarray.toString());
			}
			intent.putExtra("max_person", max_person);
			intent.putExtra("roomCount", roomCount);
			startActivityForResult(intent,1);
			break;
		case R.id.btn_bottom_room_pay_submit:
			boolean check=checkValueFunction();
			if(check){
				showPaymentDialog();
			}
			
			break;
		}

	}

	/**
	 * Checks the rules in order and shows a dialog for the first one that fails: at least one
	 * passenger, a non-blank contact name, a non-blank phone, and an email that is either blank or
	 * matches pareent. It returns true only when every check passes.
	 */
	public boolean checkValueFunction(){
		boolean valid=false;
		if (mSelectPassengerList.size() > 0) {	
			String email=hotel_order_contact_email.getText().toString();
			String phoneNumber=editText_contact_phonenumber_hotel_order.getText().toString();
			String contactName=hotel_order_contact_name.getText().toString();
			if(contactName==null||contactName.trim().equals("")){
			   new CommonDialog(this).showMessageDialog("Prompt", "Contact Name is Empty. Please Input Contact Name!");
			}else{
				if(phoneNumber==null||phoneNumber.trim().equals("")){
					   new CommonDialog(this).showMessageDialog("Prompt", "Contact PhoneNumber is Empty! Please Input Contact Name!");
				}else{
					if(email==null||email.trim().equals("")){
						valid=true;
					}else{
						Pattern pattern=Pattern.compile(pareent);
						boolean test=pattern.matcher(email).matches();
						if(!test){
							new CommonDialog(this).showMessageDialog("Prompt", "Not Email Format,Please Check Input Email.");
						}else{
							valid=true;	
						}
					}
					    
				}
			}
    
		} else {
		  new CommonDialog(this).showMessageDialog("Prompt", "this order must add one Passenger! Thanks!");
		}
		return valid;
		
	}
	/**
	 * Builds the fare query for loadFairsFunction: price id, current room count, check-in date and
	 * nights, plus the user id only when someone is logged in.
	 */
	HashMap<String, String> getParams_2() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("fares_id", price_id);
		map.put("roomCount", roomCount+"");
		map.put("checkInDate", mReqeust.mCheckinDate);
		map.put("nightCount", nightCount+"");
		if(DemoApplication.getInstance().isLogin()){
			map.put("userId", DemoApplication.getInstance().getLoginUser().getId());
		}
		return map;
	}
	
	/**
	 * 弹出确认支付页面
	 */
	public void showPaymentDialog(){
		// Shows mmk_price, which stays 0 until a fare reply sets it. The order map is built now,
		// so the contact fields are captured at the moment pay is pressed.
		new HotelPaymentDialog(this, this,mmk_price+"", "MMK",getOrderParams(),"Hotel").show(1);
	}
	
	/**
	 * 获取预定酒店请求参数
	 */
	HashMap<String, String> getHotelParams(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("room_price_id", price_id);
		return map;
	}


	/**
	 * Post Order Order params from Submit Button function
	 */
	HashMap<String, String> getOrderParams() {
		// Reads OrderData.defualtData and DemoApplication.defualtCurrency, which only a fare reply
		// creates, so at least one fare reply must have arrived first. order_price and
		// order_other_price both carry orderPrice, the last usd_price. As a side effect the
		// contact is copied from the form into OrderData.defualtData.mOrderContact.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order_type", "Hotel");
		map.put("order_user",DemoApplication.getInstance().getLoginUser().getId());
		map.put("order_price",OrderData.defualtData.orderPrice);
		map.put("order_other_price",OrderData.defualtData.orderPrice);
		map.put("order_price_currency",DemoApplication.defualtCurrency.id+"");
		map.put("order_pay_method",OrderData.defualtData.orderPayMethod+"");
		map.put("order_pay_status",0+"");
		map.put("order_invoice_id",OrderData.defualtData.invoiceId+"");
		contactUser.mFirstName=hotel_order_contact_name.getText().toString();
		// mSelectCountryCode holds the spinner default, a spinner choice or a code returned from
		// the country picker.
		contactUser.contCountryCode=mSelectCountryCode.mCode;
		contactUser.contCountryName=mSelectCountryCode.mShortName;
		contactUser.mAddress=hotel_order_contact_address.getText().toString();
		contactUser.mPhoneNumber=editText_contact_phonenumber_hotel_order.getText().toString();
		contactUser.mEmail=hotel_order_contact_email.getText().toString();
		OrderData.defualtData.mOrderContact=contactUser;
		map.put("order_user_mac", CommonUtils.getMacAddress());
		map.put("order_contact",ContactUser.toJSON(contactUser).toString());
		map.put("request_search_object", HotelSearchRequest.toJSON(mReqeust).toString());
		map.put("room_count",roomCount+"");
		// Carries usd_sigin_price from the latest fare reply.
		map.put("foreign_passenger_faris", usd_sigin_price+"");
		try {
			// Passengers are serialized with the true flag of Passenger.toJSON; if that throws,
			// order_passenger is left out of the map.
			JSONArray jsonArray=new JSONArray();
			for(Passenger passenger:mSelectPassengerList){
				jsonArray.put(Passenger.toJSON(passenger,true));
			}
			map.put("order_passenger", jsonArray.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}

	// Rebuilds the guest views of every room from the selected passengers
	public void initGuestEdit() {
		int i;
		// The first pass gives every room exactly one blank guest row at index 0, dropping any
		// earlier rows.
		for (i = 0; i < roomCount; i++) {
			LinearLayout hotel_guest_layouts = (LinearLayout) roomCountListView.getChildAt(i).findViewById(R.id.hotel_guest_layouts);
			hotel_guest_layouts.removeAllViews();
			View childView = View.inflate(this, R.layout.hotel_guest_item, null);
			hotel_guest_layouts.addView(childView, 0);
		}
		// k walks the passenger list across rooms, and each room owns max_person consecutive
		// slots. Example: max_person 2, two rooms, three passengers puts p0 into room 0's first
		// row and adds p1, then fills room 1's first row with p2 and skips slot 3.
		int k = 0;
		for (i = 0; i < roomCount; i++) {
			LinearLayout hotel_guest_layouts = (LinearLayout) roomCountListView.getChildAt(i).findViewById(R.id.hotel_guest_layouts);
			int j = 0;
			for (; j < max_person; j++) {
				// The first slot of each room is filled without a size check, so the list needs an
				// entry at index room*max_person for every room below roomCount, and
				// roomCountListView needs at least roomCount children.
				if (j == 0) {
					View childView = hotel_guest_layouts.getChildAt(j);
					EditText given_names = (EditText) childView.findViewById(R.id.guest_name_layout_given_names);
					EditText surname = (EditText) childView.findViewById(R.id.guest_name_layout_surname);
					given_names.setText(mSelectPassengerList.get(k).mFirstName);
					surname.setText(mSelectPassengerList.get(k).mLastName);
					ImageView image = (ImageView) childView.findViewById(R.id.remove_item_view);
					removeItemViews(mSelectPassengerList.get(k), image, childView, hotel_guest_layouts, roomCountListView);
				} else {
					if (k < mSelectPassengerList.size()) {
						View childView = View.inflate(this, R.layout.hotel_guest_item, null);
						EditText given_names = (EditText) childView.findViewById(R.id.guest_name_layout_given_names);
						EditText surname = (EditText) childView.findViewById(R.id.guest_name_layout_surname);
						given_names.setText(mSelectPassengerList.get(k).mFirstName);
						surname.setText(mSelectPassengerList.get(k).mLastName);
						ImageView image = (ImageView) childView.findViewById(R.id.remove_item_view);
						removeItemViews(mSelectPassengerList.get(k), image, childView, hotel_guest_layouts, roomCountListView);
						hotel_guest_layouts.addView(childView, hotel_guest_layouts.getChildCount());
					}
				}
				k++;
			}
		}
	}

	/**
	 * Whole-number prices from the latest fare reply, read with getInt; the "sigin" pair is sent
	 * with the order and the MMK total is shown in the payment dialog.
	 */
	private int mmk_price;
	private int usd_price;
	private int mmk_sigin_price;
	private int usd_sigin_price;

	/**
	 * Wires a guest row's remove icon. When the room holds more than one row, the click drops both
	 * the row and that passenger. When the row is the room's last, the passenger stays in the
	 * list, and with only one room a toast is shown. roomCount is never changed here.
	 */
	public void removeItemViews(final Passenger passenger, ImageView imgView,final View view, final LinearLayout hotel_guest_layouts, final LinearLayout roomCountListView) {
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hotel_guest_layouts.getChildCount() != 1) {
					hotel_guest_layouts.removeView(view);
					mSelectPassengerList.remove(passenger);
				} else {
					if (roomCountListView.getChildCount() != 1) {
						roomCountListView.removeView(hotel_guest_layouts);
					} else {
						Toast.makeText(HotelOrder.this, "Only Have One Room", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	List<Passenger> mListPassenger;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles two result kinds: selectPassengers replaces the whole list and rebuilds the
		// rows, and control carries a CountryCode from the country picker. The new list is
		// assigned before parsing, so a failure part way leaves it partly filled and skips
		// initGuestEdit.
		if(data!=null&&data.getExtras()!=null){
			if (data.getExtras().containsKey("selectPassengers")) {
				try {
					String passengerArrayString = data.getStringExtra("selectPassengers");
					JSONArray json = new JSONArray(passengerArrayString);
					mSelectPassengerList = new ArrayList<Passenger>();
					for (int i = 0; i < json.length(); i++) {
						Passenger passenger = Passenger.fromJSON(json.getJSONObject(i), true);
						mSelectPassengerList.add(passenger);
					}
					initGuestEdit();
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(data.getExtras().containsKey("control")){
					CountryCode control=(CountryCode) data.getSerializableExtra("control");
					mSelectCountryCode = control;
					// The picked code goes to the top as shortName plus code. The adapter is set
					// again because MySpinnerAdapter ignores data-set observers, so a list change
					// only shows after setAdapter.
					mSpinnerAdapter.mCountryCodeList.add(0, control.mShortName + "  " + control.mCode);
					expandableListView_countryCode_hotel_order.setAdapter(mSpinnerAdapter);
					expandableListView_countryCode_hotel_order.invalidate();
				}
			}
		}
	}
	


	/**
	 * Sets the button states but does not clamp the value: at 1 or below minus is off, at 9 or
	 * above plus is off. Example: pressing plus at 8 gives 9 and disables plus. A fare query for
	 * the new count then starts.
	 */
	public void setRoomCount(int num) {
		this.roomCount = num;
		if (num <= 1) {
			this.iv_room_count_minus_hotel.setEnabled(false);
			this.iv_room_count_plus_hotel.setEnabled(true);
			this.iv_room_count_plus_hotel.setClickable(true);
			this.iv_room_count_minus_hotel.setClickable(false);
		} else if (num >= 9) {
			this.iv_room_count_plus_hotel.setEnabled(false);
			this.iv_room_count_plus_hotel.setClickable(false);
			this.iv_room_count_minus_hotel.setEnabled(true);
			this.iv_room_count_minus_hotel.setClickable(true);
		} else {
			this.iv_room_count_plus_hotel.setEnabled(true);
			this.iv_room_count_plus_hotel.setClickable(true);
			this.iv_room_count_minus_hotel.setEnabled(true);
			this.iv_room_count_minus_hotel.setClickable(true);
		}
		loadFairsFunction();
	}

	/**
	 * Runs after roomCount has already been raised, so the label and position follow it. Example:
	 * roomCount 3 labels the row "3" and inserts it at index 2, the end when rows matched the old
	 * count.
	 */
	public void addRoomCount() {
		View nextContentView = View.inflate(this, R.layout.room_guest_item_view, null);
		TextView nextRoomCountView = (TextView) nextContentView.findViewById(R.id.room_count_id);
		nextRoomCountView.setText("" + roomCount);
		LinearLayout hotel_guest_layouts = (LinearLayout) nextContentView.findViewById(R.id.hotel_guest_layouts);
		View childView = View.inflate(this, R.layout.hotel_guest_item, null);
		hotel_guest_layouts.addView(childView, 0);
		roomCountListView.addView(nextContentView, roomCount - 1);
	}

	public void removeRoomCount() {
		// Always removes the last room row.
		roomCountListView.removeViewAt(roomCountListView.getChildCount() - 1);
	}

	/**
	 * Written by the room buttons and read by the fare reply. isClick stays false until the first
	 * press, so the fare reply that follows the hotel reply changes no room rows.
	 */
	public boolean isAdd = false;
	public boolean isClick=false;
	SearchAsyncTask search = null;

	/**
	 * The order reply goes to the same onExecutResultData as fare and hotel replies and is told
	 * apart only by its keys.
	 */
	public void submitOrder() {
		search = new SearchAsyncTask(getOrderParams(), "");
		search.setOnExecutEndListener(this);
		search.execute("http://www.roomorders.example/Order/insert_order_version_9.php");
	}
	
	@Override
	public void onExecutResultData(final Object obj) {
	
		   runOnUiThread(new Runnable(){
			@Override
			public void run() {
				progressDialog.dismiss();
				if (obj != null) {
					try {
						JSONObject json = (JSONObject) obj;
						if (json.has("currency_id")) {
							mmk_price = json.getInt("mmk_price");
							usd_price = json.getInt("usd_price");
							mmk_sigin_price = json.getInt("mmk_sigin_price");
							usd_sigin_price = json.getInt("usd_sigin_price");
							mCurrency_id = json.getInt("currency_id");
							room_total_usd_price_id.setText(usd_price+"");
							room_total_mmk_price_id.setText(mmk_price+"");
							tv_bottom_room_price.setText(usd_price+"");
							tv_room_count_hotel.setText(roomCount+"");
							// Replaces the shared order and currency objects on every fare reply;
							// invoiceId comes from price_id and orderPrice from usd_price.
							OrderData.defualtData=new OrderData();
							OrderData.defualtData.invoiceId=json.getInt("price_id");
							DemoApplication.defualtCurrency=new Currency();
							DemoApplication.defualtCurrency.id=json.getInt("currency_id");
							OrderData.defualtData.orderPrice=usd_price+"";
							OrderData.defualtData.orderPayMethod=0;
							if(isClick){
								if (isAdd) {
									addRoomCount();
								} else {
									if (roomCount > 0) {
										removeRoomCount();
									}
								}
							}
						}

						if (json.has("contact")) {
							contactUser = ContactUser.fromJSON(json.getJSONObject("contact"));
							initContactData();
						}
						// Takes back the count and its label; the button enabled states set by
						// setRoomCount are left as they were.
						if(json.has("room_status")&&json.getString("room_status").equals("no room")){
							roomCount=roomCount-1;
							tv_room_count_hotel.setText(roomCount+"");
							Toast.makeText(HotelOrder.this, "No More Room,Srroy!", Toast.LENGTH_SHORT).show();
						}
						
						if(json.has("hotel_data")){
							try {
								// Only the first hotel entry is used; loadFairsFunction after it
								// starts the first fare query.
								JSONObject object=json.getJSONArray("hotel_data").getJSONObject(0);
								initHotelView(object.getString("hotel_name"), object.getInt("hotel_grade"), roomName, object.getString("hotel_main_images"));
								loadFairsFunction();
							} catch (Exception e) {
								e.printStackTrace();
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
   *  初始化酒店信息界面显示
   */
	@SuppressLint("NewApi")
	public void initHotelView(String mHotelName,int mHotelStartNum,String roomName,String imageUrl){
		try {
			hotel_name_order_view.setText(mHotelName);
			int startLength=mHotelStartNum;
			for(int i=0;i<startLength;i++){
				ImageView imageView=new ImageView(this);
				imageView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
				imageView.setBackgroundResource(R.drawable.icon_diamond_normal);
				hotel_room_start_num.addView(imageView);
			}
			String url="http://www.roomorders.example"+hotelData.mHotelImage;
			room_type_order_id.setText(roomName);
			new DownloadImageTask(hotel_order_hotel_image_id, "").execute(url);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadFairsFunction(){
		// Each call makes a new dialog and stores it in the field; the reply dismisses whichever
		// dialog the field holds when it runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Notice");
		progressDialog.setMessage("Loding...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		search = new SearchAsyncTask(getParams_2(), "");
		search.setOnExecutEndListener(this);
		search.execute("http://www.roomorders.example/mobile_interface/search_hotel_room_fares_update.php");
	}
	 TextView room_total_mmk_price_id;
	 TextView room_total_usd_price_id;
	 TextView room_cuurency_mmk;
	 TextView room_cuurency_usd;
	 ProgressDialog progressDialog;
	 HotelSearchRequest mReqeust;
	 TextView breakfast_order_id;
	 TextView hotel_name_order_view;
	 TextView checkdate_order_id;
	 TextView night_count_order_id;
	 LinearLayout hotel_room_start_num;
	 TextView room_type_order_id;
	 String price_id="";
	 int mCurrency_id=0;
	 int roomCount=1;
	 int max_person=1;
	 int nightCount=1;
	 String roomName="";
	 HotelData hotelData;
   
	 
	 /**
	  * Parses with the Date(String) constructor, which throws on text it can't parse.
	  * Date.toString splits into weekday, month and day first, so "Tue Mar 05 ..." becomes "MAR
	  * 05".
	  */
	 public static String getEDate(String str){
		  Date d=new Date(str);
		  String []k=d.toString().split(" ");
		  return k[1].toUpperCase()+"  "+k[2];
	}
	 ContactUser contactUser;
	 /**
	  * Fills the contact fields from a contact reply; the address is written only when it is
	  * neither empty nor the literal "null". indexOf matches only a list entry exactly equal to
	  * contCountryCode and returns -1 otherwise.
	  */
	 public void initContactData(){
		 hotel_order_contact_name.setText(contactUser.mFirstName);
		 if(!contactUser.mAddress.equals("null")&&!contactUser.mAddress.equals("")){
			 hotel_order_contact_address.setText(contactUser.mAddress);
		 }
		 
		 if(!contactUser.mEmail.equals("")&&!contactUser.mEmail.equals("null")){
		    hotel_order_contact_email.setText(contactUser.mEmail);
		 }
		 hotel_order_contact_email.setText(contactUser.mEmail);
		 editText_contact_phonenumber_hotel_order.setText(contactUser.mPhoneNumber);
		 
		 int index=mSpinnerAdapter.mCountryCodeList.indexOf(contactUser.contCountryCode);
		 expandableListView_countryCode_hotel_order.setSelection(index);
	 }

	/**
	 * Fetches the image through HttpUtils.toServerUrl and decodes it with inSampleSize 2, so width
	 * and height are halved. On any failure it returns null and the view is left as it was.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		String iconname = "";

		public DownloadImageTask(ImageView bmImage, String iconname) {
			this.bmImage = bmImage;
			this.iconname = iconname;
		}

		protected Bitmap doInBackground(String... urls) {
			Bitmap mIcon11 = null;
			String urldisplay = urls[0];
			try {
				InputStream in = new URL(HttpUtils.toServerUrl(urldisplay)).openStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				mIcon11 = BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(Bitmap result) {
			if (result != null)
				bmImage.setBackground(new BitmapDrawable(result).getCurrent());
		}
	}
	
	/**
	 * Lists the default codes with "More" at the end. A position inside the default range selects
	 * that code, which includes the spinner's first automatic selection of index 0. Any other
	 * position opens CountryCodeActivity, whose result returns through onActivityResult under
	 * "control", and removes the entry just before the last.
	 */
	public void initSpingData() {
		List<String> countryCodeList = CountryCode.convertCodeListToString(CountryCode.getDefaultCodes());
		countryCodeList.add("More");
		mSelectCountryCode = CountryCode.getDefaultCodes().get(0);
		mSpinnerAdapter = new MySpinnerAdapter(countryCodeList);
		expandableListView_countryCode_hotel_order.setAdapter(mSpinnerAdapter);
		expandableListView_countryCode_hotel_order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				if (arg2 < CountryCode.getDefaultCodes().size()) {
					mSelectCountryCode = CountryCode.getDefaultCodes().get(arg2);
				} else {
					CountryCodeActivity.startActivity(HotelOrder.this);
					mSpinnerAdapter.mCountryCodeList.remove(mSpinnerAdapter.mCountryCodeList.size() - 2);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Minimal adapter over display strings. It ignores observers and reports never empty, and
	 * getView and getDropDownView inflate a fresh row each time without reusing convertView.
	 */
	class MySpinnerAdapter implements SpinnerAdapter {
		List<String> mCountryCodeList;

		public MySpinnerAdapter(List<String> countryCodeList) {
			mCountryCodeList = countryCodeList;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean isEmpty() {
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
			View view = getLayoutInflater().inflate(R.layout.item_country_code, null);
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
			View view = getLayoutInflater().inflate(R.layout.item_country_code, null);
			TextView tv = (TextView) view.findViewById(R.id.textView_country_code);
			tv.setText(mCountryCodeList.get(position));
			// Drop-down rows are drawn in black.
			tv.setTextColor(Color.BLACK);
			return view;
		}

	}
	 
	/**
	 * Set by initSpingData, the spinner and the picker result; read by getOrderParams.
	 */
	CountryCode mSelectCountryCode = null;
	/**
	 * Passengers kept in room order, max_person slots per room. onActivityResult replaces it, and
	 * the minus button and row removal shorten it.
	 */
	List<Passenger> mSelectPassengerList=new ArrayList<Passenger>();
}
