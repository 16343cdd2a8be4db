/*
 * Runs the home screen: a root frame holding a navigation layout and a sliding content view, with
 * tiles for hotel and flight search and two call shortcuts. On creation it posts the device's MAC
 * address to the install endpoint. The JSON reply is handled on the UI thread: it may start an app
 * update and fills ConfigEx with the default currency, currency list and feature flags, which also
 * decide whether the flight status item is shown. Navigation items hand fixed codes to the sliding
 * view, and the back key needs two presses within two seconds to exit. MoreActivity also uses the
 * static version helpers.
 */
package com.talvivo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivo.data.Currency;
import com.talvivo.util.CommonUtils;
import com.talvivo.util.ConfigEx;
import com.talvivo.util.DownLoadAppManager;
import com.talvivo.util.SearchAsyncTask;
import com.talvivo.util.SearchAsyncTask.OnExecutEndListener;
import com.talvivo.view.SliderContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener,OnExecutEndListener{
	LayoutInflater     mInflater;                       //布局文件
	RelativeLayout    mNavigationLayout;                //滑动内容
	FrameLayout       mRootLayout;                      //主布局
	SliderContentView mContentView;                     //主布局 
	
	TextView hotelView=null;
	TextView flightView=null;
	TextView callView=null;
	TextView internationalCallView=null;
	/**
	 * Timer thread used only to reset isQuit after the back-key window.
	 */
	Timer timer = new Timer();  
	/**
	 * Static, so the pending-exit state is not tied to one instance; it is written both from the
	 * UI thread and from the timer thread.
	 */
	private static Boolean isQuit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		DemoApplication.getInstance().addActivity(this);
		// Static reference set to the most recently created instance.
		mCotext=this;
		
		// The reply arrives in onExecutResultData below, which switches to the UI thread before
		// touching views.
		SearchAsyncTask userInstall=new SearchAsyncTask(getInstallParams(), "");
		userInstall.setOnExecutEndListener(MainActivity.this);
		userInstall.execute("http://www.travel-app.example/User/install_app_total.php");
		
		mInflater = LayoutInflater.from(this);	    
		// The root is inflated by hand so the sliding view can be added next to the navigation
		// layout before setContentView. The findViewById calls below work only after that call.
		mRootLayout = (FrameLayout)mInflater.inflate(R.layout.fragment_root, null);
		mNavigationLayout =(RelativeLayout) mRootLayout.findViewById(R.id.navigation_layout);
		mContentView= new SliderContentView(this, this);
		mRootLayout.addView(mContentView);
		
		setContentView(mRootLayout);
		
		hotelView=(TextView) findViewById(R.id.hotel);
		hotelView.setClickable(true);
		hotelView.setOnClickListener(this);
		
		flightView=(TextView) findViewById(R.id.flight);
		flightView.setClickable(true);
		flightView.setOnClickListener(this);
		
		callView=(TextView) findViewById(R.id.call_number);
		callView.setClickable(true);
		callView.setOnClickListener(this);
		internationalCallView=(TextView) findViewById(R.id.number_international);
		internationalCallView.setClickable(true);
		internationalCallView.setOnClickListener(this);

		// Runs after setContentView because it looks up mTvAccount through the activity.
		addNavigationItem();
	}
	
	private View mMyAccountItem,mMyOrderItem,mSearchHistoryItem,mSettingItem,mFeedbackItem,mSearchFlightStatus;
	TextView mTvAccount;
	
	/**
	 * A single entry: the MAC address from CommonUtils under the key "mac".
	 */
	public HashMap<String, String> getInstallParams(){
		HashMap<String ,String> nameValue=new HashMap<String, String>();
		nameValue.put("mac", CommonUtils.getMacAddress());
		return nameValue;
	}
	
	public static Context  mCotext=null;
	@Override
	public void onClick(View v) {
		Intent intent=new Intent(MainActivity.this,TestActivity.class);
		switch (v.getId()) {
		case R.id.hotel:
				  intent=new Intent(this,HotelSearchActivity.class);
				  startActivity(intent); 
			break;
		case R.id.flight:
				  intent=new Intent(this,FlightSearchActivity.class);
				  startActivity(intent); 
			break;
		// ACTION_CALL needs the call permission. If that is refused, a SecurityException is thrown
		// and the same intent is resent as ACTION_DIAL, which only opens the dialer with the
		// number filled in.
		case R.id.call_number:
				  Intent localIntent = new Intent();
				  localIntent.setAction("android.intent.action.CALL");
				  localIntent.setData(Uri.parse(getResources().getString(R.string.number)));
				  try {
					  startActivity(localIntent);
				  } catch (SecurityException e) {
					  startActivity(localIntent.setAction(Intent.ACTION_DIAL));
				  }
			break;
		// Same call-then-dial fallback, using the international number string.
		case R.id.number_international:
			  Intent internationalIntent = new Intent();
			  internationalIntent.setAction("android.intent.action.CALL");
			  internationalIntent.setData(Uri.parse(getResources().getString(R.string.call_number_international)));
			  try {
				  startActivity(internationalIntent);
			  } catch (SecurityException e) {
				  startActivity(internationalIntent.setAction(Intent.ACTION_DIAL));
			  }
			break;
		default:
			break;
		}
	}
	
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The first press sets isQuit, shows a toast and schedules a reset after 2000 ms. A
	        // second press inside that window sends the user to the home screen and then ends the
	        // process with System.exit(0). Every key, back or not, returns false.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	            if (!isQuit == true) {  
	                isQuit = true;  
	                Toast.makeText(getBaseContext(), "Press the Back key to exit the program!",  
	                        Toast.LENGTH_SHORT).show();  
	                TimerTask task = new TimerTask() {  
	                    @Override  
	                    public void run() {  
	                        isQuit = false;  
	                    }  
	                };  
	                timer.schedule(task, 2000);   
	            } else {
	                Intent intentMain = new Intent(Intent.ACTION_MAIN);  
	                intentMain.addCategory(Intent.CATEGORY_HOME);  
	                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	                startActivity(intentMain);    
	                System.exit(0);
	            }  
	        }  
	       
	        return false;  
	    }
	
	/**
	 * Stores uri under the "intentUri" extra key.
	 */
	public  void setIntentExtra(Intent intent, String uri){
		intent.putExtra("intentUri", uri);
	}
	
	public void addNavigationItem(){

		mMyAccountItem=mNavigationLayout.findViewById(R.id.channel_navigation_my_account);
		mTvAccount=(TextView) findViewById(R.id.channel_navigation_item_my_account_textview);
		
		// The account label shows the logged-in user's inner name, otherwise the sign-in text.
		if(DemoApplication.getInstance().isLogin()){
			mTvAccount.setText(DemoApplication.getInstance().getLoginUser().getInnerName());
		}else{
			mTvAccount.setText(R.string.sign_in);
		}
		mMyOrderItem=mNavigationLayout.findViewById(R.id.channel_navigation_my_orders);
		
		mSearchHistoryItem=mNavigationLayout.findViewById(R.id.channel_navigation_item_search_history);
		mSettingItem=mNavigationLayout.findViewById(R.id.channel_navigation_item_settings);
		mFeedbackItem=mNavigationLayout.findViewById(R.id.channel_navigation_item_feed_back);
		
		mSearchFlightStatus=mNavigationLayout.findViewById(R.id.channel_navigation_item_flight_status);
		// Each item passes its own fixed code to startContent on the sliding view, which decides
		// what to show for it.
		mMyAccountItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mContentView.startContent(100);
			}
		});
		mMyOrderItem.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mContentView.startContent(101);
			}
		});
		mSearchHistoryItem.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mContentView.startContent(104);
			}
		});
		mSettingItem.setClickable(true);
		mSettingItem.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mContentView.startContent(105);
			}
		});
		mFeedbackItem.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mContentView.startContent(106);
			}
		});
		
		
		mSearchFlightStatus.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mContentView.startContent(103);
			}
		});

	}

	@Override
	public void onExecutResultData(final Object obj) {
		// A null result is ignored.
		if(obj!=null){
			// Runs on the UI thread because the flag handling changes the visibility of
			// mSearchFlightStatus.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject json=(JSONObject)obj;
						if(json.has("apk_version")){
							String serverVersion=json.getString("apk_version");
							String description=json.getString("description");
							String version_name=getAppVersionName(MainActivity.this);
							
						// An update is offered only when the server version is strictly higher
						// part by part. So "1.10" against "1.9" offers it, while "2.0" against "2"
						// does not.
						if(isNewerVersion(serverVersion, version_name)){
							DownLoadAppManager downLoad=new DownLoadAppManager(MainActivity.this, description);
							downLoad.checkUpdateInfo();
						}
						}
						// Feature flags are read only when the reply carries "defualt_currency". A
						// missing key throws JSONException, and any ConfigEx fields assigned
						// before that point keep their new values.
						if(json.has("defualt_currency")){
							Currency	currency=	Currency.formJSON(json.getJSONObject("defualt_currency"));
							// Takes the second slash-separated piece, e.g. "Dollar/USD" gives
							// "USD".
							ConfigEx.defaultCurrency=currency.currency_name.split("/")[1];
							ConfigEx.defaultCurrencyPrice=Float.parseFloat(currency.price);
							// Boolean.parseBoolean accepts "true" in any letter case; the three
							// flags below match only the exact lower-case "true".
							ConfigEx.isSupportAutoContact=Boolean.parseBoolean(json.getString("isSupportAutoContact"));
							ConfigEx.isSupportClass=json.getString("isSupportClass").equals("true")?true:false;
							ConfigEx.isSupportFlightStateSearch=json.getString("isSupportFlightStateSearch").equals("true")?true:false;
							ConfigEx.isSupportCurrency=json.getString("isSupportCurrency").equals("true")?true:false;
							if(json.has("currency_data")){
								List<Currency> list=new ArrayList<Currency>();
								// getString returns the value's JSON text, which is then parsed
								// into an array; each element becomes one Currency.
								JSONArray array=new JSONArray(json.getString("currency_data"));
								for(int i=0;i<array.length();i++){
									list.add(Currency.formJSON(array.getJSONObject(i)));
								}
								ConfigEx.defaultCurrencyList=list;
							}
							
							if(ConfigEx.isSupportFlightStateSearch){
								mSearchFlightStatus.setVisibility(View.VISIBLE);
									
							}else{
								mSearchFlightStatus.setVisibility(View.GONE);	
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
				}
			});
		}
	
 }
	
	/**
	 * 广播受到及处理服务返回信息
	 */
	
private class LocationBroadcastReceiver  extends BroadcastReceiver{

		/**
		 * Only the "locationAction" broadcast is handled. It marks location as ready, sends a GET
		 * geocode request with the "location" extra as latlng, and shows that extra in a toast. It
		 * then unregisters the receiver, so one broadcast is processed per registration.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("locationAction")){
				DemoApplication.isLocationOk=true;
				HashMap<String, String> paramsMap=new HashMap<String, String>();
				paramsMap.put("latlng", intent.getStringExtra("location"));
				paramsMap.put("language", "en");
				paramsMap.put("sensor", "true");
				SearchAsyncTask  searchTask=new SearchAsyncTask(paramsMap, "", "GET");
				searchTask.setOnExecutEndListener(new OnExecutEndListener() {
					
					@Override
					public void onExecutResultData(Object obj) {
						// The geocode reply is only logged: each result with formatted_address has
						// its address and its geometry.location lat and lng written to the debug
						// log.
						try {
							if(obj!=null){
								JSONObject json=(JSONObject) obj;
								JSONArray results=json.getJSONArray("results");
								for(int i=0;i<results.length();i++){
							JSONObject	result=results.getJSONObject(i);
							if(result.has("formatted_address")){
								JSONObject locationJSON=result.getJSONObject("geometry").getJSONObject("location");
								String address=result.getString("formatted_address");
								Log.d("test",address);
								String lat=locationJSON.getString("lat");
								String lng=locationJSON.getString("lng");
								Log.d("test",address+" lat = "+lat+" lng = "+lng);
							}
									
								}
								Log.d("test",json.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				searchTask.execute("http://maps.google.com/maps/api/geocode/json");
				Toast.makeText(context, intent.getStringExtra("location"), Toast.LENGTH_LONG).show();
				unregisterReceiver(this);
			}
			
		}
		
	}
	    
	/** Whether the dotted version newer is above current, part by part; a part that is no number counts 0. */
	public static boolean isNewerVersion(String newer, String current) {
		// Parts are compared left to right and the first difference decides; if all parts are
		// equal the result is false. Example: for "1.2.1" against "1.2", parts 1 and 2 match, then
		// 1 against a missing part counted as 0 gives true.
		String[] n = newer.split("\\."), c = current.split("\\.");
		for (int i = 0; i < Math.max(n.length, c.length); i++) {
			int diff = versionPart(n, i) - versionPart(c, i);
			if (diff != 0) {
				return diff > 0;
			}
		}
		return false;
	}

	/**
	 * Out-of-range indexes and unparsable parts both count as 0, so "" or the "x" in "1.x" compare
	 * as 0. trim lets " 3" parse as 3.
	 */
	private static int versionPart(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns "" when the package info cannot be read (the exception is logged) or when
	 * versionName is null or empty, so callers never get null.
	 */
	public static String getAppVersionName(Context context) {
	    String versionName = "";
	    try {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        versionName =pi.versionName;
	        int versionCode = pi.versionCode;
	        if (versionName == null || versionName.length() <= 0) {
	            return "";
	        }
	    } catch (Exception e) {
	        Log.e("VersionInfo", "Exception", e);
	    }
	    return versionName;
	}

}
