/*
 * Static helpers for the rest of the app: showing and hiding the soft keyboard, converting dp to
 * pixels, hashed cache file names, intent checks, a device MAC lookup, and a version check that
 * downloads and parses an XML document. It also holds the server endpoint URLs. The currency
 * helpers read the shared DemoApplication.currencyListArray, and setDefaultCurrency falls back to
 * ConfigEx.defaultCurrencyList, so neither has any effect until that list is loaded.
 * getLastVersion does blocking network I/O and is run off the main thread by
 * SearchAsyncCkeckVersion.
 */
package com.talvivo.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvivo.DemoApplication;
import com.talvivo.data.Currency;
import com.talvivo.server.UserServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;

public class CommonUtils {

	/**
	 * Shared flag written only by checkNetWordkEnable, which sets it to true.
	 */
	private static boolean isNetWorkEnable = false;

	/**
	 * Date.toString() starts with the three-letter English day abbreviation ("EEE MMM dd HH:mm:ss
	 * zzz yyyy"), so the first three characters give a value such as "Mon".
	 */
	public static String getWeekDay(Date date) {
		return date.toString().substring(0, 3);

	}

	/**
	 * Returns false when either argument is null or the input method service is unavailable.
	 * Otherwise it returns the manager's own result. That call uses the view's window token, so
	 * the view has to be attached to a window.
	 */
	public static boolean hideInputMethod(Context context, View view) {
		if (context == null || view == null) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		return false;
	}

	/**
	 * Asks the input method to show the keyboard for this view with no flags. The view normally
	 * has to have focus for the request to succeed.
	 */
	public static boolean showInputMethod(Context context, View view) {
		if (context == null || view == null) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.showSoftInput(view, 0);
		}

		return false;
	}

	/**
	 * Multiplies by the display density scale without rounding. For example, 16 dp at density 2.0
	 * gives 32.0 px.
	 */
	public static float dpToPixel(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.density);
	}

	/**
	 * Builds the name from the MD5 of the UTF-8 path plus the original extension, so "img/a.png"
	 * becomes a hex string followed by ".png". Returns null for null input, for a path ending in a
	 * slash, when getSuffix returns null, or when hashing throws.
	 */
	public static String getHashedFileName(String fileName) {
		if (fileName == null || fileName.endsWith("/")) {
			return null;
		}

		String suffix = getSuffix(fileName);
		StringBuilder hashedName = null;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] dstbytes = md.digest(fileName.getBytes("UTF-8"));

			hashedName = new StringBuilder();
			for (int i = 0; i < dstbytes.length; i++) {
				// toHexString writes each byte without padding, so a byte yields one or two
				// characters. The hex part is therefore between 16 and 32 characters long.
				hashedName.append(Integer.toHexString(0xFF & dstbytes[i]));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return (hashedName != null && suffix != null) ? hashedName.toString()
				+ "." + suffix : null;
	}

	/**
	 * Returns the text after the last dot, as in "x.png" giving "png". Returns "" when the last
	 * dot comes before the last slash, as in "a.b/c" or "a/b". Returns null only when the name has
	 * neither a dot nor a slash, as in "abc".
	 */
	private static String getSuffix(String fileName) {
		int dot_point = fileName.lastIndexOf(".");
		int sl_point = fileName.lastIndexOf("/");
		if (dot_point < sl_point) {
			return "";
		} else if (dot_point != -1) {
			return fileName.substring(dot_point + 1);
		} else {
			return null;
		}
	}

	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, meaning
	 * startActivity can launch it. Checking this first avoids ActivityNotFoundException.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();

		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public static final String GPS_SEARCH_CITY_URL = "http://maps.google.com/maps/api/geocode/json";

	/**
	 * Base for the endpoint constants below, so changing it moves all of them. getLastVersion
	 * builds its URL from its own literal instead.
	 */
	public static final String HTTP_URL = "http://www.tripdesk.example";

	public static final String CHECK_APP_VERSION_URL = HTTP_URL
			+ "/Apk/Tripdesk.apk";

	public static final String FLIGHT_SEARCH_URL = HTTP_URL
			+ "/mobile_interface/mobile_search_flight_interface_versoin_10.php";

	public static final String PASSENGER_CHANGED_SEARCH_CLASS_URL = HTTP_URL
			+ "/mobile_interface/update_order_fairs.php";

	public static final String PASSENGER_URL = HTTP_URL
			+ "/Order/passenger.php";

	public static final String CONTACT_URL = HTTP_URL
			+ "/Order/contact_version_9.php";

	public static final String ORDER_URL = HTTP_URL + "/Order/";

	public static final String IMAGE_RESOUCE_FOR_WEBSIT_URL = HTTP_URL
			+ "/hotel_backup/images/hotels_image/";

	public static final String IMAGE_RESOUCE_FOR_MOBILE_URL = HTTP_URL
			+ "/hotel_backup/images/hotels_image/mobile/";

	public static final String USER_INSTALL_URL = HTTP_URL
			+ "/User/install_app_total.php";
	public static final String USER_LOGIN_URL = HTTP_URL
			+ "/Json/registry_version_9.php";

	public static final String ORDER_INSERT_URL = HTTP_URL
			+ "/Order/insert_order_version_9.php";

	public static final String USER_REGISTRY_URL = HTTP_URL
			+ "/User/user_registry_version_9.php";

	public static final String QUERY_PASSENGER_URL = HTTP_URL
			+ "/Order/query_passenger.php";

	public static final String QUERY_CONTACT_URL = HTTP_URL
			+ "/Order/query_contact_version_9.php";

	public static final String QUERY_ORDER_URL = HTTP_URL
			+ "/Order/query_order_version_9.php";

	public static final String USER_SEARCH_INFO_URL = HTTP_URL
			+ "/User/user_search.php";

	public static final String USER_UPDATE_INFO_URL = HTTP_URL
			+ "/User/user_update_infomation.php";

	public static final String USER_UPDATE_PASSWORD_URL = HTTP_URL
			+ "/User/user_update_password.php";

	public static final String SEARCH_CURRENCY_URL = HTTP_URL
			+ "/read_currency_data.php";

	public static final String HOTEL_SEARCH_URL = HTTP_URL
			+ "/mobile_interface/search_hotel.php";

	public static final String LOAD_HOTEL_URL = HTTP_URL
			+ "/mobile_interface/hotel_load_functions.php";

	public static final String LOAD_ROOM_TYPE_URL = HTTP_URL
			+ "/mobile_interface/hotel_search_room_type.php";

	public static final String LOAD_ROOM_URL = HTTP_URL
			+ "/mobile_interface/hotel_search_room.php";

	public static final String ROOM_PRICE_SEARCH_URL = HTTP_URL
			+ "/hotel_backup/Json/hotel_room_price.php";

	public static final String LOAD_ROOM_UPDATE_FARES_URL = HTTP_URL
			+ "/mobile_interface/search_hotel_room_fares_update.php";

	public static final String LOAD_FAIRS_URL = HTTP_URL
			+ "/mobile_interface/load_fairs.php";

	public static final String INSERT_HOTEL_ORDER_UTL = HTTP_URL
			+ "/Order/insert_hotel_order.php";

	public static final String LOAD_PAY_METHOD_URL = HTTP_URL
			+ "/mobile_interface/search_payment_method.php";

	public static final String LOAD_HOTEL_INFOMATION_URL = HTTP_URL
			+ "/mobile_interface/load_hotel_infomation.php";

	public static final String LOAD_HOTEL_GUEST_URL = HTTP_URL
			+ "/mobile_interface/search_hotel_guest_list.php";

	public static final String SAVE_HOTEL_GUEST_URL = HTTP_URL
			+ "/mobile_interface/add_hotel_guest.php";

	public static final String MPU_PAYMENT_URL = HTTP_URL
			+ "/payment/mpu_payment.php";

	public static final String TCTP_PAYMENT_URL = HTTP_URL
			+ "/payment/2c2p_payment_.php";

	public static final String PAYPAL_PAYMENT_URL = HTTP_URL
			+ "/payment/cb_bank_payment.php";

	public static final String LOCATION_ACTION = "locationAction";

	public static final String LOCATION = "location";

	static Timer timer = new Timer();

	/**
	 * Every entry overwrites the result and the scan never stops early. For a non-USD name, the
	 * last entry whose part after "/" matches decides the price. For "USD", every entry sets
	 * something (its price on a match, 1 otherwise), so the last entry in the list decides.
	 * Returns 0 when the list is null or nothing matches. Each currency_name must contain a slash,
	 * or the [1] index throws.
	 */
	public static float getCurrencyPrice(String currencyName) {
		float currency_price = 0.0f;
		if (DemoApplication.currencyListArray != null) {
			for (Currency currency : DemoApplication.currencyListArray) {
				String currency_name = currency.currency_name.split("/")[1];
				if (currency_name.equals(currencyName)) {
					currency_price = Float.parseFloat(currency.price);
				} else if (currencyName.equals("USD")) {
					currency_price = 1;
				}
			}
			return currency_price;
		} else {
			return currency_price;
		}
	}

	/**
	 * Uses the same scan as getCurrencyPrice but assigns DemoApplication.defualtCurrency. For
	 * "USD", each non-matching entry sets the default to the MMK entry of
	 * ConfigEx.defaultCurrencyList, when that list is set, so the last entry decides between the
	 * USD entry and MMK. Nothing changes when the list is null or no entry matches a non-USD name.
	 */
	public static void setDefaultCurrency(String currencyName) {
		if (DemoApplication.currencyListArray != null) {
			for (Currency currency : DemoApplication.currencyListArray) {
				String currency_name = currency.currency_name.split("/")[1];
				if (currency_name.equals(currencyName)) {
					DemoApplication.defualtCurrency = currency;
				} else if (currencyName.equals("USD")) {
					if (ConfigEx.defaultCurrencyList != null) {
						for (Currency mmkCurrency : ConfigEx.defaultCurrencyList) {
							if (mmkCurrency.currency_name.split("/")[1]
									.equals("MMK")) {
								DemoApplication.defualtCurrency = mmkCurrency;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param countryId
	 * @param countryCode
	 * @param phoneNumber
	 */
	public static String sendCheckcode(final String countryId,
			final String countryCode, final String phoneNumber) {
		// Passes the three values to UserServer's login with "" and "0" as the last two arguments,
		// and returns its string unchanged.
		return UserServer.getInstance().login(countryId, countryCode,
				phoneNumber, "", "0");

	}

	/**
	 * Prefers the Wi-Fi interface address from WifiManager. Only when that yields null does it ask
	 * the default Bluetooth adapter. Returns null when neither gives an address.
	 */
	public static String getMacAddress() {
		String strMacAddress = null;
		String m_szBTMAC = null;
		// 获取wifi管理器
		WifiManager wifiMgr = (WifiManager) DemoApplication.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
				.getConnectionInfo());
		if (null != wifiInfo) {
			strMacAddress = wifiInfo.getMacAddress();
		}
		if (strMacAddress == null) {
			// Local Bluetooth adapter
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			m_szBTMAC = m_BluetoothAdapter.getAddress();
			if (m_szBTMAC != null) {
				strMacAddress = m_szBTMAC;
			}

		}

		return strMacAddress;
	}

	/**
	 * Blocking network call, so it must not run on the main thread. Concatenates the text of each
	 * version, url and description element in document order, as in
	 * "version=...,url=...,description=...,", with every entry followed by a comma. Any exception
	 * makes it return "".
	 */
	public static String getLastVersion() {
		InputStream xmlStream = null;
		HttpURLConnection conn = null;
		StringBuffer versionNumBuff = new StringBuffer();
		try {
			URL url = new URL("http://www.tripdesk.example/Apk/Tripdesk.apk");
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; the read timeout stays at the connection default.
			conn.setConnectTimeout(5 * 1000);
			xmlStream = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xmlStream, "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if ("version".equals(parser.getName())) {
						// nextText() leaves the parser on the element's END_TAG, so the next() at
						// the end of the loop moves past it.
						versionNumBuff.append("version=").append(
								parser.nextText()).append(",");
					} else if ("url".equals(parser.getName())) {
						versionNumBuff.append("url=").append(parser.nextText())
								.append(",");
					} else if ("description".equals(parser.getName())) {
						versionNumBuff.append("description=").append(
								parser.nextText()).append(",");
					}
					break;
				default:
					break;
				}
				type = parser.next();
			}
			return versionNumBuff.toString() + "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Sets isNetWorkEnable to true and returns it, so every caller gets true.
	 */
	public static boolean checkNetWordkEnable(Activity activity) {
		isNetWorkEnable = true;
		return isNetWorkEnable;

	}

}
