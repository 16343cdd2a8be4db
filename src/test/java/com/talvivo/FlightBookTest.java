/*
 * Drives the booking screen (FlightBook) through Robolectric the way a user reaches it: the
 * results helper saves a Yangon–Mandalay search, taps search on the form, opens the results screen
 * from the started intent and waits for flights, then pick taps a row and opens FlightBook from
 * the intent it starts. Activity results (sign-in, passengers, contact) are handed back by hand
 * through receiveResult, and orders are checked against what the stub backend stored, read through
 * postToBackend. setUp saves the static currency, config flags and default order before each test
 * and sets plain pricing; tearDown restores them all, so tests can change them freely. Two tests
 * call row and request code directly, without screens.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvivo.data.ContactUser;
import com.talvivo.data.Currency;
import com.talvivo.data.FlightData;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.data.OrderData;
import com.talvivo.data.Passenger;
import com.talvivo.data.RoundFlightData;
import com.talvivo.data.SearchRequestData;
import com.talvivo.util.ConfigEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 9, jobs 3 and 4: the booking screen (FlightBook) with its fares, passengers, totals and
 * contact, and the order through the payment dialog.
 */
public class FlightBookTest extends AppTestBase {
	/**
	 * Copies of the static values setUp overrides, put back by tearDown.
	 */
	private boolean supportCurrency;
	private boolean supportClass;
	private Currency currency;
	private OrderData order;

	@Before
	public void setUp() {
		supportCurrency = ConfigEx.isSupportCurrency;
		supportClass = ConfigEx.isSupportClass;
		currency = DemoApplication.defualtCurrency;
		order = OrderData.defualtData;
		// Currency and class selection are off by default; only the class-list test turns class
		// support on.
		ConfigEx.isSupportCurrency = false;
		ConfigEx.isSupportClass = false;
		DemoApplication.defualtCurrency = usdToMmkCurrency();
	}

	@After
	public void tearDown() {
		ConfigEx.isSupportCurrency = supportCurrency;
		ConfigEx.isSupportClass = supportClass;
		DemoApplication.defualtCurrency = currency;
		OrderData.defualtData = order;
	}

	@Test
	public void bookingLoadsFaresSignsInAddsPassengersAndRecomputesTotals() throws Exception {
		FlightBook book = book(day(Calendar.MONDAY), "UB 105", null, 2);
		// A row reads airline, three spaces, flight number; pick relies on the same format through
		// endsWith.
		assertEquals("Myanmar National Airlines   UB 105", text(book.findViewById(R.id.ll_airlines), R.id.textView_aireline_name));
		// Fares load asynchronously, so the zero total is awaited, not read at once.
		waitForText(book, R.id.tv_total_price, "MMK 0");
		assertEquals("USD 0", text(book, R.id.total_other_currency));
		assertEquals(View.GONE, book.findViewById(R.id.local_passenger_price_layout).getVisibility());
		assertEquals(View.VISIBLE, book.findViewById(R.id.add_order_contact_layout).getVisibility());

		// Without a signed-in user, adding a passenger starts LoginActivity for a result.
		book.findViewById(R.id.tv_addPassenger).performClick();
		Intent login = shadowOf(book).getNextStartedActivityForResult().intent;
		final LoginActivity signIn = openStarted(LoginActivity.class, login);
		submitNameAndPassword(signIn, "demo", "demo123");
		waitForFinish(signIn);
		// Robolectric does not deliver results between activities, so the login's result code and
		// intent are passed on by hand.
		shadowOf(book).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		// The expected contact is the last one the backend returns for user 1 from the same
		// load_fairs call the screen makes.
		final JSONObject last = loadFares("1").getJSONObject("last_contact_info");
		waitForText(book, R.id.contact_info_name, last.getString("contact_name"));
		assertEquals(View.GONE, book.findViewById(R.id.add_order_contact_layout).getVisibility());

		addPassengers(book, "1", "Aung/Min", "John/Smith");
		// Removing John/Smith below drops MMK 129500 (217500 − 88000) and USD 100 (168 − 68), the
		// foreign fare shown as "1 * USD 100".
		waitForText(book, R.id.tv_total_price, "MMK 217500");
		assertEquals("USD 168", text(book, R.id.total_other_currency));
		assertEquals("1 * MMK 88000", text(book, R.id.tv_per_price));
		assertEquals("1 * USD 100", text(book, R.id.tv_tax));
		ViewGroup rows = (ViewGroup) book.findViewById(R.id.ll_guests);
		assertEquals(2, rows.getChildCount());
		assertEquals("Aung/Min", text(rows.getChildAt(0), R.id.textView_name));

		rows.getChildAt(1).findViewById(R.id.imageView_remove).performClick();
		assertEquals(1, rows.getChildCount());
		waitForText(book, R.id.tv_total_price, "MMK 88000");
		assertEquals("USD 68", text(book, R.id.total_other_currency));
		// With no foreign passenger left, the foreign price row is hidden.
		assertEquals(View.GONE, book.findViewById(R.id.foreign_passenger_price_layout).getVisibility());
	}

	@Test
	public void classListsLoadWhenClassesAreSupported() throws Exception {
		// Class support is turned on for this test only; tearDown restores the saved value.
		ConfigEx.isSupportClass = true;
		FlightBook book = book(day(Calendar.TUESDAY), "6T 401", null, 1);
		// A local search shows only the local class list.
		assertEquals(View.VISIBLE, book.findViewById(R.id.local_class_layout).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.foreign_class_layout).getVisibility());
		AdapterView<?> local = (AdapterView<?>) book.findViewById(R.id.class_local_list_view);
		assertEquals(2, local.getAdapter().getCount());
		assertEquals("Economy", text(rowView(local, 0), R.id.class_name_id));
		// Class prices are written with two spaces after the currency.
		assertEquals("MMK  94535", text(rowView(local, 0), R.id.class_price_text));
		assertEquals("Business", text(rowView(local, 1), R.id.class_name_id));
		assertEquals("MMK  160580", text(rowView(local, 1), R.id.class_price_text));
		AdapterView<?> foreign = (AdapterView<?>) book.findViewById(R.id.class_foreign_list_view);
		assertEquals("USD  110", text(rowView(foreign, 0), R.id.class_price_text));

		// Choosing Business changes the price shown on the flight row.
		clickRow(local, 1);
		assertEquals("$124", text(book.findViewById(R.id.ll_airlines), R.id.tv_price));
	}

	@Test
	public void passengersOpenTheEditorWithoutSavedOnesAndTheListForMore() throws Exception {
		// Alice is signed in first; the test name says she has no saved passengers, so a
		// one-passenger booking opens the editor and a two-passenger booking opens the list.
		signIn("alice", "alice123");
		FlightBook book = book(day(Calendar.WEDNESDAY), "UB 105", null, 1);
		waitForText(book, R.id.tv_total_price, "MMK 0");
		book.findViewById(R.id.tv_addPassenger).performClick();
		assertEquals(PassengerEditorActivity.class.getName(),
				shadowOf(book).getNextStartedActivityForResult().intent.getComponent().getClassName());

		FlightBook forTwo = book(day(Calendar.WEDNESDAY), "UB 105", null, 2);
		waitForText(forTwo, R.id.tv_total_price, "MMK 0");
		forTwo.findViewById(R.id.tv_addPassenger).performClick();
		assertEquals(PassengerListActivity.class.getName(),
				shadowOf(forTwo).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void contactIsAddedThroughTheEditorAndATapEditsIt() throws Exception {
		FlightBook book = book(day(Calendar.THURSDAY), "UB 105", null, 1);
		waitForText(book, R.id.tv_total_price, "MMK 0");
		// Tapping the contact area without a sign-in shows a prompt whose neutral button leads to
		// LoginActivity.
		book.findViewById(R.id.add_order_contact_layout).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please login, then view the order information!", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The click is handled through the main looper, so it is idled before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(book).getNextStartedActivityForResult().intent.getComponent().getClassName());

		signIn("alice", "alice123");
		book = book(day(Calendar.THURSDAY), "UB 105", null, 1);
		waitForText(book, R.id.tv_total_price, "MMK 0");
		book.findViewById(R.id.add_order_contact_layout).performClick();
		ShadowActivity.IntentForResult editor = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(ContactEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
		ContactUser contact = new ContactUser();
		contact.contactIndex = "41";
		contact.mFirstName = "Alice Tan";
		contact.mPhoneNumber = "81234567";
		contact.contCountryCode = "+65";
		contact.contCountryName = "Singapore";
		contact.mEmail = "alice@example.com";
		contact.mAddress = "";
		// The contact comes back as the editor returns it: JSON text under the "contactIndex"
		// extra.
		Intent saved = new Intent().putExtra("contactIndex", ContactUser.toJSON(contact).toString());
		shadowOf(book).receiveResult(editor.intent, Activity.RESULT_OK, saved);
		assertEquals(View.VISIBLE, book.findViewById(R.id.contact_info_layout).getVisibility());
		assertEquals("Alice Tan", text(book, R.id.contact_info_name));
		// The phone line joins country name, country code and number; the empty address hides its
		// view.
		assertEquals("Singapore +65 81234567", text(book, R.id.contact_info_phonenumber));
		assertEquals(View.GONE, book.findViewById(R.id.contact_info_address).getVisibility());

		book.findViewById(R.id.contact_info_layout).performClick();
		Intent edit = shadowOf(book).getNextStartedActivityForResult().intent;
		assertEquals(ContactEditorActivity.class.getName(), edit.getComponent().getClassName());
		// Tapping the card reopens the editor with the same contact, whose index is serialized as
		// "contact_id".
		assertEquals("41", new JSONObject(edit.getStringExtra("contactIndex")).getString("contact_id"));
	}

	@Test
	public void aFareThatIsGoneBringsThePromptBackToTheSearch() throws Exception {
		String date = day(Calendar.FRIDAY);
		FlightSearchResult result = results(date, null, 1);
		// Fare 1021's stock is set to zero so the pick meets a changed fare; finally sets it back
		// to 20 for later tests.
		backend.setFareStock(1021, 0);
		try {
			FlightBook book = pick(result, "K7 222");
			AlertDialog prompt = waitForAlertDialog();
			assertEquals("This Fare is Changed,Please ReSelect Flight.Thanks", shadowOf(prompt).getMessage().toString());
			prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
			assertEquals(FlightSearchActivity.class.getName(),
					started(book, FlightSearchActivity.class).getComponent().getClassName());
		} finally {
			backend.setFareStock(1021, 20);
		}
	}

	@Test
	public void submitAsksForAPassengerThenForAContact() throws Exception {
		signIn("alice", "alice123");
		FlightBook book = book(day(Calendar.SATURDAY), "UB 105", null, 1);
		waitForText(book, R.id.tv_total_price, "MMK 0");
		// Submitting with no passenger shows the passenger message; the contact check comes only
		// after a passenger is added.
		book.findViewById(R.id.btn_bottom_submit).performClick();
		assertEquals("this order must add one Passenger! Thanks!", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_button).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		book.findViewById(R.id.tv_addPassenger).performClick();
		Intent editor = shadowOf(book).getNextStartedActivityForResult().intent;
		Passenger passenger = new Passenger();
		passenger.mId = "9001";
		passenger.mFirstName = "Alice";
		passenger.mLastName = "Tan";
		passenger.mNationality = "Singapore";
		passenger.mIdType = "passport";
		passenger.mIdNo = "S1234567";
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(Passenger.toJSON(passenger).toString());
		// One passenger, returned as JSON under "passenger_ids" like the editor's result, is
		// priced at MMK 129500.
		shadowOf(book).receiveResult(editor, Activity.RESULT_OK, new Intent().putStringArrayListExtra("passenger_ids", ids));
		waitForText(book, R.id.tv_total_price, "MMK 129500");
		book.findViewById(R.id.btn_bottom_submit).performClick();
		assertEquals("this order must add contact! Thanks!", dialogMessage());
	}

	@Test
	public void theOrderIsPlacedThroughThePaymentDialogAndOpensThePaymentPage() throws Exception {
		signIn("demo", "demo123");
		FlightBook book = book(day(Calendar.SUNDAY), "UB 105", null, 1);
		waitForText(book, R.id.tv_total_price, "MMK 0");
		addPassengers(book, "1", "Aung/Min");
		waitForText(book, R.id.tv_total_price, "MMK 88000");

		book.findViewById(R.id.btn_bottom_submit).performClick();
		final Dialog payment = ShadowDialog.getLatestDialog();
		assertTrue(payment.isShowing());
		// The payment dialog shows the booking's total, with two spaces after the currency.
		assertEquals("MMK  88000", text(payment.findViewById(R.id.tv_select_payment_amount_id)));
		// Pay methods load asynchronously; "MPU Payment" is expected as the selected one once all
		// four are listed.
		waitForPaymentMethods(payment);
		assertEquals("MPU Payment", text(payment.findViewById(R.id.tv_select_payment_method_id)));

		payment.findViewById(R.id.order_btn_submit_).performClick();
		waitForDialogToClose(payment);
		Intent page = started(book, PaymentActivity.class);
		assertNotNull(page);
		// Placing the order leaves its number in OrderData.defualtData, which is how the stored
		// order is found.
		String number = OrderData.defualtData.orderNumber;
		JSONObject stored = storedOrder("1", number);
		assertEquals("Flight", stored.getString("order_type"));
		assertEquals("88000", stored.getString("mmk_order_price"));
		// The stored flight carries price id 1031, the departure id loadFares asks the backend
		// about.
		assertEquals("1031", String.valueOf(new JSONObject(stored.getString("flight")).getInt("price_id")));

		PaymentActivity paymentPage = Robolectric.buildActivity(PaymentActivity.class, page).setup().get();
		assertEquals("Online PayMent OrderNumber " + number, text(paymentPage, R.id.tv_title));
	}

	@Test
	public void cancelClosesThePaymentDialogWithoutAnOrder() throws Exception {
		signIn("demo", "demo123");
		FlightBook book = book(day(Calendar.MONDAY), "UB 105", null, 1);
		waitForText(book, R.id.tv_total_price, "MMK 0");
		addPassengers(book, "1", "Aung/Min");
		waitForText(book, R.id.tv_total_price, "MMK 88000");
		// Orders are counted before the dialog opens, so the count after cancel proves that
		// nothing was added.
		int orders = orders("1").length();

		book.findViewById(R.id.btn_bottom_submit).performClick();
		Dialog payment = ShadowDialog.getLatestDialog();
		payment.findViewById(R.id.hotel_order_btn_cancle).performClick();
		assertFalse(payment.isShowing());
		// Time is given for any late asynchronous work before it is checked that no payment page
		// opened.
		settle(500);
		assertEquals(null, started(book, PaymentActivity.class));
		assertEquals(orders, orders("1").length());
	}

	@Test
	public void roundTripBookingTotalsBothLegsAndOrdersThem() throws Exception {
		signIn("demo", "demo123");
		String out = day(Calendar.TUESDAY);
		FlightBook book = book(out, "K7 222", "UB 106", 1);
		// Opened again from its intent, as after a restart, where no one-way pick is kept.
		DemoApplication.getInstance().setStartFlightData(null);
		book = Robolectric.buildActivity(FlightBook.class, book.getIntent()).setup().get();
		View flights = book.findViewById(R.id.ll_airlines);
		assertEquals("Air KBZ   K7 222", text(flights, R.id.textView_start_aireline_name).trim());
		assertEquals("Myanmar National Airlines   UB 106", text(flights, R.id.textView_retrun_aireline_name).trim());
		waitForText(book, R.id.tv_total_price, "MMK 0");
		addPassengers(book, "1", "Aung/Min");
		// MMK 180000 is the fare of both legs together for one local passenger.
		waitForText(book, R.id.tv_total_price, "MMK 180000");
		assertEquals("1 * MMK 180000", text(book, R.id.tv_per_price));

		book.findViewById(R.id.btn_bottom_submit).performClick();
		final Dialog payment = ShadowDialog.getLatestDialog();
		waitForPaymentMethods(payment);
		payment.findViewById(R.id.order_btn_submit_).performClick();
		waitForDialogToClose(payment);
		assertNotNull(started(book, PaymentActivity.class));
		JSONObject stored = storedOrder("1", OrderData.defualtData.orderNumber);
		assertEquals("RoundFlight", stored.getString("order_type"));
		assertEquals("180000", stored.getString("mmk_order_price"));
	}

	@Test
	public void foreignRoundTripPricesAForeignPassengerByBothLegs() throws Exception {
		signIn("demo", "demo123");
		// A foreign round trip: the first pick chooses the outbound leg and refills the list with
		// returns, so it waits before picking UB 106.
		FlightSearchResult result = results(day(Calendar.WEDNESDAY), "UB 106", 1, FlightSearchRequest.FOREIGN);
		pick(result, "K7 222");
		waitForFlights(result);
		final FlightBook book = pick(result, "UB 106");
		waitForText(book, R.id.tv_total_price, "MMK 0");
		addPassengers(book, "1", "John/Smith");
		// The foreign passenger list fills asynchronously; setRoundTotalPrice is called directly
		// only once it holds the passenger.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return book.mForeignListPassenger.size() == 1;
			}
		});
		assertEquals("0.0,205.0,USD", book.setRoundTotalPrice(0, 0, ""));
	}

	@Test
	public void roundTripRowAddsEachLayoverToTheDuration() throws Exception {
		// The connection's minutes below the arrival's; the minutes a full hour; over two hours.
		assertEquals("3H15M|4H0M", durations(connection("09:50", "1:00", "11:05", "1:00"), connection("10:00", "1:30", "11:00", "1:30")));
		// 10:10 to 11:59 gives 1:49, so 1:50 + 1:49 + 1:50 = 5H29M; 23:50 to 00:30 crosses
		// midnight as 40 minutes, so 1:50 + 0:40 + 1:10 = 3H40M.
		assertEquals("5H29M|3H40M", durations(connection("10:10", "1:50", "11:59", "1:50"), connection("23:50", "1:50", "00:30", "1:10")));
	}

	@Test
	public void theOrdersRequestKeepsItsFieldsThroughJson() throws Exception {
		// Only two fields are set; the check on request_depart_date shows that an unset field
		// stays null through JSON.
		SearchRequestData request = new SearchRequestData();
		request.request_checkin_date = "2026/01/05";
		request.search_hotel_city_hotel_name = "Yangon";
		SearchRequestData read = SearchRequestData.fromJSON(SearchRequestData.toJSON(request));
		assertEquals("2026/01/05", read.request_checkin_date);
		assertEquals("Yangon", read.search_hotel_city_hotel_name);
		assertEquals(null, read.request_depart_date);
	}

	// ---- helpers ----

	/** A flight arriving at the time after its flight time, then one departing later for the rest. */
	private static FlightData connection(String arrive, String time, String depart, String nextTime) {
		// The first leg's arriveTime and its stopFlightData's departureTime bound the layover;
		// each leg's timeCost is "H:MM".
		FlightData first = new FlightData();
		first.AirlineCompney = "Air KBZ";
		first.flightNumber = "K7 1";
		first.arriveTime = arrive;
		first.timeCost = time;
		first.stopFlightData = new FlightData();
		first.stopFlightData.flightNumber = "K7 2";
		first.stopFlightData.departureTime = depart;
		first.stopFlightData.timeCost = nextTime;
		return first;
	}

	/** The outbound and return durations of a round trip's row, as "out|return". */
	private static String durations(FlightData out, FlightData back) throws Exception {
		RoundFlightData round = new RoundFlightData();
		round.departureData = out;
		round.returnData = back;
		// The row is built straight from RoundFlightData with a blank search request, without any
		// screen.
		View row = RoundFlightData.getView(DemoApplication.getInstance(), new FlightSearchRequest(), round, out, back);
		return text(row, R.id.tv_start_duration) + "|" + text(row, R.id.tv_retrun_duration);
	}

	/** The results for Yangon to Mandalay on the date, a round trip (back two days later) when a return flight is wanted. */
	private static FlightSearchResult results(String date, String returnFlight, int passengers) throws Exception {
		// Defaults to local passengers.
		return results(date, returnFlight, passengers, FlightSearchRequest.LOCAL);
	}

	/** The same for the passenger type (local or foreign) the search prices. */
	private static FlightSearchResult results(String date, String returnFlight, int passengers, String type) throws Exception {
		// The return date, two days later, is set even for a one-way search.
		FlightSearchRequest request = flightSearchRequest("RGN", "Yangon", "MDL", "Mandalay", date,
				returnFlight == null ? FlightSearchRequest.TRIP_ONE_WAY : FlightSearchRequest.TRIP_ROUND);
		request.mReturnDate = shift(date, 2);
		request.mPassengerNumber = passengers;
		request.mType = type;
		DemoApplication.getInstance().setSearchRequest(request);
		// The form takes the saved search request, and its search tap starts the results screen,
		// which is built from that intent.
		FlightSearchActivity form = Robolectric.buildActivity(FlightSearchActivity.class).setup().get();
		form.findViewById(R.id.tv_search).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		FlightSearchResult result = Robolectric.buildActivity(FlightSearchResult.class, intent).setup().get();
		waitForFlights(result);
		return result;
	}

	private static void waitForFlights(final FlightSearchResult result) {
		final ListView list = (ListView) result.findViewById(R.id.flight_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list is shown with at least three rows, so an outbound or return
				// list has finished loading.
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
						&& list.getAdapter().getCount() >= 3;
			}
		});
	}

	/** Taps the flight in the results; the booking screen it opens, when it opens one. */
	private static FlightBook pick(FlightSearchResult result, String flightNumber) {
		ListView list = (ListView) result.findViewById(R.id.flight_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = rowView(list, i);
			// Rows are matched by the flight-number suffix, so a number must not be the tail of
			// another row's number.
			if (text(row, R.id.textView_aireline_name).endsWith("   " + flightNumber)) {
				list.performItemClick(row, i, i);
				Intent intent = shadowOf(result).getNextStartedActivity();
				// Null when the tap starts nothing, as when picking the outbound leg of a round
				// trip.
				return intent == null ? null : Robolectric.buildActivity(FlightBook.class, intent).setup().get();
			}
		}
		throw new AssertionError("no flight " + flightNumber);
	}

	/** The booking of the flight (and return flight) picked from the results. */
	private static FlightBook book(String date, String flightNumber, String returnFlight, int passengers) throws Exception {
		FlightSearchResult result = results(date, returnFlight, passengers);
		FlightBook book = pick(result, flightNumber);
		// For a round trip the first pick only chooses the outbound leg; the booking opens from
		// the return pick.
		if (returnFlight != null) {
			waitForFlights(result);
			book = pick(result, returnFlight);
		}
		return book;
	}

	/**
	 * Add passengers opens PassengerListActivity with the ids already chosen; the saved passengers
	 * of these names are handed back as that screen's done button hands them back.
	 */
	private static void addPassengers(FlightBook book, String userId, String... names) throws Exception {
		book.findViewById(R.id.tv_addPassenger).performClick();
		ShadowActivity.IntentForResult started = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(PassengerListActivity.class.getName(), started.intent.getComponent().getClassName());
		// The list screen must receive the ids already chosen, as a JSON array of
		// mPassengerIdList.
		assertEquals(new JSONArray(book.mPassengerIdList).toString(), started.intent.getStringExtra("passengerIds"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		JSONArray saved = postToBackend("/Order/query_passenger.php", params).getJSONArray("dataResult");
		ArrayList<String> picked = new ArrayList<String>();
		for (String name : names) {
			for (int i = 0; i < saved.length(); i++) {
				Passenger passenger = Passenger.fromJSON(saved.getJSONObject(i));
				// Names are "First/Last"; the first saved passenger matching each name is taken,
				// and every name must match one or the size assertion fails.
				if (name.equals(passenger.mFirstName + "/" + passenger.mLastName)) {
					picked.add(Passenger.toJSON(passenger).toString());
					break;
				}
			}
		}
		assertEquals(names.length, picked.size());
		shadowOf(book).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("passenger_ids", picked));
	}

	/** Waits until the payment dialog lists its four pay methods. */
	private static void waitForPaymentMethods(Dialog payment) {
		final ViewGroup methods = (ViewGroup) payment.findViewById(R.id.hotel_order_contentListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly four pay methods are expected.
				return methods.getChildCount() == 4;
			}
		});
	}

	/** The intent that started a screen of that class from the activity, or null. */
	private static Intent started(Activity activity, Class<?> screen) {
		// Each started intent read here is consumed, so a later call only sees activities started
		// after it.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** load_fairs.php as the booking screen asks it for a signed-in user. */
	private static JSONObject loadFares(String userId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// The same parameters the booking screen sends for the one-way flight with departure id
		// 1031.
		params.put("trip_type", "OneWay");
		params.put("departure_id", "1031");
		return postToBackend("/mobile_interface/load_fairs.php", params);
	}

	private static JSONArray orders(String userId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// The backend's order list for the user, used both to count orders and to find one.
		return postToBackend("/Order/query_order_version_9.php", params).getJSONArray("dataResult");
	}

	/** The user's order with that number as the backend stored it. */
	private static JSONObject storedOrder(String userId, String number) throws Exception {
		JSONArray list = orders(userId);
		for (int i = 0; i < list.length(); i++) {
			// Orders are matched by order number; with no match the test fails with that number.
			if (list.getJSONObject(i).getString("order_number").equals(number)) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no stored order " + number);
	}
}
