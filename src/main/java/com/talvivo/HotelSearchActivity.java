/*
 * Collects a hotel search (a destination city, a check-in date and a check-out date) and starts
 * the result screen with them packed into a HotelSearchRequest as JSON. initView fills in the
 * defaults: the city text "Yangon", check-in tomorrow and check-out the day after. Clicks then
 * lead to the city picker (answered in onActivityResult), the calendar popup (answered through
 * setCheckinDate and setCheckoutDate), a nearby search or a city search. The date text views are
 * what the request is filled from, while mTvCheckInDatetemp keeps the check-in as a Date for
 * checking a picked check-out.
 */
package com.talvivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.data.CityData;
import com.talvivo.data.HotelSearchRequest;
import com.talvivo.util.CommonUtils;
import com.talvivo.widget.CalendarActivity;
import com.talvivo.widget.CommonTitleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 饭店搜索界面
 * 
 *
 */
public class HotelSearchActivity extends Activity implements View.OnClickListener,LocationListener {
	/**
	 * Request code for the city picker; openCity passes it, and onActivityResult acts only on it.
	 */
	static final int SEARCH_HOTEL_CITY = 1;
	static final int SEARCH_HOTEL_NAME = 2;
	static final int NOUERL = 0x0000;
	
	CommonTitleBar mTitleBar=null;

	TextView  mTvCheckInDate;
	TextView mTvNearby;
	TextView  mTvCheckOutDate;
	TextView mTvCheckInWeekday;
	TextView mTvCheckOutWeekday;
	TextView mTvStayInView;
	EditText mTvStayInEditView;
	ImageView mIvMinus;
	TextView mTvPassengerNumber;
	ImageView mIvPlus;
	
	LinearLayout mCheckInLayout;
	LinearLayout mCheckOutLayout;
	LinearLayout mHotelMainLayoutInfo;
	LinearLayout mSearchButtonContainerLayout;
	LinearLayout mTvStayInLayout;
	
	HotelSearchRequest    mRequest;
	/**
	 * One format serves both display and parsing: the two setters format dates into the text
	 * views, and the calendar callback parses both the picked string and the current check-out
	 * text with it, so every date here must be "yyyy/MM/dd".
	 */
	SimpleDateFormat      mDataFormat=new SimpleDateFormat("yyyy/MM/dd");//设置日期格式
	/**
	 * Check-in Date as last passed to setCheckinDate, time of day included; a picked check-out is
	 * measured against it.
	 */
	Date mTvCheckInDatetemp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        // A fresh request for each screen; only the city and the dates are filled in before each
        // launch.
        mRequest = new HotelSearchRequest();
        initView();
    }
    
    public void initView(){
    	setContentView(R.layout.activity_hotel_main);
    	addTitleView();
        mTvCheckInDate=(TextView) findViewById(R.id.tv_check_in_date);
        mTvNearby=(TextView) findViewById(R.id.tv_nearby);
        mTvNearby.setOnClickListener(this);
        mTvCheckOutDate=(TextView) findViewById(R.id.tv_check_out_date);
        mTvCheckInWeekday=(TextView) findViewById(R.id.tv_check_in_weekday);
        mTvCheckOutWeekday=(TextView) findViewById(R.id.tv_check_out_weekday);
                
        mTvStayInView=(TextView) findViewById(R.id.tv_stay_in_view);
        mTvStayInView.setOnClickListener(this);
        mTvStayInEditView=(EditText) findViewById(R.id.tv_stay_in);
        mTvStayInEditView.setText("Yangon");
        
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        setCheckinDate(calendar.getTime());
        // Check-out defaults to one day after check-in: 1000*3600 is 3,600,000, and multiplying by
        // the long 24l gives 86,400,000 ms. Since check-in is tomorrow at the current time,
        // check-out lands on the day after at the same time.
        long defulatCheckoutDate=calendar.getTime().getTime()+1000*3600*24l;
        setCheckoutDate(new Date(defulatCheckoutDate));
        
    }
    
    public void addTitleView(){
        mHotelMainLayoutInfo=(LinearLayout) findViewById(R.id.hotel_main_layout);
        mSearchButtonContainerLayout=(LinearLayout) findViewById(R.id.search_button_container);
        mCheckInLayout=(LinearLayout)findViewById(R.id.check_in_layout);
        mCheckOutLayout=(LinearLayout)findViewById(R.id.check_out_layout);
        mTvStayInLayout=(LinearLayout)findViewById(R.id.tv_stay_in_layout);
    	// ===============================================
		mTitleBar = new CommonTitleBar(this);
		mTitleBar.setTitleView(R.string.hotel_search);
		// The title bar is inserted as the first child of the main layout, and its back icon just
		// finishes this screen.
		mHotelMainLayoutInfo.addView(mTitleBar, 0);
		/*手动增加点击标题栏后退按钮进行返回上一级*/
		mTitleBar.setBackIconListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mCheckInLayout.setOnClickListener(this);
		mCheckOutLayout.setOnClickListener(this);
		mSearchButtonContainerLayout.setOnClickListener(this);
    	
    }
    /**
     * The location callbacks are left empty; the nearby search gets its position in the result
     * screen instead.
     */
    public void onLocationChanged(Location loc) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
    
	/**
	 * Launcher usable from any Context; it sets no extras, so the screen starts from its defaults.
	 */
	public static void startActivity(Context mContext){
		Intent intent=new Intent(mContext,HotelSearchActivity.class);
		mContext.startActivity(intent);
	}
   
 
	public void onClick(View v) {
	
		switch (v.getId()) {
		// A nearby search needs GPS or network location to be on (isOPen). It sends search_type
		// "near" and both dates but no city; the result screen derives the city from the address
		// it finds.
		case R.id.tv_nearby:
			if(!isOPen(this)){
				Toast.makeText(this, "No Start GPS,if your need use this function search,please open GPS,Thanks!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intents =new Intent(this,HotelSearchResultAcitivity.class);
			mRequest.mCheckinDate=mTvCheckInDate.getText().toString();
			mRequest.mCheckOutDate=mTvCheckOutDate.getText().toString();
			intents.putExtra("search_type","near");
			intents.putExtra("request",HotelSearchRequest.toJSON(mRequest).toString());
			startActivity(intents);
			break;
		case R.id.tv_stay_in_layout:
			openCity();
			break;
		case R.id.tv_stay_in_view:
         //open Activity
			openCity();
			break;
		case R.id.check_in_layout:
			openCalendar(true);
			break;
		case R.id.check_out_layout:
			openCalendar(false);
			break;
		// A city search sends no search_type extra, which the result screen reads as a search by
		// the typed city.
		case R.id.search_button_container:
			Intent intent=new Intent(this,HotelSearchResultAcitivity.class);
			String location=mTvStayInEditView.getText().toString();
			mRequest.mCheckCity=location;
			mRequest.mCheckinDate=mTvCheckInDate.getText().toString();
			mRequest.mCheckOutDate=mTvCheckOutDate.getText().toString();
			intent.putExtra("request",HotelSearchRequest.toJSON(mRequest).toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled, so network location
	 * alone is enough.
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		if (gps || network ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds a query string from the city label text and both date texts, with fixed counts of one
	 * room, one adult and no child; the values are appended as they are.
	 */
	public String getParamentMethod(){
		String location=mTvStayInView.getText().toString();
		StringBuffer sb=new StringBuffer();
		sb.append("group_id=1&location_for_search="+location);
		sb.append("&check_in="+mTvCheckInDate.getText()+"&check_out="+mTvCheckOutDate.getText());
		sb.append("&search_room=1");//预约房间数量
		sb.append("&search_adult=1");
		sb.append("&search_child=0");
		return sb.toString();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the city picker's result is handled here. No result intent, or a missing or empty
		// "city" extra, leaves the current text unchanged.
		if(requestCode==SEARCH_HOTEL_CITY){
			try {
				if(data!=null&&data.getStringExtra("city")!=null&&!data.getStringExtra("city").equals("")){
					// City JSON that fails to parse is only logged, and the current text stays.
					CityData citydata = CityData.fromJSON(new JSONObject(data.getStringExtra("city")));
					mTvStayInEditView.setText(citydata.cityName);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * The picker's answer comes back through onActivityResult under SEARCH_HOTEL_CITY.
	 */
	public void openCity(){
		startActivityForResult(new Intent(HotelSearchActivity.this,HotelCitySearchActivity.class),HotelSearchActivity.SEARCH_HOTEL_CITY);
	}
	
	/**
	 * 弹出日历选择入住或离店日期
	 * 
	 * @param isCheckin true 为入住日期
	 */
	public void openCalendar(final boolean isCheckin){
		// The popup is anchored to the window's decor view. Its callback posts the date handling
		// with runOnUiThread before it touches any views.
		final CalendarActivity.PopupWindows popwindow=new CalendarActivity.PopupWindows(HotelSearchActivity.this,getWindow().getDecorView());
		popwindow.setDateSelectedListener(new CalendarActivity.onDataSelectedListener(){//继承接口
            @Override
            public void onDateSelected(final String str_date) {
            	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The picked string must match yyyy/MM/dd; on a ParseException the
							// pick is dropped and only logged.
							Date date=mDataFormat.parse(str_date);
							if(isCheckin){
								setCheckinDate(date);
								// A check-out no longer after the new check-in moves to the day after it.
								if(!mDataFormat.parse(mTvCheckOutDate.getText().toString()).after(date)){
									Calendar nextDay=Calendar.getInstance();
									nextDay.setTime(date);
									nextDay.add(Calendar.DATE, 1);
									setCheckoutDate(nextDay.getTime());
								}
							}else{
								// A check-out is accepted only when it is more than 1 ms after
								// mTvCheckInDatetemp. Picking the check-in day itself gives a
								// difference of 0, or less when the default check-in still carries
								// the current time of day, so the error toast is shown instead.
								if(date.getTime()-mTvCheckInDatetemp.getTime()>1){
									setCheckoutDate(date);
								}else{
									Toast.makeText(HotelSearchActivity.this, R.string.date_select_error, Toast.LENGTH_LONG).show();
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
            	
            }
        });
	}
	
	/**
	 * Besides showing the date, this keeps the Date itself for validating check-out; the weekday
	 * label comes from CommonUtils.getWeekDay.
	 */
	public void setCheckinDate(Date date){
		String str=mDataFormat.format(date);
		mTvCheckInDatetemp=date;
        mTvCheckInDate.setText(str);
        String week=CommonUtils.getWeekDay(date);
        mTvCheckInWeekday.setText(week);
	}
	
	/**
	 * Unlike check-in, only the text is kept here; later comparisons re-parse mTvCheckOutDate.
	 */
	public void setCheckoutDate(Date date){
		String str=mDataFormat.format(date);
		mTvCheckOutDate.setText(str);
        String week=CommonUtils.getWeekDay(date);
        mTvCheckOutWeekday.setText(week);
	}
}
