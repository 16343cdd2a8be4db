/*
 * Holds process-wide app state: static lookup tables filled in onCreate, plus the signed-in user,
 * password, saved passengers, contacts and last flight search, kept in default SharedPreferences
 * or in per-user JSONCache stores. onCreate fills the airline-icon and currency tables and starts
 * a background city load, but only in a process whose name resolves to an installed package. The
 * user name, password and login user are read from preferences lazily and kept in fields until
 * loginOut clears them. Most passenger and contact methods act only while mCurrentUser is not
 * User.NULL, and they use caches named after the current user's inner name, so a user must first
 * be set through setUserJson or getLoginUser.
 */
package com.talvivo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.talvivo.data.ContactUser;
import com.talvivo.data.Currency;
import com.talvivo.data.FlightData;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.data.JSONCache;
import com.talvivo.data.Passenger;
import com.talvivo.data.User;
import com.talvivo.manager.CityManager;
import com.easemob.chat.ConnectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoApplication extends Application {
	public static String TAG = "demotag";
	public static boolean isDebug = false;
	public static boolean isLocationOk = false;
	/**
	 * Maps an airline display name, matched exactly and case-sensitively, to a drawable id; being
	 * static, it outlives activities and is refilled on each onCreate, where repeated puts simply
	 * overwrite.
	 */
	public static Map<String, Integer> airelineMap = new HashMap<String, Integer>();
	/**
	 * Keys are "USD/XXX" pair names and values are display names; the "USD/USD" entry matches the
	 * name given to defualtCurrency in onCreate.
	 */
	public static Map<String, String> currencyMap = new HashMap<String, String>();
	public static String currency = "";
	public static Currency defualtCurrency = new Currency();
	public static int TRIOTYPE = 0;
	public static List<Currency> currencyListArray = null;
	public final static String MARKETING_CODE = "";

	public static final String LOGIN_SUCCESS = "success";
	public final String PREF_USERNAME = "username";
	public final String PREF_USEROBJECT = "userObj";
	public final String PREF_SEARCH_REQUEST = "searchRequest";
	private static final String PREF_PWD = "pwd";
	
	public static Context applicationContext;
	/**
	 * Set in onCreate only after the process-name check passes, so getInstance returns null before
	 * that or in a process where the check fails.
	 */
	private static DemoApplication instance;

	private String userName = null;
	private User loginUser = null;
	private String password = null;

	/**
	 * User.NULL is a sentinel compared by reference; while it holds, the guarded passenger and
	 * contact methods do nothing or return empty results. It is changed by getLoginUser,
	 * setUserJson and loginOut.
	 */
	private User mCurrentUser = User.NULL;
	private ContactUser mContatctUser = ContactUser.NULL;
	private List<Passenger> mPassengerList = new ArrayList<Passenger>();
	private List<ContactUser> mContactUserList = new ArrayList<ContactUser>();
	private FlightData mStartFlightData;
	private FlightData mReturnFlightData;

	private NotificationManager mNotificationManager;

	public DemoApplication() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// getAppName returns null when no running process has this pid, or when that process name
		// is not an installed package name (for example "package:suffix"), because the lookup
		// throws; such processes get none of the setup below.
		if (processAppName == null || processAppName.equals("")) {
			// skip initialization when the current process name cannot be resolved
			return;
		}
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The static context set here is used by every preferences and cache call in this class,
		// so those calls depend on onCreate having reached this point.
		applicationContext = this;
		instance = this;

		airelineMap.put("Air Asia", R.drawable.icon_airline_fd);
		airelineMap.put("Air China", R.drawable.icon_airline_ca);
		airelineMap.put("Air Mandalay", R.drawable.icon_airline_6t);
		airelineMap.put("XIAMEN AIRLINES", R.drawable.icon_airline_mf);

		airelineMap.put("Shanghai Airlines", R.drawable.icon_airline_fm);
		airelineMap.put("Hainan Airlines", R.drawable.icon_airline_hu);
		airelineMap.put("Japan Airlines", R.drawable.icon_airline_jl);
		airelineMap.put("Lufthansa", R.drawable.icon_airline_lh);
		airelineMap.put("Air France", R.drawable.icon_airline_af);
		airelineMap.put("Shandong Airlines", R.drawable.icon_airline_cdg);
		airelineMap.put("Sichuan Airlines", R.drawable.icon_airline_csc);
		airelineMap.put("THAI AIRASIA X COMPANY", R.drawable.icon_airline_xj);
		airelineMap.put("OMAN AIR", R.drawable.icon_airline_wy);
		airelineMap.put("MED VIEW AIRLINES", R.drawable.icon_airline_vl);
		airelineMap.put("VIETJET AVIATION", R.drawable.icon_airline_vj);
		airelineMap.put("AIR AUSTRAL", R.drawable.icon_airline_uu);
		airelineMap.put("SRILANKAN AIRLINES", R.drawable.icon_airline_ul);
		airelineMap.put("SCOOT", R.drawable.icon_airline_tz);
		airelineMap.put("TURKISH AIRLINES", R.drawable.icon_airline_tk);
		airelineMap.put("SCANDINAVIAN AIRLINES", R.drawable.icon_airline_sk);
		airelineMap.put("INDONESIA AIRASIA", R.drawable.icon_airline_qz);
		airelineMap.put("LAO AIRLINES", R.drawable.icon_airline_qv);
		airelineMap.put("QANTAS AIRWAYS", R.drawable.icon_airline_qf);
		airelineMap.put("PHILIPPINE AIRLINES", R.drawable.icon_airline_qz);
		airelineMap.put("AUSTRIAN AIRLINES", R.drawable.icon_airline_os);
		airelineMap.put("SWISS INTERNATIONAL AIRLINES",
				R.drawable.icon_airline_lx);
		airelineMap.put("KENYA AIRWAYS", R.drawable.icon_airline_kq);
		airelineMap.put("CAMBODIA ANGKOR AIR", R.drawable.icon_airline_k6);
		airelineMap.put("JET ASIA AIRWAYS", R.drawable.icon_airline_jf);
		airelineMap.put("BEIJING CAPITAL AIRLINES", R.drawable.icon_airline_jd);
		airelineMap.put("Japan Air System", R.drawable.icon_airline_jas);
		airelineMap.put("ETIHAD AIRWAYS", R.drawable.icon_airline_ey);
		airelineMap.put("EMIRATES", R.drawable.icon_airline_ek);
		airelineMap.put("DELTA AIRLINES", R.drawable.icon_airline_dl);
		airelineMap.put("Cathay Pacific", R.drawable.icon_airline_cx);
		airelineMap.put("ROYAL BRUNEI", R.drawable.icon_airline_bi);
		airelineMap.put("American Airlines", R.drawable.icon_airline_6e);

		airelineMap.put("All Nippon Airways", R.drawable.icon_airline_nh);
		airelineMap.put("Bangkok Airways", R.drawable.icon_airline_pg);
		airelineMap.put("China Airlines Co., Ltd.", R.drawable.icon_airline_ci);
		airelineMap.put("China Eastern Airlines", R.drawable.icon_airline_mu);
		airelineMap.put("China Southwest Airlines", R.drawable.icon_airline_sz);
		airelineMap.put("Myanmar National Airlines",
				R.drawable.icon_airline_mna);
		airelineMap.put("Korean Air", R.drawable.icon_airline_ke);
		airelineMap
				.put("Malaysia Airlines System (MAS)", R.drawable.icon_airline_mh);
		airelineMap.put("Singapore Airlines", R.drawable.icon_airline_sq);
		airelineMap.put("Thai Airways International", R.drawable.icon_airline_tg);
		airelineMap.put("Myanmar Airways International", R.drawable.icon_airline_8m);
		
		
		airelineMap.put("Air Bagan", R.drawable.icon_airline_w9);
		airelineMap.put("Golden Myanmar Airline", R.drawable.icon_airline_y5);
		airelineMap.put("Jetstar Asia Airways", R.drawable.icon_airline_3k);
		airelineMap.put("Nok Air", R.drawable.icon_airline_dd);
		airelineMap.put("Mann Yadanarpon Airlines", R.drawable.icon_airline_7y);
		airelineMap.put("Biman Bangladesh Airlines", R.drawable.icon_airline_bg);
		airelineMap.put("China Southern Airlines", R.drawable.icon_airline_cz);
		airelineMap.put("Condor", R.drawable.icon_airline_de);
		airelineMap.put("Air KBZ", R.drawable.icon_airline_k7);
		airelineMap.put("FMI Air", R.drawable.icon_airline_nd);
		airelineMap.put("Tiger Airline", R.drawable.icon_airline_tr);
		airelineMap.put("Asian Wings", R.drawable.icon_airline_yj);
		airelineMap.put("Silk Air", R.drawable.icon_airline_mi);
		airelineMap.put("Yangon Airways", R.drawable.icon_airline_yh);
		airelineMap.put("Vietnam Airlines", R.drawable.icon_airline_vn);
		
		airelineMap.put("Dragon Air", R.drawable.icon_airline_ka);
		airelineMap.put("Qatar Airways", R.drawable.icon_airline_qr);
		airelineMap.put("Air India", R.drawable.icon_airline_ai);
		airelineMap.put("Garuda Indonesia", R.drawable.icon_airline_e5);
		airelineMap.put("APEX Airlines", R.drawable.icon_airline_so);


		// Both spellings are listed because lookups are exact HashMap matches, and keys that
		// differ only in case are different keys.
		airelineMap.put("EVA AIRLINE", R.drawable.icon_airline_ek);
		airelineMap.put("EVA Airline", R.drawable.icon_airline_ek);
		
		currencyMap.put("USD/MMK", "Myanmar kyats");
		currencyMap.put("USD/CNY", "Chinese Yuan");
		currencyMap.put("USD/NZD", "New Zealand Dollar");
		currencyMap.put("USD/SGD", "Singapore Dollar");
		currencyMap.put("USD/AUD", "Australian Dollar");
		currencyMap.put("USD/PHP", "Phiipine Peso");
		currencyMap.put("USD/HKD", "Hong Kong Dollar");
		currencyMap.put("USD/THB", "Thar Baht");
		currencyMap.put("USD/IDR", "Indonesia Rupiahs");
		currencyMap.put("USD/INR", "India ruby");
		currencyMap.put("USD/VND", "Vietnamese Dong");
		currencyMap.put("USD/LAK", "Lao Kip");
		currencyMap.put("USD/KHR", "Kampuchean Riel");
		currencyMap.put("USD/USD", "United States Dollar");

		
		// The default pairs with the "USD/USD" key in currencyMap and uses price "1" and id 0.
		defualtCurrency.currency_name = "USD/USD";
		defualtCurrency.price = "1";
		defualtCurrency.id = 0;
		
		// Started last, after the tables are filled; execute returns to onCreate at once, and the
		// task's result is ignored.
		LoadCityDataTask task = new LoadCityDataTask();
		task.execute();
		
	}

	/**
	 * Makes the first CityManager.getInstance() call run on a worker thread instead of the main
	 * thread during startup.
	 */
	class LoadCityDataTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			// loads the city data in the background
			CityManager.getInstance();

			return null;
		}

	}
	
	/**
	 * 确保根目录和缓存目录存在
	 * 
	 * @return 当前应用实例
	 */
	public static DemoApplication getInstance() {
		// mkdir creates one level only, so ROOT_DIR's parent must already exist; the cache
		// directory is created only in this same branch, when the root was missing.
		File muFile = new File(Constant.ROOT_DIR);
		if (!muFile.exists()) {
			muFile.mkdir();
			File cacheFile = new File(Constant.CACHE_DIR);
			cacheFile.mkdir();
		}
		return instance;
	}

	/**
	 * 获取当前用户Name
	 */
	public String getUserName() {
		// Preferences are read only while the field is null, so a missing key is retried on every
		// call, and a found name stays cached until loginOut.
		if (userName == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			userName = settings.getString(PREF_USERNAME, null);
		}
		return userName;
	}

	/**
	 * 获取当前LoginUser
	 */
	public User getLoginUser() {

		if (loginUser == null) {
			try {
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(applicationContext);
				// With no stored JSON, both fields stay null and the method returns null; a parse
				// failure is printed and also yields null. A successful read sets mCurrentUser as
				// well, which enables the passenger and contact methods.
				if(settings.getString(PREF_USEROBJECT, null)!=null)
				mCurrentUser = loginUser = User
						.formJSON(new JSONObject(settings.getString(
								PREF_USEROBJECT, null)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return loginUser;
	}

	/**
	 * 获取当前password
	 */
	public String getPassword() {
		if (password == null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			password = settings.getString(PREF_PWD, null);
		}
		return password;
	}

	/**
	 * 设置当前userName
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		// A null name is ignored; the field changes only when commit reports that the write
		// succeeded.
		if (username != null) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			if (settings.edit().putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}

	/**
	 * 设置password
	 */
	public void setPassword(String pwd) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// Unlike setUserName, a null pwd is passed on to putString; the field is updated only if
		// commit succeeds.
		if (settings.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	/**
	 * Scans running processes for the one with pID and returns its name, but only after
	 * getApplicationInfo accepts that name as a package; any exception from that lookup is
	 * swallowed and the scan continues, ending with null.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	private void showInvitedNotification(String uName) {
	}

	private List<Activity> activityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {

		
	}
	
	public FlightData getStartFlightData() {
		return mStartFlightData;
	}

	public void setStartFlightData(FlightData startData) {
		mStartFlightData = startData;
	}

	/**
	 * 当前登陆用户的联系人
	 * 
	 * @param contactUser
	 */
	public void setContactUser(ContactUser contactUser) {
		// Ignored when nobody is logged in; otherwise the contact is written straight to the
		// per-user cache by saveContactUser.
		if (mCurrentUser != User.NULL) {
			mContatctUser = contactUser;
			saveContactUser();
		}

	}

	public ContactUser getContactUser() {
		ContactUser user;
		if (mCurrentUser != User.NULL) {
			// Loading with false overwrites mContatctUser with each cached entry in turn, so the
			// last entry from getAllItems wins; with an empty cache, the previous value stays.
			loadContactUser(false);
			user = mContatctUser;
		} else {
			user = ContactUser.NULL;
		}
		return user;
	}

	public ContactUser getContactUserById(String contactIndex) {
		ContactUser tempContactUser = new ContactUser();
		tempContactUser.contactIndex = contactIndex;

		// Unlike the other contact getters, this one does not check mCurrentUser, so it reads the
		// cache named after whichever user is current.
		loadContactUser(true);

		ContactUser contactUser = ContactUser.NULL;
		// Arrays.binarySearch needs the list sorted by the same ordering ContactUser uses for
		// comparison. The list is rebuilt from cache order right before the search, so it is
		// sorted here.
		Collections.sort(mContactUserList);
		int result = Arrays.binarySearch(mContactUserList.toArray(),
				tempContactUser);
		// binarySearch returns a negative insertion point when there is no match, which leaves
		// ContactUser.NULL; a match index is valid for the list because the array was copied from
		// it after sorting.
		if (result >= 0) {
			contactUser = mContactUserList.get(result);
		}
		return contactUser;
	}


	public List<ContactUser> getContactUserList() {
		List<ContactUser> ContactUserList;
		if (mCurrentUser != User.NULL) {
			loadContactUser(true);
			// Returns the internal list itself, so a caller's changes affect it until the next
			// load clears and refills it.
			ContactUserList = mContactUserList;
		} else {
			ContactUserList = new ArrayList<ContactUser>();
		}
		return ContactUserList;
	}

	/**
	 * 设置完备的乘客
	 * 
	 * @param listPassenger
	 */
	public void setPassengerList(List<Passenger> listPassenger) {
		if (mCurrentUser != User.NULL) {
			// The given items are copied in, and savePassengers then writes each one under its
			// mId; cache entries for ids that are not in the new list stay in the cache.
			mPassengerList.clear();
			mPassengerList.addAll(listPassenger);
			savePassengers();
		}
	}

	public List<Passenger> getPassengerList() {
		List<Passenger> listPassenger;
		if (mCurrentUser != User.NULL) {
			loadPassengers();
			listPassenger = mPassengerList;
		} else {
			listPassenger = new ArrayList<Passenger>();
		}
		return listPassenger;
	}

	/**
	 * Searches the in-memory list, without reloading. The list is first sorted by the ordering
	 * Passenger uses for comparison, as the search needs.
	 */
	public Passenger getPassengerById(String id) {
		Passenger p = new Passenger();
		p.mId = id;
		Passenger result = Passenger.NULL;
		Collections.sort(mPassengerList);
		int ret = Arrays.binarySearch(mPassengerList.toArray(), p);
		if (ret >= 0) {
			result = mPassengerList.get(ret);
		}
		return result;
	}

	public boolean removePassengerById(String id) {
		Passenger p = new Passenger();
		p.mId = id;
		boolean result = false;
		// Sorting first keeps the index from binarySearch valid for remove; the entry is dropped
		// both from memory and from the cache under the same id.
		Collections.sort(mPassengerList);
		int ret = Arrays.binarySearch(mPassengerList.toArray(), p);
		if (ret >= 0) {
			mPassengerList.remove(ret);
			new JSONCache(applicationContext, "passengers_"
					+ mCurrentUser.getInnerName()).removeItem(id);
			result = true;
		}
		return result;
	}

	private void savePassengers() {
		JSONCache cache = new JSONCache(applicationContext, "passengers_"
				+ mCurrentUser.getInnerName());
		for (Passenger passenger : mPassengerList) {
			// Keyed by mId, so a passenger whose id is already cached replaces that entry.
			cache.putItem(passenger.mId, Passenger.toJSON(passenger));
		}
	}

	private void loadPassengers() {
		JSONCache cache = new JSONCache(applicationContext, "passengers_"
				+ mCurrentUser.getInnerName());
		List<JSONObject> listJSON = cache.getAllItems();

		// The in-memory list is replaced by the cache contents, in the order getAllItems returns
		// them.
		mPassengerList.clear();
		for (JSONObject json : listJSON) {
			mPassengerList.add(Passenger.fromJSON(json));
		}
	}

	public HashMap<String, String> getHashUser() {
		HashMap<String, String> user = new HashMap<String, String>();
		// With nobody logged in, the map carries userId "0"; the second getLoginUser call returns
		// the already cached field.
		if (getLoginUser() == null) {
			user.put("userId", "0");
		} else {
			user.put("userId", getLoginUser().getId());
		}
		return user;
	}

	private void saveContactUser() {
		JSONCache cache = new JSONCache(applicationContext, "contact_"
				+ mCurrentUser.getInnerName());
		
		// The counter comes from preferences, defaults to "0" and must parse as an int. Example:
		// with counter "3", a contact whose contactIndex has no cache entry gets index "4", and
		// "4" is saved back; a contact already cached keeps its index, and "3" is written back
		// unchanged.
		String key = getContctIndex();
		int index = Integer.parseInt(key);
		if (cache.getItem(mContatctUser.contactIndex) == null) {
			mContatctUser.contactIndex = String.valueOf(index+=1);
		}
		cache.putItem(mContatctUser.contactIndex,
				ContactUser.toJSON(mContatctUser));
		this.setContactIndex(String.valueOf(index));


	}

	/**
	 * With true, every cached entry is parsed into mContactUserList; with false, the list is still
	 * cleared and only mContatctUser is refreshed.
	 */
	private void loadContactUser(boolean isListRequect) {
		JSONCache cache = new JSONCache(applicationContext, "contact_"
				+ mCurrentUser.getInnerName());
		List<JSONObject> objects = cache.getAllItems();

		mContactUserList.clear();
		for (JSONObject jsonObject : objects) {
			if (isListRequect) {
				mContactUserList.add(ContactUser.fromJSON(jsonObject));
			} else {
				mContatctUser = ContactUser.fromJSON(jsonObject);
			}
		}
	}

	private static final String PREF_CONTACT = "pref_contact";

	/**
	 * Stores the contact counter as a string; the commit result is not checked.
	 */
	public void setContactIndex(String index) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(PREF_CONTACT, index).commit();

	}

	/**
	 * The default "0" gives the first saved contact the index "1".
	 */
	public String getContctIndex() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return settings.getString(PREF_CONTACT, "0");
	}


	/**
	 * Every callback is empty, so connection events lead to no action here.
	 */
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisConnected(String error) {
		}

		@Override
		public void onConnecting(String progress) {

		}

		@Override
		public void onReConnected() {

		}

		@Override
		public void onReConnecting() {
		}

	}

	public void loginOut() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = settings.edit();
		// Only the name, user JSON and password keys are removed; the saved search request and the
		// contact counter remain.
		editor.remove(PREF_USERNAME);
		editor.remove(PREF_USEROBJECT);
		editor.remove(PREF_PWD);
		editor.commit();

		userName = null;
		password = null;
		loginUser = null;
		// Resetting to User.NULL makes the guarded passenger and contact getters return empty
		// results until a user is set again.
		mCurrentUser = User.NULL;
	}

	public void setUserJson(JSONObject userJson) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_USEROBJECT, userJson.toString());
		editor.commit();
		// Preferences get the raw JSON string, which getLoginUser parses later; mCurrentUser is
		// set directly from the same object.
		mCurrentUser = User.formJSON(userJson);
	}

	public void setSearchRequest(FlightSearchRequest request) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_SEARCH_REQUEST,
				FlightSearchRequest.toJSON(request).toString());
		editor.commit();
	}

	public FlightSearchRequest getFlightSearchRequest() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		// With nothing saved, the default is an empty string, which JSONObject rejects with a
		// JSONException, so the method returns null.
		String fJSonRequest = settings.getString(PREF_SEARCH_REQUEST, "");
		FlightSearchRequest request = null;
		try {
			JSONObject fJSon = new JSONObject(fJSonRequest);
			request = FlightSearchRequest.fromJSON(fJSon);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return request;

	}

	public boolean isLogin() {
		// Goes through getLoginUser, so the first call may read and parse the stored user JSON.
		if (getLoginUser() != null)
			return true;
		return false;
	}

}
