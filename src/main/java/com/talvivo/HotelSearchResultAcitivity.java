/*
 * Shows hotel results for a request passed in as JSON, with paging by scrolling and a sort dialog.
 * A city search calls search() at once. A nearby search first waits for a location fix,
 * reverse-geocodes it through the Google geocoding web service, takes the city from the formatted
 * address and only then searches. search() sends the city, dates, sort and page through
 * SearchAsyncTask, and onExecutResultData parses the rows and hands them to setResultList. Paging
 * and re-sorting share state: current_page, isRefreshing (append rather than replace), search_end
 * (a response has arrived) and isAllData (an empty later page stops paging).
 */
package com.talvivo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.adapter.HotelResultAdapter;
import com.talvivo.data.HotelData;
import com.talvivo.data.HotelSearchRequest;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.widget.CommDialogEx;
import com.talvivo.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 饭店Result
 * 
 *
 */
public class HotelSearchResultAcitivity extends Activity implements SearchAsyncTask.OnExecutEndListener,AbsListView.OnScrollListener,View.OnClickListener{

	
	List<HotelData>                     hotelBeforeDataList=new ArrayList<HotelData>();
	HotelSearchRequest           mRequest;
	/**
	 * Empty for a city search, and "near" when the launching screen asked for a nearby search.
	 */
	String                       search_type="";
	ListView                     mListView;
	LinearLayout                 mRlprogress;
	CommonTitleBar               mTitleBar=null;
	RelativeLayout               hotelsLayout;
	TextView                     mTvAddress;
	LinearLayout                 mLlAddress;
	ProgressDialog               progressDialog;
	/**
	 * Formatted address of the geocoded fix; once it is set, every request derives its city from
	 * it.
	 */
	String                       location_text="";
	LocationManager              locationManager;
	/**
	 * Every row loaded so far, across all pages; item clicks index into it by list position.
	 */
	List<HotelData>              hotelDataList;
	HotelResultAdapter           adapter;
	/**
	 * True while a scroll-triggered next page is loading, so the results are appended and
	 * HotelData.lmap is kept.
	 */
	boolean                      isRefreshing=false;
	int                          current_page=1;
	int                          firstVisibleItem=0;
	int                          visibleItemCount=0;
	/**
	 * The sort field and direction are sent to the server and are also used for the local sort of
	 * each result.
	 */
	String                       sortName="hotel_grade";
	String                       sortType="desc";
	LinearLayout        mLlSort;
	/**
	 * Set when a page after the first comes back empty; onScroll then stops requesting pages until
	 * a new sort resets it.
	 */
	boolean                      isAllData=false;
	/**
	 * Time of the last scroll-triggered request, used for a 2000 ms throttle.
	 */
	long checkChangeTime=0l;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		// getExtras() is read directly, so the launching intent must carry extras; both launch
		// paths shown put "request".
		if(getIntent().getExtras().containsKey("search_type")){
			search_type=getIntent().getExtras().getString("search_type");
		}
		mTitleBar = new CommonTitleBar(this);
        initView();
		addTitleView();
	}
	
	public void initView(){
		setContentView(R.layout.activity_hotels);
		mRlprogress=(LinearLayout) findViewById(R.id.progress_bar_layout);
		mTvAddress=(TextView) findViewById(R.id.tv_address);
		hotelsLayout=(RelativeLayout) findViewById(R.id.hotels_layout);
		mLlSort=(LinearLayout) findViewById(R.id.ll_sort);
		mLlSort.setOnClickListener(this);
		mLlAddress=(LinearLayout) findViewById(R.id.ll_address);
		Intent intent=getIntent();
		try {
			// A malformed request extra is only logged.
			mRequest =HotelSearchRequest.fromJSON(new JSONObject(intent.getStringExtra("request")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addResultView();

		// A city search starts at once. A nearby search waits for a location fix.
		if(search_type.equals("")){
			mTvAddress.setVisibility(View.GONE);
			mLlAddress.setVisibility(View.GONE);
			search();
		}else{
				String  serviceName = Context.LOCATION_SERVICE;  
	            locationManager = (LocationManager) getSystemService(serviceName);  
	            Criteria criteria = new Criteria();  
	            criteria.setAccuracy(Criteria.ACCURACY_FINE);    //高精度  
	            criteria.setAltitudeRequired(false);  
	            criteria.setBearingRequired(false);  
	            criteria.setCostAllowed(true);  
	            criteria.setPowerRequirement(Criteria.POWER_LOW);   //低功耗  
	            // With enabledOnly set to true, getBestProvider chooses only among enabled
	            // providers and returns null when none fits; that case ends this screen.
	            String provider = locationManager.getBestProvider(criteria, true);//获取GPS信息 
	            if(provider==null){
	            	Toast.makeText(this, "No Start GPS,if your need use this function search,please open GPS,Thanks!", Toast.LENGTH_SHORT).show();
	            	finish();
	            	return;
	            }
	          // Fixes arrive at most every 2000 ms and only after at least 10 m of movement.
	          locationManager.requestLocationUpdates(provider, 2000, 10, locationListener);  
	          progressDialog = new ProgressDialog(HotelSearchResultAcitivity.this);
	            progressDialog.setTitle("Notice");
	            progressDialog.setMessage("Location loding...");
	            progressDialog.setIndeterminate(false);
	            progressDialog.setCancelable(false);
	            // The dialog can't be cancelled by touch, but Back dismisses it; returning false
	            // lets the key go on to its normal handling as well.
	            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode,
	                                     KeyEvent event) {
	                    switch (keyCode) {
	                        case KeyEvent.KEYCODE_BACK:
	                        	HotelSearchResultAcitivity.this.progressDialog.dismiss();
	                        	HotelSearchResultAcitivity.this.progressDialog.cancel();
	                            break;
	                        default:break;
	                    }
	                    return false;
	                }
	            });
	            progressDialog.show();
	
		}
	}
  private final LocationListener locationListener = new LocationListener() {  
      
        @Override  
        public void onLocationChanged(Location location) {  
            // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发  
        	updateWithNewLocation(location);
        }  
  
        // Passing null does nothing in updateWithNewLocation, so a disabled provider simply stops
        // new fixes from arriving.
        @Override  
        public void onProviderDisabled(String provider) {  
            // 当Provider被disable时触发此函数，比如GPS被关闭  
        	  updateWithNewLocation(null);  
	   }  
	  
	   @Override  
	   public void onProviderEnabled(String provider) {  
	       //当Provider被enable时触发此函数，比如GPS被打开  
	   }  
	  
	   @Override  
	   public void onStatusChanged(String provider, int status, Bundle extras) {  
	       // 当Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数  
	   }  
   };  
  
  /**
   * Reverse-geocodes a fix: latlng is sent as "lat,lng" in a GET request, and the first result's
   * formatted_address becomes location_text and starts the hotel search.
   */
  private void updateWithNewLocation(Location location) {  
       if (location != null) {  
     	  
     	 double lat = location.getLatitude();  
          double lng = location.getLongitude();  
          HashMap<String,String> map=new HashMap<String,String>();
          map.put("latlng",lat+","+lng);
          map.put("language", "en");
          map.put("sensor", "true");
          SearchAsyncTask search=new SearchAsyncTask(map,"","GET");
          search.setOnExecutEndListener(new SearchAsyncTask.OnExecutEndListener() {
			
			@Override
			public void onExecutResultData(final Object obj) {
				 if(obj!=null&&!isFinishing()){
			        	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									progressDialog.dismiss();
									// An empty results array throws here. The exception is only
									// logged and location updates keep running, so a later fix
									// tries again.
									JSONObject	jobj = ((JSONObject)obj).getJSONArray("results").getJSONObject(0);
									if(jobj.has("formatted_address")){
										String formattedAddress=jobj.getString("formatted_address");
										Toast.makeText(HotelSearchResultAcitivity.this, formattedAddress, Toast.LENGTH_LONG).show();
										// Updates stop once an address is found, so only one
										// search follows per screen.
										locationManager.removeUpdates(locationListener);
										mTvAddress.setText(formattedAddress);
										location_text=formattedAddress;
										search();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			        }
			}
		});
          search.execute("https://maps.google.com/maps/api/geocode/json");
       }
   } 
           

  /**
   * mlist is the page just parsed; hotelDataList is the accumulated list, which holds its own
   * parsed copies of the same rows.
   */
  public void setResultList(List<HotelData> results){
	  if(results==null){
		  return ;
	  }
	  // Both lists are sorted with the same comparator from the same row order, so adapter
	  // positions line up with hotelDataList for item clicks.
	  List<HotelData>  mlist=sortInfo(results,sortName,sortType=="asc");
	  if(adapter==null){
		  hotelDataList=sortInfo(hotelDataList,sortName,sortType=="asc");
		  adapter=new HotelResultAdapter(this,mlist);
		  mListView.setAdapter(adapter);
		  mListView.setOnScrollListener(HotelSearchResultAcitivity.this);
	  }else{
		  if(!isRefreshing){
			  hotelDataList=sortInfo(hotelDataList,sortName,sortType=="asc");
			  adapter=new HotelResultAdapter(this,mlist);
			  mListView.setAdapter(adapter);
			  mListView.setOnScrollListener(HotelSearchResultAcitivity.this);
		  }else{
			  hotelDataList=sortInfo(hotelDataList,sortName,sortType=="asc");
			  adapter.setList(hotelDataList);
			  adapter.notifyDataSetChanged();
			  mListView.setOnScrollListener(HotelSearchResultAcitivity.this);
		  }	  
	  }
	  // An empty first page shows "There is no Hotel!" with the spinner hidden; an empty later
	  // page only sets isAllData.
	  if(mlist.size()>0){
		 
		  mRlprogress.setVisibility(View.GONE);
		  mListView.setVisibility(View.VISIBLE);
	  }else{
		  if(current_page>1){
			  isAllData=true;
		  }else{
			  mRlprogress.setVisibility(View.VISIBLE);
			  ((TextView)mRlprogress.findViewById(R.id.hotel_textView_progress)).setText("There is no Hotel!");
			  ((ProgressBar)mRlprogress.findViewById(R.id.pb_address_locating)).setVisibility(View.INVISIBLE);
		  } 
	  }

  }

  public void addResultView() {
	   mListView = (ListView) findViewById(R.id.lv_hotel_results);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        	  // Each hotel whose tast is set gets callCancelFunction before the details screen
        	  // opens.
        	  setStopDownloadImage();
              selectOneHotel(hotelDataList.get(position));
          }
      });
  }
  	  
  
  public void setStopDownloadImage(){
	  for(HotelData hotel:hotelDataList){
		  if(hotel.tast!=null){
			  hotel.callCancelFunction();
		  }
	  }
  }
  public void selectOneHotel(HotelData data) {
      Intent intent=new Intent(this,HotelDetailsActivity.class);
      intent.putExtra("hotel_id",data.mHotelId);
      // The same request JSON is passed on, so the details screen receives the dates.
      intent.putExtra("request",HotelSearchRequest.toJSON(mRequest).toString());
      startActivity(intent);
  }

  public void setRequest(HotelSearchRequest request) {
      mRequest = request;
  }

  /**
   * Each call shows a new progress dialog that can't be cancelled, which onExecutResultData
   * dismisses. A request equal to HotelSearchRequest.NULL ends the screen instead.
   */
  public void search() {
	  if(mRequest!=HotelSearchRequest.NULL)
      {
		  if(!isRefreshing){//如果自动加载，pagenation 时，不会删除之前的数据，缓存也不会删除
			  HotelData.lmap.clear();
		  }
          SearchAsyncTask search=new SearchAsyncTask(getHashMapParma(),"");
          search.setOnExecutEndListener(HotelSearchResultAcitivity.this);
          search.execute("https://hotels.example/mobile_interface/search_hotel.php");
          progressDialog = new ProgressDialog(this);
          progressDialog.setTitle("Notice");
          progressDialog.setMessage("loading Hotel Data...");
          progressDialog.setIndeterminate(false);
          progressDialog.setCancelable(false);
          progressDialog.show();
      }
	  else{
		  finish();
	  }
  }
  public HashMap<String,String> getHashMapParma(){
	  HashMap<String,String> map=new HashMap<String,String>();
	  if(!location_text.equals("")){
		  // In a nearby search the city is the part of the address before the country. For
		  // example, "Yangon, Myanmar" and "No. 92, Kabar Aye Pagoda Road, Yangon, Myanmar" give "Yangon".
		  String[] address=location_text.split(",");
		  // For an address without commas, Math.max keeps index 0, so the whole text becomes the
		  // city.
		  mRequest.mCheckCity=address[Math.max(0,address.length-2)].trim();
	  }
	  map.put("location_for_search",mRequest.mCheckCity);
	  // userId is sent only when a user is logged in; current_page is sent as a decimal string.
	  if(DemoApplication.getInstance().isLogin()){
		  map.put("userId",DemoApplication.getInstance().getLoginUser().getId());
	  }
	  map.put("order_by_param_name", sortName);//排序 hotel_grade 等级
	  map.put("desc",sortType);//排序类型 Asc or Desc
	  map.put("usermac",CommonUtils.getMacAddress());
	  map.put("check_in_date",mRequest.mCheckinDate);
	  map.put("check_out_date",mRequest.mCheckOutDate);
	  map.put("current_page",current_page+"");
	  return map;
  }
  
  public void initAdapterView(){
	  
	  // Each field appears twice. selectTextChanged makes even positions ascending and odd
	  // positions descending, so position 0 is grade ascending and position 5 is name descending.
	  List<Object> titleList=new ArrayList<Object>(); 
	  titleList.add("hotel_grade");
	  titleList.add("hotel_grade");
	  titleList.add("hotel_price");
	  titleList.add("hotel_price");
	  titleList.add("hotel_name");
	  titleList.add("hotel_name");
	  
	  
      CommDialogEx sortDialog=new CommDialogEx(HotelSearchResultAcitivity.this, 
                  this.getResources().getString(R.string.sort_string),titleList,	
                  new  CommDialogEx.ICommDialogListener(){
              @Override
              public void selectTextChanged(Object b,int position) {
            	  String sortValue=b.toString();
            	  sortName=sortValue;
            	  if(position%2==0){
            		  sortType="asc";
            	  }else{
            		  sortType="desc";
            	  }
            	  // A new sort is a fresh search from page 1, so existing results are replaced rather
            	  // than appended.
            	  isRefreshing=false;
            	  current_page=1;
            	  isAllData=false;
            	  search();
              } 
      });
      sortDialog.show(1);//默认选1
  }

   
   // ***********************排序 *************************
	private List<HotelData> sortInfo(List<HotelData> mList,String sortName,boolean sortUp){
		Comparator<HotelData> itemComparator = null; 
		if (sortName.equals("hotel_price")) {
			/***
			 * 价格比较
			 */
			if (!sortUp){
				itemComparator = new Comparator<HotelData>() {
					@Override
					public int compare(HotelData info1, HotelData info2) {
						return  (info1.room_price<info2.room_price)?1:(info1.room_price>info2.room_price)?-1:0;
					}
				};
			}else{
				itemComparator = new Comparator<HotelData>() {
					@Override
					public int compare(HotelData info1, HotelData info2) {
						return  (info1.room_price<info2.room_price)?-1:(info1.room_price>info2.room_price)?1:0;
					}
				};
			}
		}

		
		if(itemComparator!=null){
			Collections.sort(mList,itemComparator);//核心，传入mList集合
		}
		return mList;
		
	}
       
  	@Override
	public void onExecutResultData(final Object obj) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                progressDialog.dismiss();
				if(obj!=null){
					search_end =true;
					List<HotelData> mHotelDataList =new ArrayList<HotelData>();
					try {
						// Outside paging, the accumulated list starts over with this page.
						if(!isRefreshing){
							hotelDataList= new ArrayList<HotelData>();
						}
						JSONArray arrayJSON	= ((JSONObject)obj).getJSONObject("data").getJSONArray("datalist");
						int length=arrayJSON.length();
						JSONObject obj;
						// Each row is parsed twice, once into the accumulated list and once into
						// this page's list; a JSON error keeps the rows already parsed.
						for(int i=0;i<length;i++){
							obj=arrayJSON.getJSONObject(i);
							hotelDataList.add(HotelData.fromJSON(obj.toString()));
							mHotelDataList.add(HotelData.fromJSON(obj.toString()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setResultList(mHotelDataList);
				}

			}
		});
	}
  
  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  // A nearby search left before its geocode succeeded stops listening for fixes.
	  if(locationManager!=null){
		  locationManager.removeUpdates(locationListener);
	  }
  }

  public void addTitleView(){
	  mTitleBar.setTitleView("Hotel Search");
	  hotelsLayout.addView(mTitleBar, 0);
		/*手动增加点击标题栏后退按钮进行返回上一级*/
	    mTitleBar.setBackIconListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
					}
			});
  }

@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
	
}
/**
 * Set when a response arrives and cleared after a page request, so at most one page load is in
 * flight at a time.
 */
boolean search_end =false;

@Override
public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		int totalItemCount) {
	if(!isAllData){
		// Loads the next page when the last row is visible. For example, with 20 rows and 8
		// visible from row 12, 12+8 == 20 loads page 2, provided the top row differs from the last
		// trigger, 2 s have passed and search_end is true.
		if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount > 0) {
			if(this.firstVisibleItem!=firstVisibleItem){//因为 notify，第一次更新数据，不重置，第二个lis不执行
				if(System.currentTimeMillis()-checkChangeTime>2000l&&search_end){
					Log.e("checkChangeTime",String.valueOf(System.currentTimeMillis()-checkChangeTime));
					checkChangeTime=System.currentTimeMillis();
				   	current_page++;
					isRefreshing = true;
				    this.firstVisibleItem = firstVisibleItem;
				    this.visibleItemCount = visibleItemCount;
				    search();
				    search_end=false;
				}
			} 
			 
		  }
	}
}

@Override
public void onClick(View v) {
	// ll_sort is the only view registered with this listener, so any click here opens the sort
	// dialog.
	initAdapterView();
	
}


}
