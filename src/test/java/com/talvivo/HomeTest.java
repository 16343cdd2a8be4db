/*
 * Starts the home, settings, contact and feedback-call screens under Robolectric against the test
 * backend. It checks the start-up configuration the home screen fetches, the side menu, the
 * version check with its download and install, and the phone-call entries. keepState reads the
 * backend's published version, description and flight-status switch, and saves every ConfigEx
 * value a test can change. restoreState writes all of them back and resets
 * DemoApplication.TRIOTYPE, since both the backend and these statics outlive a single test.
 * ConfigEx.defaultCurrencyList is cleared first, so startHome can take its return as the sign that
 * configuration has loaded.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.talvivo.data.Currency;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.util.ConfigEx;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Issue 7, jobs 1-4: the home screen and its start-up configuration, the menu, the update and the
 * calls.
 */
public class HomeTest extends AppTestBase {
	/**
	 * Backend settings read before each test and written back to the backend afterwards, so tests
	 * that publish a new version or switch flight status leave the backend as they found it.
	 */
	private String appVersion;
	private String appDescription;
	private String flightStateSearch;

	/**
	 * ConfigEx statics saved before each test and restored afterwards, because start-up overwrites
	 * them from the backend's configuration.
	 */
	private boolean isSupportCurrency;
	private String defaultCurrency;
	private boolean isSupportClass;
	private boolean isSupportAutoContact;
	private boolean isSupportFlightStateSearch;
	private float defaultCurrencyPrice;
	private List<Currency> defaultCurrencyList;

	@Before
	public void keepState() throws Exception {
		// An empty post to the install endpoint returns the backend's configuration; the switch
		// comes back as a string and is restored as one.
		JSONObject config = postToBackend("/User/install_app_total.php", new HashMap<String, String>());
		appVersion = config.getString("apk_version");
		appDescription = config.getString("description");
		flightStateSearch = config.getString("isSupportFlightStateSearch");
		isSupportCurrency = ConfigEx.isSupportCurrency;
		defaultCurrency = ConfigEx.defaultCurrency;
		isSupportClass = ConfigEx.isSupportClass;
		isSupportAutoContact = ConfigEx.isSupportAutoContact;
		isSupportFlightStateSearch = ConfigEx.isSupportFlightStateSearch;
		defaultCurrencyPrice = ConfigEx.defaultCurrencyPrice;
		defaultCurrencyList = ConfigEx.defaultCurrencyList;
		// Cleared so that a non-null list later shows that the home screen's start-up request has
		// landed.
		ConfigEx.defaultCurrencyList = null;
	}

	@After
	public void restoreState() {
		backend.setAppVersion(appVersion, appDescription);
		backend.setAppSetting("isSupportFlightStateSearch", flightStateSearch);
		ConfigEx.isSupportCurrency = isSupportCurrency;
		ConfigEx.defaultCurrency = defaultCurrency;
		ConfigEx.isSupportClass = isSupportClass;
		ConfigEx.isSupportAutoContact = isSupportAutoContact;
		ConfigEx.isSupportFlightStateSearch = isSupportFlightStateSearch;
		ConfigEx.defaultCurrencyPrice = defaultCurrencyPrice;
		ConfigEx.defaultCurrencyList = defaultCurrencyList;
		DemoApplication.TRIOTYPE = 0;
	}

	/** Starts the launcher screen and waits until the start-up configuration has landed. */
	private MainActivity startHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls until start-up has filled the currency list, so assertions on ConfigEx see the
		// backend's values rather than leftovers.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ConfigEx.defaultCurrencyList != null;
			}
		});
		return home;
	}

	// Job 1
	@Test
	public void startShowsHomeAndMenuAndKeepsTheBackendsConfiguration() throws Exception {
		// A fake Wi-Fi MAC is set before start-up so the test can find it among the MACs the
		// backend recorded on install.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:07:00:00:00:01");
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);

		MainActivity home = startHome();

		assertEquals("Hotels", text(home, R.id.hotel));
		assertEquals("Flights", text(home, R.id.flight));
		assertEquals("Hotline in Myanmar: +95 1 234567", text(home, R.id.call_number));
		assertEquals("International hotline: +65 6123 4567", text(home, R.id.number_international));
		assertEquals("Sign in", text(home, R.id.channel_navigation_item_my_account_textview));
		assertEquals("My orders", text(home, R.id.channel_navigation_item_my_orders_textview));
		assertEquals("Search history", text(home, R.id.channel_navigation_item_search_history_textview));
		assertEquals("Settings", text(home, R.id.channel_navigation_item_settings_textview));
		assertEquals("Feedback", text(home, R.id.channel_navigation_item_feed_back_textview));

		assertTrue(backend.installedMacs().contains("0a:07:00:00:00:01"));
		// These values come from the backend's configuration response: MMK as default currency at
		// 1295, currency on, class, auto contact and flight status off, six currencies starting
		// with USD/MMK.
		assertEquals("MMK", ConfigEx.defaultCurrency);
		assertEquals(1295f, ConfigEx.defaultCurrencyPrice, 0.001f);
		assertTrue(ConfigEx.isSupportCurrency);
		assertFalse(ConfigEx.isSupportClass);
		assertFalse(ConfigEx.isSupportAutoContact);
		assertFalse(ConfigEx.isSupportFlightStateSearch);
		assertEquals(6, ConfigEx.defaultCurrencyList.size());
		assertEquals("USD/MMK", ConfigEx.defaultCurrencyList.get(0).currency_name);
		assertEquals(View.GONE, home.findViewById(R.id.channel_navigation_item_flight_status).getVisibility());
		// The published version is the app's own: no update question.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void signedInStartNamesTheUserAndShowsFlightStatusWhenSupported() throws Exception {
		// A signed-in user and the backend's flight-status switch set to "true" make the menu show
		// the user name and the flight-status item.
		signIn("demo", "demo123");
		backend.setAppSetting("isSupportFlightStateSearch", "true");

		MainActivity home = startHome();

		assertEquals("demo", text(home, R.id.channel_navigation_item_my_account_textview));
		assertTrue(ConfigEx.isSupportFlightStateSearch);
		assertEquals(View.VISIBLE, home.findViewById(R.id.channel_navigation_item_flight_status).getVisibility());
		// Flight status has no screen.
		assertNull(click(home, R.id.channel_navigation_item_flight_status));
	}

	@Test
	public void startWithoutBackendKeepsTheDefaults() throws Exception {
		// With the backend unreachable, start-up must leave the currency list null and the default
		// currency unchanged, and show no update question.
		pointAtAClosedPort();

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// startHome cannot be used here because the currency list never arrives, so the test waits
		// a fixed 1500 ms instead.
		settle(1500);

		assertNull(ConfigEx.defaultCurrencyList);
		assertEquals(defaultCurrency, ConfigEx.defaultCurrency);
		assertEquals("Hotels", text(home, R.id.hotel));
		assertEquals(View.GONE, home.findViewById(R.id.channel_navigation_item_flight_status).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeOpensTheHotelAndFlightSearchesAndTheMenuButtonSlidesTheContent() {
		MainActivity home = startHome();

		assertEquals(HotelSearchActivity.class.getName(),
				click(home, R.id.hotel).getComponent().getClassName());
		assertEquals(FlightSearchActivity.class.getName(),
				click(home, R.id.flight).getComponent().getClassName());

		// Each press of the title's back button toggles the slide of the content view: after 500
		// ms it is moved right, and after the second press it is back at zero.
		View content = home.mContentView;
		home.findViewById(R.id.title_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(content.getTranslationX() > 0);
		home.findViewById(R.id.title_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0f, content.getTranslationX(), 0.01f);
	}

	// Job 2
	@Test
	public void menuItemsStartTheirScreens() throws Exception {
		MainActivity home = startHome();

		assertEquals(AccountActivity.class.getName(),
				click(home, R.id.channel_navigation_my_account).getComponent().getClassName());
		assertEquals(OrderListActivity.class.getName(),
				click(home, R.id.channel_navigation_my_orders).getComponent().getClassName());
		assertEquals(MoreActivity.class.getName(),
				click(home, R.id.channel_navigation_item_settings).getComponent().getClassName());
		assertEquals(FeedBackAactivity.class.getName(),
				click(home, R.id.channel_navigation_item_feed_back).getComponent().getClassName());

		// Search history with no saved search says so.
		assertNull(click(home, R.id.channel_navigation_item_search_history));
		assertEquals("No flight search yet", ShadowToast.getTextOfLatestToast());

		// With one saved, as the search form saves it, it runs that search again.
		FlightSearchRequest request = new FlightSearchRequest();
		request.mDepartCode = "RGN";
		request.mArrivalCode = "NYU";
		request.mDepartDate = "2030/01/15";
		DemoApplication.getInstance().setSearchRequest(request);
		// The saved request travels as JSON in the "request" extra and reads back with the same
		// airports and date.
		Intent search = click(home, R.id.channel_navigation_item_search_history);
		assertEquals(FlightSearchResult.class.getName(), search.getComponent().getClassName());
		FlightSearchRequest again = FlightSearchRequest.fromJSON(
				new JSONObject(search.getStringExtra("request")));
		assertEquals("RGN", again.mDepartCode);
		assertEquals("NYU", again.mArrivalCode);
		assertEquals("2030/01/15", again.mDepartDate);
	}

	// Job 3
	@Test
	public void newerVersionIsOfferedAtStartAndYesDownloadsAndInstallsIt() throws Exception {
		// Publishing 1.1 makes start-up ask about an update, showing the published description.
		// Yes downloads Tripdesk.apk into Constant.ROOT_DIR and starts a view intent of the
		// package-archive type on that file, which must not be empty.
		backend.setAppVersion("1.1", "Faster hotel search.");
		MainActivity home = startHome();

		AlertDialog question = waitForAlertDialog();
		assertEquals("Faster hotel search.", shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent install = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Constant.ROOT_DIR, "Tripdesk.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void moreShowsBothVersionsAndItsUpdateItemAsksAgain() {
		backend.setAppVersion("1.1", "Faster hotel search.");
		// The settings screen fetches the published version; the wait ends once the new-version
		// text is filled in.
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(more, R.id.new_version_id).length() > 0;
			}
		});
		assertEquals("current version 1.0", text(more, R.id.current_version_id));
		assertEquals("New version 1.1", text(more, R.id.new_version_id));

		// The update item asks the same question again when a newer version is published.
		more.findViewById(R.id.update_version_layout_id).performClick();
		AlertDialog question = waitForAlertDialog();
		assertEquals("Faster hotel search.", shadowOf(question).getMessage().toString());
		// No leaves everything as it was.
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(question.isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void moreSaysTheCurrentVersionIsNewWhenNothingNewerIsPublished() {
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(more, R.id.new_version_id).length() > 0;
			}
		});
		// With nothing newer published, the new-version text repeats the current 1.0, and the
		// update item only shows a toast.
		assertEquals("New version 1.0", text(more, R.id.new_version_id));

		more.findViewById(R.id.update_version_layout_id).performClick();
		assertEquals("Current Version is New.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void versionsWithMoreDotsAreComparedPartByPart() {
		// Start-up must treat 1.0.1 as newer than 1.0 and ask.
		backend.setAppVersion("1.0.1", "Faster hotel search.");
		startHome();
		assertEquals("Faster hotel search.", shadowOf(waitForAlertDialog()).getMessage().toString());

		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(more, R.id.new_version_id).length() > 0;
			}
		});
		assertEquals("New version 1.0.1", text(more, R.id.new_version_id));
		// Parts are compared as numbers, not as text: "1.10" beats "1.9" because 10 > 9. "1.0" is
		// not newer than "1.0.0", so an extra zero part makes no difference.
		assertTrue(MainActivity.isNewerVersion("1.10", "1.9"));
		assertFalse(MainActivity.isNewerVersion("1.9", "1.10"));
		assertFalse(MainActivity.isNewerVersion("1.0", "1.0.0"));
	}

	@Test
	public void failedDownloadSaysSoAndInstallsNothing() throws Exception {
		backend.setAppVersion("1.1", "Faster hotel search.");
		MainActivity home = startHome();
		AlertDialog question = waitForAlertDialog();

		// The port is closed only after the question is shown, so the version check succeeds and
		// just the download fails: a toast appears and no install starts.
		pointAtAClosedPort();
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitForToast("Download failed, please try again later.");
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// Job 4
	@Test
	public void callEntriesCallTheirNumbers() {
		MainActivity home = startHome();
		// Each call entry must dial the displayed number with its spaces removed, on the home,
		// contact and feedback-call screens alike.
		assertCall(home, R.id.call_number, "tel:+951234567");
		assertCall(home, R.id.number_international, "tel:+6561234567");

		ContactUs contactUs = Robolectric.buildActivity(ContactUs.class).setup().get();
		assertCall(contactUs, R.id.first_number_call_text_view, "tel:+951234567");
		assertCall(contactUs, R.id.scander_number_call_text_view, "tel:+6561234567");

		FeedBackCallActivity feedbackCall = Robolectric.buildActivity(FeedBackCallActivity.class).setup().get();
		assertCall(feedbackCall, R.id.first_call_layout, "tel:+951234567");
		assertCall(feedbackCall, R.id.secand_call_layout, "tel:+6561234567");
	}

	private static void assertCall(Activity activity, int id, String number) {
		// click gives the intent the view's click started, which must be a call to exactly this
		// tel URI.
		Intent call = click(activity, id);
		assertNotNull(call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse(number), call.getData());
	}
}
