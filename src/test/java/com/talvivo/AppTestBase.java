package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ServerSocket;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talvivo.data.Currency;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.util.HttpUtils;

import stub.BackendServer;

/**
 * Base of the jobs' tests: the backend replacement of stubs/ on a free port, server.url pointing
 * the app at it, waits for the app's background tasks, which run on real threads, and the helpers
 * that several test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer backend;
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = BackendServer.start(0);
			answerContentWithTheStream();
		}
		System.setProperty("server.url", backend.url());
	}

	/**
	 * Android's URLConnection.getContent answers every content type with the response stream,
	 * which AsyncImageLoader reads as one; the JDK makes AWT image sources of images instead.
	 */
	private static void answerContentWithTheStream() {
		try {
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// set in this JVM by an earlier sandbox's copy of this class
		}
	}

	// ---- backend and users ----

	/** Points the app back at the backend, for tests that pointed it elsewhere. */
	@After
	public void pointBackAtTheBackend() {
		System.setProperty("server.url", backend.url());
	}

	/** Posts the params to the backend at the path, as the app does; the backend's JSON answer. */
	public static JSONObject postToBackend(String path, Map<String, String> params) throws Exception {
		return new JSONObject(HttpUtils.submitPostData(backend.url() + path, params, "UTF-8", "POST"));
	}

	/** Signs a stored user in at the backend and keeps the answer, as the sign-in screen does. */
	public static void signIn(String username, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("type", "1");
		JSONObject answer = postToBackend("/Json/registry_version_9.php", params);
		DemoApplication.getInstance().setUserJson(answer.getJSONObject("data").getJSONObject("dataObj"));
	}

	/** Registers a user named by the prefix and a fresh number (password pw12345) and signs it in. */
	public static void registerAndSignIn(String namePrefix) throws Exception {
		String name = namePrefix + System.nanoTime();
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", name);
		params.put("user_password", "pw12345");
		HttpUtils.submitPostData(backend.url() + "/User/user_registry_version_9.php", params, "UTF-8", "POST");
		signIn(name, "pw12345");
	}

	/** A contact of the signed-in user stored at the backend as ContactEditorActivity stores one. */
	public static JSONObject saveContact(String name, String mobile, String email, String address,
			String countryCode, String countryName) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contact_name", name);
		params.put("contact_mobile", mobile);
		params.put("contact_email", email);
		params.put("contact_address", address);
		params.put("contact_user", DemoApplication.getInstance().getHashUser().get("userId"));
		params.put("contact_country_code", countryCode);
		params.put("country_name", countryName);
		params.put("contact_id", "0");
		return postToBackend("/Order/contact_version_9.php", params).getJSONObject("contact");
	}

	/** Points the app (server.url) at a local port that nothing listens on, until the test ends. */
	public static void pointAtAClosedPort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("server.url", "http://127.0.0.1:" + closedPort);
	}

	// ---- test data ----

	/** The USD/MMK currency at 1295 kyats, as the backend's seed has it. */
	public static Currency usdToMmkCurrency() {
		Currency mmk = new Currency();
		mmk.id = 1;
		mmk.currency_name = "USD/MMK";
		mmk.price = "1295";
		return mmk;
	}

	/** The date (yyyy/MM/dd) that many days from today. */
	public static String dayFromToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, days);
		return DATE_FORMAT.format(calendar.getTime());
	}

	/** The first date after today that falls on the weekday (Calendar.MONDAY...). */
	public static String day(int weekday) {
		Calendar calendar = Calendar.getInstance();
		do {
			calendar.add(Calendar.DATE, 1);
		} while (calendar.get(Calendar.DAY_OF_WEEK) != weekday);
		return DATE_FORMAT.format(calendar.getTime());
	}

	/** The date (yyyy/MM/dd) that many days after the date. */
	public static String shift(String date, int days) throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DATE_FORMAT.parse(date));
		calendar.add(Calendar.DATE, days);
		return DATE_FORMAT.format(calendar.getTime());
	}

	/** A flight search from one airport to another on the date, the return date a day later. */
	public static FlightSearchRequest flightSearchRequest(String from, String fromCity, String to, String toCity,
			String date, int tripType) throws Exception {
		FlightSearchRequest request = new FlightSearchRequest();
		request.mDepartCode = from;
		request.mDepartCity = fromCity;
		request.mArrivalCode = to;
		request.mArrivalCity = toCity;
		request.mDepartDate = date;
		request.mReturnDate = shift(date, 1);
		request.mTripType = tripType;
		return request;
	}

	/** A hotel search for one room in the city, as the search screen hands it on (JSON text). */
	public static String hotelSearchRequest(String city, int checkInFromToday, int checkOutFromToday) throws Exception {
		JSONObject request = new JSONObject();
		request.put("search_hotel_city_hotel_name", city);
		request.put("request_checkin_date", dayFromToday(checkInFromToday));
		request.put("request_checkout_date", dayFromToday(checkOutFromToday));
		request.put("request_room_count", 1);
		return request.toString();
	}

	// ---- screens and views ----

	/** Opens the screen the intent starts, once checked that the intent starts that screen. */
	public static <T extends Activity> T openStarted(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks the view with the id, which must take the click, and runs the main looper; what it started, or null. */
	public static Intent click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The text of the TextView with the id on the screen. */
	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** The text of the TextView with the id inside the view. */
	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The text of the view, a TextView. */
	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Types the text into the EditText with the id, in place of what it held. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the name and password into the sign-in screen's form and taps its OK button. */
	public static void submitNameAndPassword(LoginActivity login, String name, String password) {
		type(login, R.id.editText_username, name);
		type(login, R.id.eidt_password, password);
		login.findViewById(R.id.button_OK).performClick();
	}

	/** The view the list's adapter makes for the row at the position. */
	public static View rowView(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the row at the position with the view its adapter makes for it. */
	public static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(rowView(list, position), position, position);
	}

	/** Measures and lays the view out at exactly that size (pixels). */
	public static void measureAndLayOut(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	// ---- dialogs ----

	/** The message of the latest dialog, a CommonDialog; null when there is none. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content_text_view);
		return message == null ? null : message.getText().toString();
	}

	/** The message of the showing reminder, a CommonDialog, which its OK button then closes. */
	public static String readAndCloseReminder() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String message = dialogMessage();
		dialog.findViewById(R.id.dialog_ok_button).performClick();
		return message;
	}

	/** Picks the choice at the position of the latest list dialog (contentListView), which closes it. */
	public static void chooseInListDialog(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) dialog.findViewById(R.id.contentListView);
		choices.performItemClick(null, position, position);
		assertFalse(dialog.isShowing());
	}

	// ---- waits ----

	/** How long a wait for the app's background work may take: a cold first run on a slow machine. */
	public static final long WAIT_LIMIT_MILLIS = 60000;

	/** Runs the main looper until the condition holds, for at most WAIT_LIMIT_MILLIS. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + WAIT_LIMIT_MILLIS;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Runs the main looper for a while, for background answers that nothing waits on. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the TextView with the id on the screen shows the text. */
	public static void waitForText(final Activity activity, final int id, final String expected) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}

	/** Waits until the screen finishes. */
	public static void waitForFinish(final Activity activity) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the latest Toast has the text. */
	public static void waitForToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the screen has started another; the intent that started it. */
	public static Intent nextStarted(final Activity activity) {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits until the latest AlertDialog shows and is not a progress dialog; that dialog. */
	public static AlertDialog waitForAlertDialog() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the dialog no longer shows. */
	public static void waitForDialogToClose(final Dialog dialog) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	/** Waits until the latest dialog, whichever it is when asked, no longer shows. */
	public static void waitForLatestDialogToClose() {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}
}
