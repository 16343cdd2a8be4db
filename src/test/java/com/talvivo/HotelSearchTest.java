/*
 * Drives the hotel search screens under Robolectric: the search form with its city picker and
 * calendar popup, the nearby search fed by LocationManager shadows, and the results list with
 * sorting and paging. A started activity is built by hand from the intent Robolectric records, and
 * its result goes back through receiveResult. Location providers and the static
 * DemoApplication.isLocationOk flag are set per test; the flag is reset in finally because it
 * outlives the test. Helpers turn list contents into hotel names, so waits and asserts compare
 * plain lists.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talvivo.data.CityData;
import com.talvivo.data.HotelData;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Issue 10, jobs 1 to 3: the hotel search screen, the nearby search and the results.
 */
public class HotelSearchTest extends AppTestBase {

	// ---- job 1: the search screen ----

	@Test
	public void searchPrefillsPicksCityAndDatesAndOpensResults() throws Exception {
		// The screen opens with the default city, check-in tomorrow and check-out the day after.
		HotelSearchActivity search = Robolectric.buildActivity(HotelSearchActivity.class).setup().get();
		assertEquals("Yangon", text(search, R.id.tv_stay_in));
		assertEquals(dayFromToday(1), text(search, R.id.tv_check_in_date));
		assertEquals(dayFromToday(2), text(search, R.id.tv_check_out_date));

		search.findViewById(R.id.tv_stay_in_view).performClick();
		ShadowActivity.IntentForResult forCity = shadowOf(search).getNextStartedActivityForResult();
		HotelCitySearchActivity cities = openStarted(HotelCitySearchActivity.class, forCity.intent);
		// Picking a city finishes the picker with a result, which the search screen turns into the
		// city text.
		clickCity(cities, "Mandalay");
		assertTrue(cities.isFinishing());
		shadowOf(search).receiveResult(forCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("Mandalay", text(search, R.id.tv_stay_in));

		// Each date row opens the calendar popup that pickDay taps.
		search.findViewById(R.id.check_in_layout).performClick();
		pickDay(dayFromToday(3));
		search.findViewById(R.id.check_out_layout).performClick();
		pickDay(dayFromToday(5));
		assertEquals(dayFromToday(3), text(search, R.id.tv_check_in_date));
		assertEquals(dayFromToday(5), text(search, R.id.tv_check_out_date));

		// The request extra is a JSON string that carries the chosen city and both dates exactly
		// as shown.
		search.findViewById(R.id.search_button_container).performClick();
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(HotelSearchResultAcitivity.class.getName(), results.getComponent().getClassName());
		JSONObject request = new JSONObject(results.getStringExtra("request"));
		assertEquals("Mandalay", request.getString("search_hotel_city_hotel_name"));
		assertEquals(dayFromToday(3), request.getString("request_checkin_date"));
		assertEquals(dayFromToday(5), request.getString("request_checkout_date"));
	}

	@Test
	public void leavingTheCityScreenWithoutAPickKeepsTheCity() {
		HotelSearchActivity search = Robolectric.buildActivity(HotelSearchActivity.class).setup().get();
		search.findViewById(R.id.tv_stay_in_view).performClick();
		ShadowActivity.IntentForResult forCity = shadowOf(search).getNextStartedActivityForResult();
		HotelCitySearchActivity cities = Robolectric.buildActivity(HotelCitySearchActivity.class, forCity.intent).setup().get();
		// Back finishes the picker without a pick. That result, and canceled results with null or
		// empty data, all leave the city unchanged.
		cities.onBackPressed();
		assertTrue(cities.isFinishing());
		shadowOf(search).receiveResult(forCity.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("Yangon", text(search, R.id.tv_stay_in));
		shadowOf(search).receiveResult(forCity.intent, Activity.RESULT_CANCELED, null);
		shadowOf(search).receiveResult(forCity.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("Yangon", text(search, R.id.tv_stay_in));
	}

	@Test
	public void checkOutNotAfterCheckInIsRefused() throws Exception {
		HotelSearchActivity search = Robolectric.buildActivity(HotelSearchActivity.class).setup().get();
		search.findViewById(R.id.check_in_layout).performClick();
		// Moving check-in to day 4 pushes check-out to day 5, one night later.
		pickDay(dayFromToday(4));
		assertEquals(dayFromToday(5), text(search, R.id.tv_check_out_date));
		search.findViewById(R.id.check_out_layout).performClick();
		// A check-out equal to check-in is refused with date_select_error, and the earlier
		// check-out stays.
		pickDay(dayFromToday(4));
		assertEquals(search.getString(R.string.date_select_error), ShadowToast.getTextOfLatestToast());
		assertEquals(dayFromToday(5), text(search, R.id.tv_check_out_date));
	}

	// ---- job 2: nearby ----

	@Test
	public void nearbyWithLocationOffSaysSo() {
		HotelSearchActivity search = Robolectric.buildActivity(HotelSearchActivity.class).setup().get();
		LocationManager locations = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network off, the tap only shows a toast and starts nothing.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		search.findViewById(R.id.tv_nearby).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Start GPS"));
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void nearbyGeocodesTheFixAndSearchesThatCity() throws Exception {
		HotelSearchActivity search = Robolectric.buildActivity(HotelSearchActivity.class).setup().get();
		LocationManager locations = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS on, the tap starts the results screen in near mode, which shows a dialog until
		// a fix arrives.
		search.findViewById(R.id.tv_nearby).performClick();
		Intent near = shadowOf(search).getNextStartedActivity();
		assertEquals("near", near.getStringExtra("search_type"));

		final HotelSearchResultAcitivity results = Robolectric.buildActivity(HotelSearchResultAcitivity.class, near).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(21.97);
		fix.setLongitude(96.08);
		fix.setTime(System.currentTimeMillis());
		// The simulated fix is turned into an address, which is shown and toasted; its city is
		// then searched, and three hotels come back.
		shadowOf(locations).simulateLocation(fix);
		waitUntil(() -> hotelNames(results).size() == 3);
		assertEquals("Mandalay, Myanmar", text(results, R.id.tv_address));
		assertEquals("Mandalay, Myanmar", ShadowToast.getTextOfLatestToast());
		assertTrue(hotelNames(results).contains("Mandalay Hill View Hotel"));
	}

	@Test
	public void nearbyResultsWithLocationOffSaySoAndClose() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Passive is turned off as well, so no provider is left. The results screen then shows a
		// toast and finishes itself.
		shadowOf(locations).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		HotelSearchResultAcitivity results = Robolectric.buildActivity(HotelSearchResultAcitivity.class, nearIntent()).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Start GPS"));
		assertTrue(results.isFinishing());
	}

	@Test
	public void nearbyListensWhenTheAppKnowsALocationAndStopsOnLeaving() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// isLocationOk is static, so it is reset in finally for the tests that follow.
		DemoApplication.isLocationOk = true;
		try {
			ActivityController<HotelSearchResultAcitivity> results = Robolectric.buildActivity(HotelSearchResultAcitivity.class, nearIntent()).setup();
			// The screen registers a location listener on setup and removes it by the time it is
			// destroyed.
			assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
			results.pause().stop().destroy();
			assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		} finally {
			DemoApplication.isLocationOk = false;
		}
	}

	@Test
	public void nearbySearchesTheCityOfAStreetAddress() throws Exception {
		HotelSearchResultAcitivity results = openResults("Yangon");
		waitForLatestDialogToClose();
		// From a comma-separated address, the search city is the part before the country, here
		// "Yangon".
		results.location_text = "No. 92, Kabar Aye Pagoda Road, Bahan, Yangon, Myanmar";
		assertEquals("Yangon", results.getHashMapParma().get("location_for_search"));
	}

	private static Intent nearIntent() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelSearchResultAcitivity.class);
		intent.putExtra("search_type", "near");
		// The city is left empty because near mode takes the city from the location.
		return intent.putExtra("request", hotelSearchRequest("", 1, 2));
	}

	// ---- job 3: results ----

	@Test
	public void resultsListTheCityHotelsWithPrices() throws Exception {
		final HotelSearchResultAcitivity results = openResults("Yangon");
		waitUntil(() -> hotelNames(results).size() == 5);
		View first = rowView(results, 0);
		assertEquals("Shwe Pearl Hotel", text(first, R.id.hotel_name_text));
		assertEquals("160", text(first, R.id.hotel_price));
		assertEquals("USD", text(first, R.id.hotel_price_currency));
		// Once the hotels are shown, the progress layout is GONE.
		assertEquals(View.GONE, results.findViewById(R.id.progress_bar_layout).getVisibility());

		ListView list = (ListView) results.findViewById(R.id.lv_hotel_results);
		// Tapping a hotel starts its details with hotel_id and the same request.
		list.performItemClick(first, 0, 0);
		Intent details = shadowOf(results).getNextStartedActivity();
		assertEquals(HotelDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("hotel_id"));
		assertEquals("Yangon", new JSONObject(details.getStringExtra("request")).getString("search_hotel_city_hotel_name"));
	}

	@Test
	public void sortSearchesAgainInTheChosenOrder() throws Exception {
		final HotelSearchResultAcitivity results = openResults("Yangon");
		waitUntil(() -> hotelNames(results).size() == 5);
		assertEquals("Shwe Pearl Hotel", hotelNames(results).get(0));

		// Sort position 4 searches again and returns the hotels in name order; the wait is on the
		// new first hotel.
		chooseSort(results, 4);
		waitUntil(() -> hotelNames(results).get(0).equals("Downtown Budget Inn"));
		assertEquals(Arrays.asList("Downtown Budget Inn", "Golden Pagoda Inn", "Kandawgyi Garden Hotel",
				"Royal Lake Hotel", "Shwe Pearl Hotel"), hotelNames(results));
	}

	@Test
	public void priceSortShowsTheChosenDirection() throws Exception {
		final HotelSearchResultAcitivity results = openResults("Bagan");
		waitUntil(() -> hotelNames(results).size() == 2);

		// Position 2 orders by rising price, so the cheapest, at 45, comes first. Position 3
		// reverses the order.
		chooseSort(results, 2);
		waitForLatestDialogToClose();
		assertEquals(Arrays.asList("Old Bagan Lodge", "Bagan Temple View Resort"), hotelNames(results));
		assertEquals("45", text(rowView(results, 0), R.id.hotel_price));

		chooseSort(results, 3);
		waitForLatestDialogToClose();
		assertEquals(Arrays.asList("Bagan Temple View Resort", "Old Bagan Lodge"), hotelNames(results));
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilOneIsEmpty() throws Exception {
		final HotelSearchResultAcitivity results = openResults("Yangon");
		waitUntil(() -> hotelNames(results).size() == 5);
		// Page two holds one hotel, which makes six.
		scrollToEnd(results);
		waitUntil(() -> hotelNames(results).size() == 6);
		assertEquals("Downtown Budget Inn", hotelNames(results).get(5));

		// More than two seconds pass after each load before the next scroll.
		settle(2100);
		scrollToEnd(results);
		// An empty third page sets isAllData and leaves six hotels.
		waitUntil(() -> results.isAllData);
		assertEquals(6, hotelNames(results).size());

		settle(2100);
		// After that, a scroll opens no new dialog: the latest dialog is still the same, closed
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		scrollToEnd(results);
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(before.isShowing());
	}

	@Test
	public void sortAfterTheLastPageShowsPageOneAgain() throws Exception {
		final HotelSearchResultAcitivity results = openResults("Yangon");
		waitUntil(() -> hotelNames(results).size() == 5);
		scrollToEnd(results);
		waitUntil(() -> hotelNames(results).size() == 6);
		settle(2100);
		scrollToEnd(results);
		waitUntil(() -> results.isAllData);

		// A new sort goes back to page one, with five hotels, and clears isAllData so paging can
		// start again.
		chooseSort(results, 4);
		waitForLatestDialogToClose();
		assertEquals(Arrays.asList("Downtown Budget Inn", "Golden Pagoda Inn", "Kandawgyi Garden Hotel",
				"Royal Lake Hotel", "Shwe Pearl Hotel"), hotelNames(results));
		assertFalse(results.isAllData);
	}

	@Test
	public void noHotelsSaysSo() throws Exception {
		final HotelSearchResultAcitivity results = openResults("Kawthaung");
		waitForLatestDialogToClose();
		// With no hotels, the progress layout stays visible and shows the message, and the
		// locating bar is INVISIBLE.
		assertEquals(View.VISIBLE, results.findViewById(R.id.progress_bar_layout).getVisibility());
		assertEquals("There is no Hotel!", text(results, R.id.hotel_textView_progress));
		assertEquals(View.INVISIBLE, results.findViewById(R.id.pb_address_locating).getVisibility());
	}

	private HotelSearchResultAcitivity openResults(String city) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelSearchResultAcitivity.class);
		// The last two arguments are days from today, so 1 and 2 mean check-in tomorrow and one
		// night.
		intent.putExtra("request", hotelSearchRequest(city, 1, 2));
		return Robolectric.buildActivity(HotelSearchResultAcitivity.class, intent).setup().get();
	}

	// ---- helpers ----

	private static void clickCity(HotelCitySearchActivity cities, String name) {
		// The sticky-header view wraps a ListView. Clicks go to the wrapped list, where the item
		// listener sits.
		StickyListHeadersListView list = (StickyListHeadersListView) cities.findViewById(R.id.slv_results);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((CityData) adapter.getItem(i)).cityName.equals(name)) {
				list.getWrappedList().performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no city " + name);
	}

	/** Taps the day in the calendar popup, moving a month on while the day is not shown. */
	private static void pickDay(String date) {
		// Date cells carry their date string as tag. At most three months are tried before the
		// test fails.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		for (int month = 0; month < 3; month++) {
			View cell = content.findViewWithTag(date);
			if (cell != null) {
				cell.performClick();
				// Idling the main looper lets the popup close after the tap.
				shadowOf(android.os.Looper.getMainLooper()).idle();
				assertFalse(popup.isShowing());
				return;
			}
			content.findViewById(R.id.popupwindow_calendar_next_month).performClick();
		}
		throw new AssertionError("no day " + date);
	}

	private static void chooseSort(HotelSearchResultAcitivity results, int position) {
		results.findViewById(R.id.ll_sort).performClick();
		chooseInListDialog(position);
	}

	private static void scrollToEnd(HotelSearchResultAcitivity results) {
		ListView list = (ListView) results.findViewById(R.id.lv_hotel_results);
		// Selecting the last row and idling the main looper lets the list report the scroll that
		// loads the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View rowView(HotelSearchResultAcitivity results, int position) {
		return rowView((ListView) results.findViewById(R.id.lv_hotel_results), position);
	}

	private static List<String> hotelNames(HotelSearchResultAcitivity results) {
		ListView list = (ListView) results.findViewById(R.id.lv_hotel_results);
		List<String> names = new ArrayList<String>();
		// Returns an empty list while no adapter is set, so waitUntil can poll it before the first
		// load.
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				names.add(((HotelData) list.getAdapter().getItem(i)).mHotelName);
			}
		}
		return names;
	}
}
