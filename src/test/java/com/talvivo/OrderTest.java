/*
 * Exercises the order list, the order detail screen and the payment page against orders that the
 * test posts to the backend itself. Each test signs in and builds a flight or hotel order through
 * postOrder with the parameters the booking screens send. It then opens OrderListActivity, waits
 * for its rows and follows a row into OrderDetailActivity. Payment tests instead fill the static
 * OrderData.defualtData with payWith and start PaymentActivity, which reads that shared order to
 * choose a page and a price. Because OrderData keeps this state in static fields,
 * forgetSharedOrderState resets them around every test.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talvivo.data.ContactUser;
import com.talvivo.data.FlightData;
import com.talvivo.data.FlightSearchRequest;
import com.talvivo.data.HotelSearchRequest;
import com.talvivo.data.OrderData;
import com.talvivo.data.Passenger;
import com.talvivo.util.JsInterface;

/** Orders: the order list, an order's details and the payment page. */
public class OrderTest extends AppTestBase {

	/** RGN-SIN (8M 231) joined with SIN-HKG (CX 734), as the backend numbers a connection's fares. */
	private static final int CONNECTION_FARE = 2121 * 100000 + 2321;

	/**
	 * Running both before and after each test clears the static order map and replaces the shared
	 * order. This way neither a leftover from an earlier test nor this test's payment state
	 * reaches the next one.
	 */
	@Before
	@After
	public void forgetSharedOrderState() {
		OrderData.lmap.clear();
		OrderData.defualtData = new OrderData();
	}

	@Test
	public void signedOutTheOrderListLeadsToTheSignIn() throws Exception {
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// When signed out, the list raises a prompt as it is created; the prompt's neutral button
		// then starts LoginActivity for a result with request code 4.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please login, then view the order information!", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle(0);
		IntentForResult login = shadowOf(orders).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(4, login.requestCode);
	}

	@Test
	public void signedInTheListOpensAOneWayOrderWithItsStopLeg() throws Exception {
		registerAndSignIn("ord");
		// saveContact returns the stored contact, and its contact_id is what the order's
		// order_contact field carries.
		String contact = saveContact("Aye Mya", "0911111", "aye@example.com", "No. 5, Inya Road", "+95", "Myanmar")
				.getString("contact_id");
		// One-way order (return fare 0) on the connection fare with two passengers; the returned
		// order JSON supplies the number, time and prices that the detail screen must show.
		JSONObject order = flightOrder("Flight", CONNECTION_FARE, 0, contact, passenger("Aye", "Mya", "Myanmar"),
				passenger("Tom", "Hill", "United Kingdom"));

		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView rows = waitForOrders(orders, 1);
		View row = rows.getChildAt(0);
		// The list row names the outer cities of the connection, RGN to HKG, not the stop at SIN.
		assertEquals("Yangon(RGN) - Hong Kong(HKG)", text(row, R.id.order_depart_city_text));
		assertEquals("Un Process,Un Paid", text(row, R.id.order_status_text));
		OrderDetailActivity detail = openDetail(orders, rows, 0);

		assertEquals("Unprocess", text(detail, R.id.order_status_textview));
		assertEquals(order.getString("order_number"), text(detail, R.id.order_number_view));
		assertEquals(shownTime(order.getString("order_time")), text(detail, R.id.order_date_time_view));
		assertEquals("Contact Name : Aye Mya", text(detail, R.id.order_contact_info_name));
		assertEquals("Mobile : 0911111", text(detail, R.id.order_contact_info_phonenumber));
		assertEquals("Email : aye@example.com", text(detail, R.id.order_contact_info_email));
		assertEquals("Address : No. 5, Inya Road", text(detail, R.id.order_contact_info_address));

		// A connection shows one route card per flight, both on the outward date.
		List<View> legs = legs(detail);
		assertEquals(2, legs.size());
		assertLeg(legs.get(0), "Yangon", "RGN", "Singapore", "SIN", "8M 231", "2026/09/10");
		assertLeg(legs.get(1), "Singapore", "SIN", "Hong Kong", "HKG", "CX 734", "2026/09/10");
		assertEquals("Yangon International Airport", text(legs.get(0), R.id.order_depart_city_name_start_view));

		assertEquals("MMK", text(detail, R.id.tv_order_total_currency));
		assertEquals(order.getString("mmk_order_price"), text(detail, R.id.tv_order_total_price));
		assertEquals(order.getString("usd_order_price"), text(detail, R.id.total_order_other_currency));
		assertEquals("Passenger Info", text(detail, R.id.passenger_name_text_id));
		// Passengers appear as first/last name, in the order they were posted.
		assertEquals("[Aye/Mya, Tom/Hill]", names(detail, R.id.passenger_name).toString());
	}

	@Test
	public void aRoundTripOrderShowsItsOutwardAndReturnLegs() throws Exception {
		registerAndSignIn("ord");
		String contact = saveContact("Ko Htet", "0922222", "", "", "+95", "Myanmar").getString("contact_id");
		// A round trip uses fare 2011 outward and 2041 back; a positive return fare is what makes
		// flightOrder mark the request as a round trip with a return date.
		flightOrder("RoundFlight", 2011, 2041, contact, passenger("Ko", "Htet", "Myanmar"));

		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView rows = waitForOrders(orders, 1);
		assertEquals("returnDate 2026/09/17", text(rows.getChildAt(0), R.id.order_retrun_date));
		OrderDetailActivity detail = openDetail(orders, rows, 0);

		List<View> legs = legs(detail);
		assertEquals(2, legs.size());
		assertLeg(legs.get(0), "Yangon", "RGN", "Bangkok", "BKK", "TG 304", "2026/09/10");
		assertLeg(legs.get(1), "Bangkok", "BKK", "Yangon", "RGN", "TG 303", "2026/09/17");
		// The contact was saved with an empty email and address, and those rows are hidden rather
		// than shown blank.
		assertEquals(View.GONE, detail.findViewById(R.id.order_contact_info_email).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.order_contact_info_address).getVisibility());
		assertEquals("[Ko/Htet]", names(detail, R.id.passenger_name).toString());
	}

	@Test
	public void aStopFlightsTimeCarriesEveryHourAndALayoverPastMidnight() {
		// Worked sums: 1:50 of flying, plus the 10:00 to 11:20 layover of 1:20, plus 1:50 of
		// flying gives 5H0M. In the second case the layover runs from 23:50 to 00:30, 40 minutes
		// across midnight, so 1:40 + 0:40 + 1:30 gives 3H50M.
		assertEquals("5H0M  ", stopTime("1:50", "10:00", "11:20", "1:50"));
		assertEquals("3H50M  ", stopTime("1:40", "23:50", "00:30", "1:30"));
	}

	/** What OrderDetailActivity shows for legs of these times joined at these arrival and departure. */
	private static String stopTime(String firstLeg, String arrive, String depart, String secondLeg) {
		// Sets the first leg's duration and arrival and the connecting leg's departure and
		// duration, the values the two cases vary; the result is read back from the TextView
		// passed in.
		FlightData flight = new FlightData();
		flight.timeCost = firstLeg;
		flight.arriveTime = arrive;
		flight.stopFlightData = new FlightData();
		flight.stopFlightData.departureTime = depart;
		flight.stopFlightData.timeCost = secondLeg;
		TextView shown = new TextView(RuntimeEnvironment.getApplication());
		// The activity is constructed directly, without Robolectric's lifecycle, and just its
		// returnStopTimeCost method is called.
		new OrderDetailActivity().returnStopTimeCost(flight, shown);
		return shown.getText().toString();
	}

	@Test
	public void aHotelOrderShowsTheHotelAndItsGuests() throws Exception {
		registerAndSignIn("ord");
		// Room 1311 paid by method 4; the order JSON gives the price that the detail screen must
		// repeat.
		JSONObject order = hotelOrder(1311, 4);

		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView rows = waitForOrders(orders, 1);
		assertEquals("Capital Grand Hotel", text(rows.getChildAt(0), R.id.order_depart_city_text));
		OrderDetailActivity detail = openDetail(orders, rows, 0);

		assertEquals("Guest Info", text(detail, R.id.passenger_name_text_id));
		assertEquals("Capital Grand Hotel", text(detail, R.id.order_hotel_names));
		assertEquals("Grand King", text(detail, R.id.order_hotel_room_name));
		assertEquals("2026/10/01", text(detail, R.id.order_request_check_in_date_view));
		assertEquals("2026/10/03", text(detail, R.id.order_request_check_out_date_view));
		assertEquals(order.getString("mmk_order_price"), text(detail, R.id.tv_order_total_price));
		// Guests show first and last name joined by a space, in the order they were posted.
		assertEquals("[Hla Hla, Mg Mg]", names(detail, R.id.order_guest_name_view).toString());
	}

	@Test
	public void aNewOrderIsListedFirstWhenTheListOpensAgain() throws Exception {
		registerAndSignIn("ord");
		hotelOrder(1311, 4);
		ListView rows = waitForOrders(Robolectric.buildActivity(OrderListActivity.class).setup().get(), 1);
		assertEquals("Capital Grand Hotel", text(rows.getChildAt(0), R.id.order_depart_city_text));

		String contact = saveContact("Nay Lin", "0933333", "", "", "+95", "Myanmar").getString("contact_id");
		flightOrder("RoundFlight", 2011, 2041, contact, passenger("Nay", "Lin", "Myanmar"));
		// A second list, built after the flight is posted, holds two rows with the newest first:
		// the round trip above the hotel.
		rows = waitForOrders(Robolectric.buildActivity(OrderListActivity.class).setup().get(), 2);
		assertEquals("Yangon(RGN) - Bangkok(BKK)", text(rows.getChildAt(0), R.id.order_depart_city_text));
		assertEquals("Capital Grand Hotel", text(rows.getChildAt(1), R.id.order_depart_city_text));
	}

	@Test
	public void aUserWithoutOrdersIsToldSo() throws Exception {
		registerAndSignIn("ord");
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		// With no orders, the progress text becomes the empty message and the spinner becomes
		// INVISIBLE.
		waitForText(orders, R.id.textView_order_progress, "no Order!");
		assertEquals(View.INVISIBLE, orders.findViewById(R.id.order_progressBar).getVisibility());
	}

	@Test
	public void thePaymentPageReportsAnUnpaidOrderAndItsOkOpensTheOrderList() throws Exception {
		registerAndSignIn("ord");
		payWith(hotelOrder(1311, 4), 4);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		WebView page = (WebView) payment.findViewById(R.id.textWebView);
		String url = shadowOf(page).getLastLoadedUrl();
		// Method 4 selects the page whose URL must carry the shared order's number followed by a
		// further parameter.
		assertTrue(url, url.contains("/payment/2c2p_payment_.php?order_number=" + OrderData.defualtData.orderNumber + "&"));

		// The page reports its result through the object registered under JSInterface3; code 05
		// yields the failure dialog.
		JsInterface report = (JsInterface) shadowOf(page).getJavascriptInterface("JSInterface3");
		report.javaFunction("05");
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("payment_fail", shadowOf(failed).getTitle().toString());
		assertTrue(shadowOf(failed).getMessage().toString().startsWith("you order Pay failed!"));
		// Confirming the failure opens the order list, with this order's number as the
		// order_number extra.
		failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		settle(0);
		Intent next = shadowOf(payment).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(OrderData.defualtData.orderNumber, next.getStringExtra("order_number"));
	}

	@Test
	public void thePageOfEachPayMethod() throws Exception {
		registerAndSignIn("ord");
		JSONObject order = hotelOrder(1311, 4);
		String price = order.getString("order_total_price");
		// Methods 1 to 3 load the same bank page, with the invoice number, the total price
		// followed by 00, and the MMK currency code.
		for (int method = 1; method <= 3; method++) {
			payWith(order, method);
			String url = loadedUrl();
			assertTrue(url, url.startsWith("https://www.trip-store.example/payment/cb_bank_payment.php?invoiceNO="
					+ order.getString("order_number") + "&price=" + price + "00&productName=Hotel&"));
			assertTrue(url, url.endsWith("&currency_code=MMK"));
		}
		payWith(order, 4);
		// Method 4 left-pads the price with zeros to ten digits and then appends 00. A five-digit
		// price gets five leading zeros, which gives 12 characters in all.
		String padded = "0000000000".substring(price.length()) + price + "00";
		assertEquals("https://www.trip-store.example/payment/2c2p_payment_.php?order_number=" + order.getString("order_number")
				+ "&price=" + padded + "&productName=Hotel&user_defined_1=mobile&currency=104", loadedUrl());

		// Method 0 loads no page at all and goes straight to the order list.
		payWith(order, 0);
		PaymentActivity cash = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		assertNull(shadowOf((WebView) cash.findViewById(R.id.textWebView)).getLastLoadedUrl());
		assertEquals(OrderListActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyTheCodesOfAPaymentMadeCountAsSuccess() throws Exception {
		registerAndSignIn("ord");
		payWith(hotelOrder(1311, 4), 3);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		JsInterface report = (JsInterface) shadowOf((WebView) payment.findViewById(R.id.textWebView))
				.getJavascriptInterface("JSInterface3");
		// Each code is reported to the same page in turn, and each call raises its own dialog.
		// Only exact matches of 000, 0 and P succeed, so near misses such as 00, lower-case p or
		// 001 fail.
		for (String code : new String[] { "000", "0", "P" }) {
			report.javaFunction(code);
			assertEquals(code, "payment_success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		for (String code : new String[] { "00", "", "p", "001" }) {
			report.javaFunction(code);
			assertEquals(code, "payment_fail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
	}

	@Test
	public void onlyThePaymentSitesOwnPagesOverHttpsMayReport() throws Exception {
		registerAndSignIn("ord");
		payWith(hotelOrder(1311, 4), 3);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		WebView page = (WebView) payment.findViewById(R.id.textWebView);
		JsInterface report = (JsInterface) shadowOf(page).getJavascriptInterface("JSInterface3");
		// After navigation to another host over HTTPS, or to the payment host over plain HTTP, a
		// later success report raises no dialog at all.
		for (String url : new String[] { "https://pages.example/payment/result.php",
				"http://www.trip-store.example/payment/result.php" }) {
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
			report.javaFunction("000");
			assertNull(url, ShadowAlertDialog.getLatestAlertDialog());
		}
		// Once the page is on the payment host over HTTPS, the same code 000 produces the success
		// dialog.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.trip-store.example/payment/result.php");
		report.javaFunction("000");
		assertEquals("payment_success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void backAsksWhetherToLeaveThePayment() throws Exception {
		registerAndSignIn("ord");
		payWith(hotelOrder(1311, 4), 2);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();

		// The hardware back key is consumed and raises the leave question instead of finishing the
		// activity.
		assertTrue(payment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Whether to exit pay?", shadowOf(leave).getMessage().toString());
		// The negative answer keeps the payment open. The title-bar back raises the same kind of
		// dialog, and its positive answer finishes the activity with the order number in the
		// result.
		leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(0);
		assertFalse(payment.isFinishing());

		payment.findViewById(R.id.title_back).performClick();
		leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(leave).getTitle().toString());
		leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(0);
		assertTrue(payment.isFinishing());
		assertEquals(OrderData.defualtData.orderNumber, shadowOf(payment).getResultIntent().getStringExtra("order_number"));
	}

	// ---- helpers ----

	private static ListView waitForOrders(final OrderListActivity orders, final int count) throws Exception {
		final ListView rows = (ListView) orders.findViewById(R.id.order_listview);
		// The wait lasts until the adapter holds exactly the expected count, so a list that is
		// still loading or holds a stale order does not pass early.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
		settle(100);
		// A ListView creates row views only during layout; measuring it 480 wide and 4000 tall
		// lays out the expected rows, so getChildCount and getChildAt can see them.
		measureAndLayOut(rows, 480, 4000);
		assertEquals(count, rows.getChildCount());
		return rows;
	}

	private static OrderDetailActivity openDetail(OrderListActivity orders, ListView rows, int position) {
		// The click passes the row's view, its position and the position again as the id; the
		// detail screen is the activity that this click started.
		rows.performItemClick(rows.getChildAt(position), position, position);
		Intent intent = shadowOf(orders).getNextStartedActivity();
		return openStarted(OrderDetailActivity.class, intent);
	}

	/** The route cards of the detail screen, in their order. */
	private static List<View> legs(OrderDetailActivity detail) {
		ViewGroup route = (ViewGroup) detail.findViewById(R.id.order_invoice_detail_layout);
		List<View> legs = new ArrayList<View>();
		for (int i = 0; i < route.getChildCount(); i++) {
			// Only children holding a departure city code count as route cards; other children of
			// the route layout are skipped.
			if (route.getChildAt(i).findViewById(R.id.start_depatrue_city_code_textview) != null) {
				legs.add(route.getChildAt(i));
			}
		}
		return legs;
	}

	private static void assertLeg(View leg, String fromCity, String from, String toCity, String to, String flight,
			String date) {
		assertEquals(fromCity, text(leg, R.id.start_depatrue_city_name_textview));
		assertEquals(from, text(leg, R.id.start_depatrue_city_code_textview));
		assertEquals(toCity, text(leg, R.id.start_arrival_city_name_textview));
		assertEquals(to, text(leg, R.id.start_arrival_city_code_textview));
		assertEquals(flight, text(leg, R.id.order_start_flight_number));
		assertEquals(date, text(leg, R.id.start_departure_date_textview));
	}

	private static List<String> names(OrderDetailActivity detail, int nameId) {
		ViewGroup list = (ViewGroup) detail.findViewById(R.id.order_passenger_list_view);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each child of the passenger list contributes the text under nameId, so the same
			// helper reads both passenger and guest names.
			names.add(text(list.getChildAt(i), nameId));
		}
		return names;
	}

	/** "H:m dd-Mon-yy", as the detail screen writes an order time "yyyy-MM-dd HH:mm:ss". */
	private static String shownTime(String orderTime) throws Exception {
		// The hour and minute are not zero-padded: 2026-09-10 08:05:00 becomes 8:5 10-Sep-26.
		return new SimpleDateFormat("H:m dd-MMM-yy", Locale.ENGLISH)
				.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(orderTime));
	}

	/** The shared order as HotelPaymentDialog leaves it after this order, paid with this method. */
	private static void payWith(JSONObject order, int payMethod) throws Exception {
		// Starting from a fresh OrderData drops any earlier payment's fields; only the type,
		// currency, number, total and pay method are set from the posted order.
		OrderData.defualtData = new OrderData();
		OrderData answer = OrderData.formJson(order);
		OrderData.defualtData.orderType = answer.orderType;
		OrderData.defualtData.currency = answer.currency;
		OrderData.defualtData.orderNumber = answer.orderNumber;
		// The total is taken from the raw order_total_price string of the order JSON, not from the
		// parsed OrderData.
		OrderData.defualtData.totalOtherPrice = order.getString("order_total_price");
		OrderData.defualtData.orderPayMethod = payMethod;
	}

	private static String loadedUrl() {
		// A new PaymentActivity per call reads whatever payWith last left in the shared order, so
		// callers set that order first.
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
		return shadowOf((WebView) payment.findViewById(R.id.textWebView)).getLastLoadedUrl();
	}

	private static JSONObject passenger(String first, String last, String nationality) {
		Passenger p = new Passenger();
		p.mId = "0";
		p.mFirstName = first;
		p.mLastName = last;
		p.mGender = "0";
		// The id number is P plus the first name, so passengers with different first names get
		// different ids.
		p.mIdNo = "P" + first;
		p.mIdType = "passport";
		p.mNationality = nationality;
		p.mBirthDay = "1990/01/01";
		return Passenger.toJSON(p);
	}

	/** A flight order posted as FlightBook's getOrderParam posts one. */
	private static JSONObject flightOrder(String type, int fare, int returnFare, String contactId, JSONObject... passengers)
			throws Exception {
		FlightSearchRequest request = new FlightSearchRequest();
		// A positive return fare makes the request a round trip with a return date a week after
		// departure; zero gives a one-way request with an empty return date.
		request.mTripType = returnFare > 0 ? FlightSearchRequest.TRIP_ROUND : FlightSearchRequest.TRIP_ONE_WAY;
		request.mDepartDate = "2026/09/10";
		request.mReturnDate = returnFare > 0 ? "2026/09/17" : "";
		request.mPassengerNumber = passengers.length;
		Map<String, String> map = orderParams(type, fare, passengers);
		if (returnFare > 0) {
			map.put("return_fairs_id", String.valueOf(returnFare));
		}
		map.put("order_contact", contactId);
		map.put("request_search_object", FlightSearchRequest.toJSON(request).toString());
		return postOrder("/Order/insert_order_version_9.php", map);
	}

	/** A hotel order of two nights posted as HotelOrder and HotelPaymentDialog post one. */
	private static JSONObject hotelOrder(int room, int payMethod) throws Exception {
		HotelSearchRequest request = new HotelSearchRequest();
		request.mCheckCity = "Naypyidaw";
		request.mCheckinDate = "2026/10/01";
		request.mCheckOutDate = "2026/10/03";
		ContactUser contact = new ContactUser();
		contact.mFirstName = "Hla Hla";
		contact.mPhoneNumber = "0944444";
		JSONArray guests = new JSONArray();
		guests.put(Passenger.toJSON(passengerOf("Hla", "Hla"), true));
		guests.put(Passenger.toJSON(passengerOf("Mg", "Mg"), true));
		// orderParams already fills order_pay_method with 4 and order_passenger with an empty
		// array; the puts below replace both with this order's values.
		Map<String, String> map = orderParams("Hotel", room);
		map.put("order_pay_method", String.valueOf(payMethod));
		map.put("order_contact", ContactUser.toJSON(contact).toString());
		map.put("request_search_object", HotelSearchRequest.toJSON(request).toString());
		map.put("room_count", "1");
		map.put("order_passenger", guests.toString());
		return postOrder("/Order/insert_hotel_order.php", map);
	}

	private static Passenger passengerOf(String first, String last) {
		Passenger p = new Passenger();
		p.mFirstName = first;
		p.mLastName = last;
		return p;
	}

	private static Map<String, String> orderParams(String type, int invoice, JSONObject... passengers) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_type", type);
		// The order user is the signed-in user's id, so a caller must sign in before posting.
		map.put("order_user", DemoApplication.getInstance().getLoginUser().getId());
		map.put("order_pay_method", "4");
		map.put("order_pay_status", "0");
		// The invoice id is the fare id for flights and the room id for hotels.
		map.put("order_invoice_id", String.valueOf(invoice));
		JSONArray list = new JSONArray();
		for (JSONObject p : passengers) {
			list.put(p);
		}
		map.put("order_passenger", list.toString());
		return map;
	}

	private static JSONObject postOrder(String path, Map<String, String> map) throws Exception {
		JSONObject answer = postToBackend(path, map);
		// The post must succeed; the order itself comes back as a JSON string under order_object
		// and is parsed a second time.
		assertEquals("success", answer.getString("order_state"));
		return new JSONObject(answer.getString("order_object"));
	}
}
