/*
 * Drives the flight search form into the results screen under Robolectric and checks the results
 * list against the test backend. It covers one-way rows by price, connections added after a
 * delayed second search, day stepping, sorting, sold-out and empty results, a retry after an
 * unreachable backend, currency repricing, price filters and round trips. Each test builds a
 * request and passes it to search(), which clicks the form's search button and rebuilds
 * FlightSearchResult from the intent the form started. waitForList then polls until the adapter
 * holds the expected row count. rows() and flightNumbers() read each row's name and price views,
 * so they rely on the "airline   number" layout of the name text.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivo.adapter.FlightResultAdapter;
import com.talvivo.data.Currency;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.data.RoundFlightData;
import com.talvivo.data.SearchHistoryData;
import com.talvivo.util.ConfigEx;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9, jobs 1 and 2: the search form opens the results, which list the backend's flights
 * for one way and round trips.
 */
public class FlightSearchTest extends AppTestBase {
	/**
	 * Static currency settings as they were before the test, put back in tearDown so a test that
	 * turns currency support on or swaps the default currency does not carry that into later
	 * tests.
	 */
	private boolean supportCurrency;
	private Currency currency;

	@Before
	public void setUp() {
		supportCurrency = ConfigEx.isSupportCurrency;
		currency = DemoApplication.defualtCurrency;
		// Tests run with currency support off unless they switch it on themselves, as the two
		// currency tests do.
		ConfigEx.isSupportCurrency = false;
	}

	@After
	public void tearDown() {
		ConfigEx.isSupportCurrency = supportCurrency;
		DemoApplication.defualtCurrency = currency;
	}

	@Test
	public void oneWayListsDirectFlightsByPriceThenConnectionsAndBooksThePick() throws Exception {
		// With this stock set, the fourth row's stock view is expected to read "2 ticket".
		backend.setFareStock(1011, 2);
		String date = day(Calendar.MONDAY);
		FlightSearchResult result = search(flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", date, FlightSearchRequest.TRIP_ONE_WAY));
		assertEquals(date, text(result, R.id.select_date));
		// The direct flights come first, ordered by price from low to high: 88000, 90000, 92000,
		// 95000.
		waitForList(result, 4);
		assertEquals(Arrays.asList("Myanmar National Airlines   UB 105|88000", "Yangon Airways   YH 731|90000",
				"Air KBZ   K7 222|92000", "Air Mandalay   6T 401|95000"), rows(result));
		assertEquals("2 ticket", rowText(result, 3, R.id.stock));

		// Advancing the main looper lets the delayed connection search run. Its one-stop result is
		// added as a fifth row after the direct ones, with both flight numbers in the name and the
		// stop airport in the stop view.
		searchStops(result);
		waitForList(result, 5);
		assertEquals("Air Bagan   W9 101 W9 142|154000", rows(result).get(4));
		assertEquals("STOP:NYU", rowText(result, 4, R.id.stop_text_airlines_id));

		// Clicking the 95000 row opens the booking screen, stores that flight as the start flight
		// and passes the request on as JSON in the "request" extra.
		click(result, 3);
		Intent book = shadowOf(result).getNextStartedActivity();
		assertEquals(FlightBook.class.getName(), book.getComponent().getClassName());
		assertEquals("6T 401", DemoApplication.getInstance().getStartFlightData().flightNumber);
		assertEquals("MDL", new JSONObject(book.getStringExtra("request")).getString("arrival_code"));

		// Back restarts the search form and finishes the results screen, rather than only closing
		// it.
		result.findViewById(R.id.title_back).performClick();
		assertEquals(FlightSearchActivity.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}

	@Test
	public void previousAndNextDayMoveTheDateAndSearchAgain() throws Exception {
		String monday = day(Calendar.MONDAY);
		FlightSearchResult result = search(flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", monday, FlightSearchRequest.TRIP_ONE_WAY));
		waitForList(result, 4);

		// The next-day button moves the date by one day and searches again. On that day only three
		// flights are listed and YH 731 is not among them; the previous-day button then brings
		// back the Monday list of four.
		result.findViewById(R.id.next_date).performClick();
		assertEquals(shift(monday, 1), text(result, R.id.select_date));
		waitForList(result, 3);
		assertFalse(rows(result).toString().contains("YH 731"));

		result.findViewById(R.id.prve_date).performClick();
		assertEquals(monday, text(result, R.id.select_date));
		waitForList(result, 4);
		assertTrue(rows(result).toString().contains("YH 731"));
	}

	@Test
	public void sortDialogSortsEachWay() throws Exception {
		FlightSearchResult result = search(flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", day(Calendar.TUESDAY), FlightSearchRequest.TRIP_ONE_WAY));
		waitForList(result, 3);

		// The sort dialog's position picks both key and direction, and the sort button shows the
		// key's name. 0 puts the highest price first (95000, 92000, 88000), 2 and 3 order by
		// departure time in opposite directions, 4 lists airline names from Z to A and 5 from A to
		// Z.
		sortBy(result, 0);
		assertEquals("price", text(result, R.id.btn_sort_detail));
		assertEquals(Arrays.asList("Air Mandalay   6T 401|95000", "Air KBZ   K7 222|92000",
				"Myanmar National Airlines   UB 105|88000"), rows(result));

		sortBy(result, 2);
		assertEquals("departureTime", text(result, R.id.btn_sort_detail));
		assertEquals("UB 105", flightNumbers(result).get(0));
		assertEquals("6T 401", flightNumbers(result).get(2));

		sortBy(result, 3);
		assertEquals(Arrays.asList("6T 401", "K7 222", "UB 105"), flightNumbers(result));

		sortBy(result, 4);
		assertEquals("airlinesName", text(result, R.id.btn_sort_detail));
		assertEquals(Arrays.asList("UB 105", "6T 401", "K7 222"), flightNumbers(result));

		sortBy(result, 5);
		assertEquals(Arrays.asList("K7 222", "6T 401", "UB 105"), flightNumbers(result));
	}

	@Test
	public void soldOutFlightSaysNoTicket() throws Exception {
		// With this stock at zero, the Y5 501 row should show "no ticket". Its position is looked
		// up, not fixed, because this test does not check the order.
		backend.setFareStock(1121, 0);
		FlightSearchResult result = search(flightSearchRequest("RGN", "Yangon", "NYU", "Bagan", day(Calendar.WEDNESDAY), FlightSearchRequest.TRIP_ONE_WAY));
		waitForList(result, 2);
		List<String> numbers = flightNumbers(result);
		int soldOut = numbers.indexOf("Y5 501");
		assertEquals("no ticket", rowText(result, soldOut, R.id.stock));

		// Clicking a sold-out row only shows a toast: no screen starts and no start flight is
		// stored.
		click(result, soldOut);
		assertEquals("This Flight no ticket!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(result).getNextStartedActivity());
		assertEquals(null, DemoApplication.getInstance().getStartFlightData());
	}

	@Test
	public void noFlightsSaysThereIsNoFlight() throws Exception {
		final FlightSearchResult result = search(flightSearchRequest("KAW", "Kawthaung", "RGN", "Yangon", day(Calendar.THURSDAY), FlightSearchRequest.TRIP_ONE_WAY));
		TextView progress = (TextView) result.findViewById(R.id.textView_progress);
		// Once message 1 is queued on the screen's handler, the progress text must still be the
		// searching message. Only after the looper moves past the 3 second delay does it change to
		// the no-flight text, with the list kept hidden.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result.mHandler.hasMessages(1);
			}
		});
		assertEquals("Searching Flights...", text(progress));

		searchStops(result);
		waitForText(result, R.id.textView_progress, "There is no flight!");
		assertEquals(View.GONE, result.findViewById(R.id.flight_listview).getVisibility());
	}

	@Test
	public void unreachableBackendShowsRetryAndTryAgainSearches() throws Exception {
		// The closed port makes the search fail, so the timeout layout replaces the progress
		// layout.
		pointAtAClosedPort();
		final FlightSearchResult result = search(flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", day(Calendar.FRIDAY), FlightSearchRequest.TRIP_ONE_WAY));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result.findViewById(R.id.timeoutLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, result.findViewById(R.id.progressLayout).getVisibility());

		// Pointing the server.url property back at the test backend before Try Again lets the
		// repeated search succeed; the click hides the timeout layout at once.
		System.setProperty("server.url", backend.url());
		result.findViewById(R.id.try_agian_search).performClick();
		assertEquals(View.GONE, result.findViewById(R.id.timeoutLayout).getVisibility());
		waitForList(result, 4);
	}

	@Test
	public void currencyIconOpensTheCurrenciesAndAPickReprices() throws Exception {
		ConfigEx.isSupportCurrency = true;
		// With USD to MMK as the default currency, the first row reads MMK 88000; picking USD/SGD
		// reprices that same fare to 91 SGD.
		DemoApplication.defualtCurrency = usdToMmkCurrency();
		FlightSearchResult result = search(flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", day(Calendar.SATURDAY), FlightSearchRequest.TRIP_ONE_WAY));
		waitForList(result, 3);
		assertEquals("MMK", rowText(result, 0, R.id.tv_currency));
		assertEquals("88000", rowText(result, 0, R.id.tv_price));

		pickSgd(result);
		assertEquals("SGD", rowText(result, 0, R.id.tv_currency));
		assertEquals("91", rowText(result, 0, R.id.tv_price));
	}

	@Test
	public void aCurrencyPickBeforeAnyFlightIsListedKeepsTheScreen() throws Exception {
		ConfigEx.isSupportCurrency = true;
		DemoApplication.defualtCurrency = usdToMmkCurrency();
		// This route lists no flights, so the currency pick comes while the list is still empty,
		// and the results screen must stay open.
		FlightSearchResult result = search(flightSearchRequest("KAW", "Kawthaung", "RGN", "Yangon", day(Calendar.THURSDAY), FlightSearchRequest.TRIP_ONE_WAY));
		pickSgd(result);
		assertFalse(result.isFinishing());
	}

	@Test
	public void clearingAPriceFilterListsEveryFlightAgain() throws Exception {
		FlightSearchResult result = search(flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", day(Calendar.TUESDAY), FlightSearchRequest.TRIP_ONE_WAY));
		waitForList(result, 3);
		// Filtering on the price "88000" leaves one of the three rows, and the filter value "all"
		// brings back all three.
		result.filterFlight(FlightResultAdapter.FILTER_PRICE, "88000");
		waitForList(result, 1);
		result.filterFlight(FlightResultAdapter.FILTER_PRICE, "all");
		waitForList(result, 3);
	}

	@Test
	public void theReturnLegAlsoSearchesConnections() throws Exception {
		// Heho to Mandalay on a Monday goes only through Yangon.
		String out = day(Calendar.SUNDAY);
		// The round trip lists one outbound flight. The test waits for the search task to finish
		// after the stop search before picking that flight, so the click lands on a settled list.
		// The return leg then queues its own delayed stop search, and once the looper advances it
		// yields a single connection row naming both flights.
		final FlightSearchResult result = search(flightSearchRequest("MDL", "Mandalay", "HEH", "Heho", out, FlightSearchRequest.TRIP_ROUND));
		waitForList(result, 1);
		searchStops(result);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result.search.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		click(result, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result.mHandler.hasMessages(1);
			}
		});
		searchStops(result);
		waitForList(result, 1);
		assertEquals("Air KBZ   K7 242 YH 731", rowText(result, 0, R.id.textView_aireline_name));
	}

	@Test
	public void aHistoryEntryMissingAFieldKeepsItsType() throws Exception {
		// Only three fields are set, and a pass through toJSON and toObject must still keep the
		// search type and the departure airport.
		SearchHistoryData history = new SearchHistoryData();
		history.search_type = "Flight";
		history.departure_date = "2026/01/05";
		history.departure_airport = "RGN";
		SearchHistoryData read = SearchHistoryData.toObject(SearchHistoryData.toJSON(history));
		assertEquals("Flight", read.search_type);
		assertEquals("RGN", SearchHistoryData.toJSON(read).getString("departure_airport"));
	}

	@Test
	public void roundTripShowsTheOutboundPickAboveTheReturnFlightsAndBooksBoth() throws Exception {
		String out = day(Calendar.SUNDAY);
		FlightSearchRequest request = flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", out, FlightSearchRequest.TRIP_ROUND);
		// The return date is two days after the outbound one. In round-trip mode the date buttons
		// show labelled departure and return dates instead of day steps.
		request.mReturnDate = shift(out, 2);
		FlightSearchResult result = search(request);
		assertEquals("Departure Date : " + out, text(result, R.id.prve_date));
		assertEquals("Return Date:" + shift(out, 2), text(result, R.id.next_date));
		waitForList(result, 3);
		// Picking K7 222 shows it in the departure layout above the list and loads the return
		// flights. The first return row, UB 106, then opens booking with both legs as JSON in
		// "roundData" and the round trip type in "request".
		click(result, flightNumbers(result).indexOf("K7 222"));

		assertEquals(View.VISIBLE, result.findViewById(R.id.departureDataLayout).getVisibility());
		assertEquals(result.getString(R.string.return_flight_choose_string), text(result, R.id.return_flight_choose));
		ViewGroup outbound = (ViewGroup) result.findViewById(R.id.departureDataLayout);
		assertEquals("Air KBZ   K7 222",
				text(outbound.getChildAt(0), R.id.textView_aireline_name));
		waitForList(result, 3);
		assertEquals(Arrays.asList("Myanmar National Airlines   UB 106|88000", "Air KBZ   K7 223|92000",
				"Air Mandalay   6T 402|95000"), rows(result));

		click(result, 0);
		Intent book = shadowOf(result).getNextStartedActivity();
		assertEquals(FlightBook.class.getName(), book.getComponent().getClassName());
		RoundFlightData round = RoundFlightData.fromJSON(new RoundFlightData(), new JSONObject(book.getStringExtra("roundData")));
		assertEquals("K7 222", round.departureData.flightNumber);
		assertEquals("UB 106", round.returnData.flightNumber);
		assertEquals(FlightSearchRequest.TRIP_ROUND, new JSONObject(book.getStringExtra("request")).getInt("trip_type"));
	}

	// ---- helpers ----

	/** Opens the currencies from the title's icon and picks USD/SGD. */
	private static void pickSgd(FlightSearchResult result) {
		// The first child of the title's icon group opens the currency dialog. The wait for seven
		// entries lets the list load before position 2 is clicked, which must close the dialog and
		// make USD/SGD the default currency.
		ViewGroup icons = (ViewGroup) result.findViewById(R.id.title_icon);
		icons.getChildAt(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		final ListView currencies = (ListView) dialog.findViewById(R.id.currency_list_view);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return currencies.getAdapter() != null && currencies.getAdapter().getCount() == 7;
			}
		});
		currencies.performItemClick(null, 2, 2);
		assertFalse(dialog.isShowing());
		assertEquals("USD/SGD", DemoApplication.defualtCurrency.currency_name);
	}

	/** The search form on the saved search; its search button opens the results screen. */
	private FlightSearchResult search(FlightSearchRequest request) {
		// The request is stored on the application before the form is built, so the form starts
		// from it; round trips also press the round-trip button.
		DemoApplication.getInstance().setSearchRequest(request);
		FlightSearchActivity form = Robolectric.buildActivity(FlightSearchActivity.class).setup().get();
		if (request.mTripType == FlightSearchRequest.TRIP_ROUND) {
			form.findViewById(R.id.button_roundtrip).performClick();
		}
		form.findViewById(R.id.tv_search).performClick();
		// Robolectric only records the started intent, so it is replayed into a freshly built
		// results screen; the form must also be finishing.
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals(FlightSearchResult.class.getName(), intent.getComponent().getClassName());
		assertTrue(form.isFinishing());
		return Robolectric.buildActivity(FlightSearchResult.class, intent).setup().get();
	}

	/** Lets the delayed search for flights with a stop start. */
	private static void searchStops(FlightSearchResult result) {
		// Runs every main-looper task due within the next 3000 ms of fake time, which includes the
		// delayed search for connections.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
	}

	/**
	 * An exact count is required, so a list holding only the direct flights is told apart from the
	 * one that later includes connections.
	 */
	private static void waitForList(final FlightSearchResult result, final int count) {
		final ListView list = (ListView) result.findViewById(R.id.flight_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
						&& list.getAdapter().getCount() == count;
			}
		});
	}

	private static View row(FlightSearchResult result, int position) {
		return rowView((ListView) result.findViewById(R.id.flight_listview), position);
	}

	private static String rowText(FlightSearchResult result, int position, int id) {
		return text(row(result, position), id);
	}

	/** Each row as "airline   number|price". */
	private static List<String> rows(FlightSearchResult result) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) result.findViewById(R.id.flight_listview);
		// One string per adapter position, such as "Air KBZ   K7 222|92000".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(rowText(result, i, R.id.textView_aireline_name) + "|" + rowText(result, i, R.id.tv_price));
		}
		return rows;
	}

	private static List<String> flightNumbers(FlightSearchResult result) {
		List<String> numbers = new ArrayList<String>();
		for (String row : rows(result)) {
			// Cuts at the bar, then keeps what follows the first triple space. "Air KBZ   K7
			// 222|92000" gives "K7 222", and a connection row gives both numbers, such as "W9 101
			// W9 142".
			String name = row.substring(0, row.indexOf('|'));
			numbers.add(name.substring(name.indexOf("   ") + 3));
		}
		return numbers;
	}

	private static void click(FlightSearchResult result, int position) {
		ListView list = (ListView) result.findViewById(R.id.flight_listview);
		// Fails plainly if no search result has set an adapter yet, before a row click is tried.
		assertNotNull(list.getAdapter());
		clickRow(list, position);
	}

	private static void sortBy(FlightSearchResult result, int position) {
		// Opens the sort dialog and chooses the entry, then idles the main looper so the re-sort
		// has run before rows are read.
		result.findViewById(R.id.ll_sort_layout).performClick();
		chooseInListDialog(position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
