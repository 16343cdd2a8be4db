/*
 * Drives the hotel booking screens under Robolectric against the backend reached through the
 * inherited backend field: the details screen, the room-type and room lists, and the order screen
 * with its guests, contact, country code and payment dialog. Each test builds an activity from an
 * Intent. Where the app starts another activity for a result, the test builds that activity from
 * the captured intent and feeds its result back with receiveResult, since Robolectric only records
 * the start. The tests share static state (OrderData.defualtData, the spinner system property) and
 * backend room stocks; keepState saves them before each test and restore puts them back after it.
 * Helpers read rows and fields back as strings, so asserts compare plain lists.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.talvivo.data.CountryCode;
import com.talvivo.data.HotelRoomPrice;
import com.talvivo.data.OrderData;
import com.talvivo.data.RoomDataObject;
import com.talvivo.view.HorizontalListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Issue 10, jobs 4 to 6: a hotel's details, its room types and rooms, and the hotel order.
 */
public class HotelBookingTest extends AppTestBase {

	/**
	 * System property that makes Robolectric spinners report selections the way the platform does;
	 * keepState turns it on and restore puts it back.
	 */
	private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
	/**
	 * OrderData.defualtData is static and a placed order overwrites it, so the value from before
	 * each test is kept here for restore.
	 */
	private OrderData savedOrder;
	/**
	 * Previous value of the spinner property as System.setProperty returns it; null means it was
	 * unset.
	 */
	private String savedSpinnerMode;

	/**
	 * Spinners select as the platform does: Robolectric otherwise reports every setSelection to the
	 * listener at once, even setSelection(-1), which the platform never reports.
	 */
	@Before
	public void keepState() {
		savedOrder = OrderData.defualtData;
		savedSpinnerMode = System.setProperty(REAL_SPINNER, "true");
	}

	/**
	 * Runs after every test, a failed one too, so the next test sees the same static order data,
	 * spinner mode and room stocks.
	 */
	@After
	public void restore() {
		OrderData.defualtData = savedOrder;
		// A null previous value has to be cleared rather than set back, because System.setProperty
		// throws on a null value.
		if (savedSpinnerMode == null) {
			System.clearProperty(REAL_SPINNER);
		} else {
			System.setProperty(REAL_SPINNER, savedSpinnerMode);
		}
		// Some tests change these stocks (one raises room 311 to 20, one drops 121 to 0). These
		// are the stocks the other tests count on, such as the two rooms of 121 that stop the room
		// count at 2.
		backend.setRoomStock(112, 6);
		backend.setRoomStock(121, 2);
		backend.setRoomStock(311, 10);
	}

	// ---- job 4: details ----

	@Test
	public void detailsShowTheHotelAndOpenItsRoomTypes() throws Exception {
		// Check-in is day 1 and check-out day 3 from today, so two nights.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsActivity.class);
		intent.putExtra("hotel_id", "1");
		intent.putExtra("request", hotelSearchRequest("Yangon", 1, 3));
		final HotelDetailsActivity details = Robolectric.buildActivity(HotelDetailsActivity.class, intent).setup().get();
		// The address stays empty until the hotel has loaded, so a non-empty address marks that
		// the reply has come back.
		waitUntil(() -> text(details, R.id.tv_address).length() > 0);
		assertEquals("5", text(details, R.id.tv_score));
		assertEquals("No. 92, Kabar Aye Pagoda Road, Bahan, Yangon", text(details, R.id.tv_address));
		assertEquals("160", text(details, R.id.tv_bottom_room_price));
		assertEquals("USD", text(details, R.id.tv_bottom_room_currency));
		assertEquals("14:00", text(details, R.id.tv_check_in_date));
		assertEquals("12:00", text(details, R.id.tv_check_out_date));
		ViewPager photos = (ViewPager) details.findViewById(R.id.vp_photo);
		assertEquals(3, photos.getAdapter().getCount());
		// settle(100) gives the pager time to lay out its pages before its children are counted.
		settle(100);
		assertTrue(photos.getChildCount() > 0);
		// The first photo view gets a BitmapDrawable background only after its image has loaded,
		// so this waits for the image and not just for the adapter.
		waitUntil(() -> details.listViews.get(0).getBackground() instanceof BitmapDrawable);

		// Each of the two detail rows opens a list dialog. Each dialog is dismissed before the
		// next click, so getLatestDialog reads the right one.
		details.findViewById(R.id.layout_detail_services).performClick();
		assertEquals(5, dialogRows(ShadowDialog.getLatestDialog()).size());
		assertEquals("Free Wifi", dialogRows(ShadowDialog.getLatestDialog()).get(0));
		ShadowDialog.getLatestDialog().dismiss();
		details.findViewById(R.id.layout_detail_description).performClick();
		assertEquals("A quiet five-diamond hotel near Inya Lake, twenty minutes from the airport.",
				dialogRows(ShadowDialog.getLatestDialog()).get(0));
		ShadowDialog.getLatestDialog().dismiss();

		// The bottom button hands on the hotel as a JSON string in hotelData, and passes the
		// search request string on unchanged.
		details.findViewById(R.id.btn_bottom_room_submit).performClick();
		Intent types = shadowOf(details).getNextStartedActivity();
		assertEquals(HotelRoomTypeSelectActivity.class.getName(), types.getComponent().getClassName());
		assertEquals("1", new JSONObject(types.getStringExtra("hotelData")).getString("hotel_id"));
		assertEquals(hotelSearchRequest("Yangon", 1, 3), types.getStringExtra("request"));
	}

	// ---- job 5: room types and rooms ----

	@Test
	public void roomTypesAndRoomsLeadToTheOrder() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelRoomTypeSelectActivity.class);
		intent.putExtra("hotelData", shwePearlHotel().toString());
		intent.putExtra("request", hotelSearchRequest("Yangon", 1, 3));
		final HotelRoomTypeSelectActivity types = Robolectric.buildActivity(HotelRoomTypeSelectActivity.class, intent).setup().get();
		// The request runs from day 1 to day 3, which gives two nights.
		assertEquals("2 night(s)", text(types, R.id.nights_count_view));
		final ListView typeList = (ListView) types.findViewById(R.id.room_type_list_view);
		waitUntil(() -> typeList.getAdapter() != null);
		// Position 1 is the second of the two types. Position 0, clicked below, opens the rooms of
		// the first type.
		assertEquals(2, typeList.getAdapter().getCount());
		View suite = rowView(typeList, 1);
		assertEquals("Executive Suite", text(suite, R.id.room_type_name_id));
		assertEquals("320", text(suite, R.id.room_type_price_id));
		assertEquals("USD", text(suite, R.id.room_currency_id));

		typeList.performItemClick(null, 0, 0);
		Intent roomsIntent = shadowOf(types).getNextStartedActivity();
		// The rooms screen is built here from the intent Robolectric recorded, because nothing is
		// started by itself.
		final HotelRoomActivity rooms = Robolectric.buildActivity(HotelRoomActivity.class, roomsIntent).setup().get();
		assertEquals("Deluxe Room", text(rooms, R.id.room_type_selected_id));
		final ViewGroup fares = (ViewGroup) rooms.findViewById(R.id.room_selected_list_view);
		// The two fare rows are added as children once the rooms have loaded, so the wait is on
		// the child count.
		waitUntil(() -> fares.getChildCount() == 2);
		assertEquals(2, ((HorizontalListView) rooms.findViewById(R.id.horizon_listview)).getAdapter().getCount());
		// The first fare has no stock. Its button reads Sold out, and clicking it starts nothing.
		View soldOut = fares.getChildAt(0);
		assertEquals("Deluxe Double", text(soldOut, R.id.room_name_id));
		assertEquals("Sold out", text(soldOut, R.id.select_booking_room_id));
		View twin = fares.getChildAt(1);
		assertEquals("Wifi\nTV\nMinibar", text(twin, R.id.room_service_id));
		// breakfast_included is a format string; comparing with getString(…, 2) checks the count
		// it is filled with.
		assertEquals(rooms.getString(R.string.breakfast_included, 2), text(twin, R.id.breakfast_include_id));
		// 165 USD is the per-night price; on the order screen it becomes 330 for the two nights.
		assertEquals("165", text(twin, R.id.room_price_id_view));
		assertEquals("USD", text(twin, R.id.room_price_currency_name_id));
		assertEquals("Select", text(twin, R.id.select_booking_room_id));

		soldOut.findViewById(R.id.select_booking_room_id).performClick();
		assertNull(shadowOf(rooms).getNextStartedActivity());
		// Select on a bookable fare starts the order with fare id 112, the room's guest limit of 2
		// and the night count.
		twin.findViewById(R.id.select_booking_room_id).performClick();
		Intent order = shadowOf(rooms).getNextStartedActivity();
		assertEquals(HotelOrder.class.getName(), order.getComponent().getClassName());
		assertEquals("112", order.getStringExtra("price_id"));
		assertEquals(2, order.getIntExtra("max_person", 0));
		assertEquals(2, order.getIntExtra("nightCount", 0));

		// The order screen needs a signed-in user, so sign-in has to happen before the screen is
		// built.
		signIn("demo", "demo123");
		final HotelOrder orderScreen = Robolectric.buildActivity(HotelOrder.class, order).setup().get();
		// 330 = 165 USD × 2 nights. waitForText blocks until the total arrives.
		waitForText(orderScreen, R.id.room_total_usd_price_id, "330");
		assertEquals("Deluxe Twin", text(orderScreen, R.id.room_type_order_id));
	}

	// ---- job 6: the order ----

	@Test
	public void orderSignedInPlacesTheHotelOrder() throws Exception {
		signIn("demo", "demo123");
		final HotelOrder order = openOrder("112", 2, "Deluxe Twin");
		assertEquals("Shwe Pearl Hotel", text(order, R.id.hotel_name_order_view));
		// One child per grade point: the fixture's hotel_grade of "5" gives five.
		assertEquals(5, ((ViewGroup) order.findViewById(R.id.hotel_room_start_num)).getChildCount());
		assertEquals("Deluxe Twin", text(order, R.id.room_type_order_id));
		assertEquals(", 2 night(s)", text(order, R.id.night_count_order_id));
		// The expected dates are formatted by the same HotelOrder.getEDate the screen uses, for
		// day 1 and day 3, joined with "-".
		assertEquals(HotelOrder.getEDate(dayFromToday(1)) + "-" + HotelOrder.getEDate(dayFromToday(3)),
				text(order, R.id.checkdate_order_id));
		// The MMK totals follow one factor: 427350 for 330 USD here, and 1657600 for 1280 USD
		// later, both 1295 MMK per USD.
		assertEquals("427350", text(order, R.id.room_total_mmk_price_id));
		assertEquals("330", text(order, R.id.tv_bottom_room_usd_price));

		chooseGuest(order, "Aung Min");
		assertEquals(List.of("Aung Min"), guestFields(order));

		fillContact(order, "Aung Min", "9420000001", "demo@example.com");
		order.findViewById(R.id.btn_bottom_room_pay_submit).performClick();
		// With a guest chosen and a valid contact, submit opens the payment dialog, which shows
		// the code, two spaces, then the MMK amount.
		final Dialog payment = ShadowDialog.getLatestDialog();
		assertEquals("MMK  427350", text(payment.findViewById(R.id.tv_select_payment_amount_id)));
		// The payment method arrives only after the dialog has opened, so the test waits for it
		// before submitting.
		waitUntil(() -> text(payment.findViewById(R.id.tv_select_payment_method_id))
				.equals("MPU Payment"));
		payment.findViewById(R.id.order_btn_submit_).performClick();
		// After the dialog closes, the started activity is the payment screen, and
		// OrderData.defualtData holds the placed hotel order with its MMK total.
		waitForDialogToClose(payment);
		Intent paying = shadowOf(order).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), paying.getComponent().getClassName());
		assertEquals("Hotel", OrderData.defualtData.orderType);
		assertTrue(OrderData.defualtData.orderNumber.startsWith("7"));
		assertEquals("427350", OrderData.defualtData.totalOtherPrice);
	}

	@Test
	public void roomCountGoesUpAndDownAndStopsWhereTheBackendHasNoRoom() throws Exception {
		signIn("demo", "demo123");
		// Room 121 costs 320 USD a night, so one room for two nights is 640. At one room the minus
		// button starts disabled.
		final HotelOrder order = openOrder("121", 3, "Executive Suite King");
		assertEquals("640", text(order, R.id.room_total_usd_price_id));
		assertFalse(order.findViewById(R.id.iv_room_count_minus_hotel).isEnabled());
		chooseGuest(order, "Aung Min");

		// A second room doubles the totals to 1280 USD and 1657600 MMK, and adds a second guest
		// block under ll_room_guests.
		order.findViewById(R.id.iv_room_count_plus_hotel).performClick();
		waitForText(order, R.id.room_total_usd_price_id, "1280");
		assertEquals("2", text(order, R.id.tv_room_count_hotel));
		assertEquals("1657600", text(order, R.id.room_total_mmk_price_id));
		assertEquals(2, ((ViewGroup) order.findViewById(R.id.ll_room_guests)).getChildCount());

		// A third room exceeds the stock of 2 and is refused with a toast; count, total and guest
		// blocks all stay at two.
		order.findViewById(R.id.iv_room_count_plus_hotel).performClick();
		waitForToast("No More Room,Srroy!");
		assertEquals("2", text(order, R.id.tv_room_count_hotel));
		assertEquals("1280", text(order, R.id.room_total_usd_price_id));
		assertEquals(2, ((ViewGroup) order.findViewById(R.id.ll_room_guests)).getChildCount());

		// Going back to one room drops the second room's guest block but keeps the guest chosen
		// for the first, and mSelectPassengerList shrinks to that one guest.
		order.findViewById(R.id.iv_room_count_minus_hotel).performClick();
		waitForText(order, R.id.room_total_usd_price_id, "640");
		assertEquals("1", text(order, R.id.tv_room_count_hotel));
		assertEquals(1, ((ViewGroup) order.findViewById(R.id.ll_room_guests)).getChildCount());
		assertFalse(order.findViewById(R.id.iv_room_count_minus_hotel).isEnabled());
		assertEquals(List.of("Aung Min"), guestFields(order));
		assertEquals(1, order.mSelectPassengerList.size());
	}

	@Test
	public void roomCountStopsAtNine() throws Exception {
		// Raised to 20 so that stock cannot stop the count before the limit of nine; restore sets
		// it back to 10.
		backend.setRoomStock(311, 20);
		signIn("demo", "demo123");
		final HotelOrder order = openOrder("311", 2, "Standard Double");
		// The count starts at 1, so eight clicks step it through 2 to 9. Each step is waited for
		// before the next click.
		for (int rooms = 2; rooms <= 9; rooms++) {
			order.findViewById(R.id.iv_room_count_plus_hotel).performClick();
			waitForText(order, R.id.tv_room_count_hotel, String.valueOf(rooms));
		}
		// At nine the plus button is disabled while minus stays enabled.
		assertFalse(order.findViewById(R.id.iv_room_count_plus_hotel).isEnabled());
		assertTrue(order.findViewById(R.id.iv_room_count_minus_hotel).isEnabled());
		// 990 = 9 rooms × 110 USD, the two-night price of room 311.
		assertEquals("990", text(order, R.id.room_total_usd_price_id));
		assertEquals(9, ((ViewGroup) order.findViewById(R.id.ll_room_guests)).getChildCount());
	}

	@Test
	public void guestsAreAddedChosenUpToTheLimitAndCancelKeepsTheEarlierChoice() throws Exception {
		signIn("demo", "demo123");
		final HotelOrder order = openOrder("112", 2, "Deluxe Twin");
		// nanoTime suffixes make the new names unique, so a guest added by an earlier run cannot
		// match these checks.
		String first = "Thida" + System.nanoTime();
		String second = "Kyaw" + System.nanoTime();

		order.findViewById(R.id.btn_add_guest_submit).performClick();
		ShadowActivity.IntentForResult forGuests = shadowOf(order).getNextStartedActivityForResult();
		// The order passes its max_person of 2 on to the guest screen, and that value caps how
		// many guests can be checked.
		assertEquals(2, forGuests.intent.getIntExtra("max_person", 0));
		final HotelGuestActivity guests = Robolectric.buildActivity(HotelGuestActivity.class, forGuests.intent).setup().get();
		// The guest list loads asynchronously; the signed-in user's stored guest shows once it has
		// loaded.
		waitUntil(() -> guestNames(guests).contains("Aung Min"));
		// With an empty surname no guest is added, and no dialog is left showing.
		addGuest(guests, first, "");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(guestNames(guests).contains(first + " "));
		// Newly added guests come in checked, so these two fill the limit of two.
		addGuest(guests, first, "Win");
		addGuest(guests, second, "Oo");
		assertEquals(List.of(first + " Win", second + " Oo"), checkedGuests(guests));
		// A third guest cannot be checked while two already are, so the choice stays as it was.
		clickGuest(guests, "Aung Min");
		assertEquals(List.of(first + " Win", second + " Oo"), checkedGuests(guests));
		guests.findViewById(R.id.done_select_guest_id).performClick();
		// Done sets a result, which the order reads back into its guest fields.
		shadowOf(order).receiveResult(forGuests.intent, shadowOf(guests).getResultCode(), shadowOf(guests).getResultIntent());
		assertEquals(List.of(first + " Win", second + " Oo"), guestFields(order));

		order.findViewById(R.id.btn_add_guest_submit).performClick();
		forGuests = shadowOf(order).getNextStartedActivityForResult();
		final HotelGuestActivity again = Robolectric.buildActivity(HotelGuestActivity.class, forGuests.intent).setup().get();
		// Unchecking one guest frees a place, so the stored guest can be checked in its stead.
		clickGuest(again, first + " Win");
		clickGuest(again, "Aung Min");
		assertEquals(List.of("Aung Min", second + " Oo"), checkedGuests(again));
		// Cancel hands back a result that leaves the order's earlier guests unchanged, even though
		// the checks were changed.
		again.findViewById(R.id.cancel_select_guest_id).performClick();
		shadowOf(order).receiveResult(forGuests.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(List.of(first + " Win", second + " Oo"), guestFields(order));
	}

	@Test
	public void contactNeedsAGuestANameAPhoneAndAWellFormedEmail() throws Exception {
		signIn("demo", "demo123");
		final HotelOrder order = openOrder("112", 2, "Deluxe Twin");
		// The checks run in a fixed order: a guest first, then contact name, phone and email. Each
		// failure shows a reminder instead of the payment dialog.
		fillContact(order, "Aung Min", "9420000001", "");
		assertEquals("this order must add one Passenger! Thanks!", submitMessage(order));

		chooseGuest(order, "Aung Min");

		// A name made of one space counts as empty.
		fillContact(order, " ", "9420000001", "");
		assertEquals("Contact Name is Empty. Please Input Contact Name!", submitMessage(order));
		fillContact(order, "Aung Min", "", "");
		assertEquals("Contact PhoneNumber is Empty! Please Input Contact Name!", submitMessage(order));
		// This address fails the email format check. An empty email passes, as the last case
		// shows.
		fillContact(order, "Aung Min", "9420000001", "aung@min");
		assertEquals("Not Email Format,Please Check Input Email.", submitMessage(order));

		fillContact(order, "Aung Min", "9420000001", "");
		order.findViewById(R.id.btn_bottom_room_pay_submit).performClick();
		Dialog payment = ShadowDialog.getLatestDialog();
		assertEquals("MMK  427350", text(payment.findViewById(R.id.tv_select_payment_amount_id)));
		// Cancel closes the payment dialog.
		payment.findViewById(R.id.hotel_order_btn_cancle).performClick();
		assertFalse(payment.isShowing());
	}

	@Test
	public void countryCodeMoreAddsThePickedCode() throws Exception {
		signIn("demo", "demo123");
		final HotelOrder order = openOrder("112", 2, "Deluxe Twin");
		Spinner codes = (Spinner) order.findViewById(R.id.expandableListView_countryCode_hotel_order);
		// The spinner starts on the Myanmar code and lists More as its last entry.
		assertEquals("Myanmar,+95", codes.getSelectedItem());
		assertEquals("More", codes.getAdapter().getItem(codes.getCount() - 1));

		// Choosing More starts the country list for a result. Idling the main looper lets the
		// real-mode selection reach the listener first.
		codes.setSelection(codes.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult forCode = shadowOf(order).getNextStartedActivityForResult();
		CountryCodeActivity countries = openStarted(CountryCodeActivity.class, forCode.intent);
		StickyListHeadersListView list = (StickyListHeadersListView) countries.findViewById(R.id.slv_content_control);
		// Walks every row and clicks the one whose English name matches. The click goes to the
		// wrapped ListView, where the item listener sits.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((CountryCode) list.getAdapter().getItem(i)).mEngName.equals("Cambodia")) {
				list.getWrappedList().performItemClick(null, i, i);
			}
		}
		// Picking a country finishes the list with a result.
		assertTrue(countries.isFinishing());
		shadowOf(order).receiveResult(forCode.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The picked code is put first in the spinner and selected. It reads as the letter code,
		// two spaces, then the dialing code.
		assertEquals("KH  +855", codes.getAdapter().getItem(0));
		assertEquals("KH  +855", codes.getSelectedItem());
	}

	@Test
	public void aRefusedOrderOpensNoPayment() throws Exception {
		signIn("demo", "demo123");
		final HotelOrder order = openOrder("121", 3, "Executive Suite King");
		chooseGuest(order, "Aung Min");
		fillContact(order, "Aung Min", "9420000001", "");
		while (shadowOf(order).getNextStartedActivity() != null) {
			// only what the submit starts is looked at below
		}

		order.findViewById(R.id.btn_bottom_room_pay_submit).performClick();
		final Dialog payment = ShadowDialog.getLatestDialog();
		final View progress = payment.findViewById(R.id.payment_progressBar);
		// The progress bar goes GONE once the payment method lookup ends, so the order is only
		// submitted after that point.
		waitUntil(() -> progress.getVisibility() == View.GONE);
		// Dropping the stock to 0 after the dialog has opened makes the order fail at submit time.
		backend.setRoomStock(121, 0);
		payment.findViewById(R.id.order_btn_submit_).performClick();
		waitUntil(() -> progress.getVisibility() == View.GONE);
		// The refusal keeps the dialog open and starts no payment screen.
		assertTrue(payment.isShowing());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void aFailedPaymentMethodLookupShowsAnError() throws Exception {
		signIn("demo", "demo123");
		final HotelOrder order = openOrder("112", 2, "Deluxe Twin");
		chooseGuest(order, "Aung Min");
		fillContact(order, "Aung Min", "9420000001", "");
		// Sends requests to a port with nothing listening, so the payment method lookup fails.
		pointAtAClosedPort();
		order.findViewById(R.id.btn_bottom_room_pay_submit).performClick();
		Dialog payment = ShadowDialog.getLatestDialog();
		waitForToast("Network error, please try again later.");
		// The failure hides the progress bar but leaves the dialog open.
		assertEquals(View.GONE, payment.findViewById(R.id.payment_progressBar).getVisibility());
		assertTrue(payment.isShowing());
	}

	// ---- room data ----

	@Test
	public void nightsAreWholeDaysAcrossADaylightSavingChange() throws Exception {
		// The default time zone is process-wide, so it is kept here and set back in finally.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelRoomTypeSelectActivity.class);
			intent.putExtra("hotelData", shwePearlHotel().toString());
			// In that zone these two dates span a daylight saving change, so one of the days is an
			// hour shorter or longer. The count must still be 2 whole nights.
			intent.putExtra("request", new JSONObject(hotelSearchRequest("Yangon", 1, 3))
					.put("request_checkin_date", "2027/03/13").put("request_checkout_date", "2027/03/15").toString());
			HotelRoomTypeSelectActivity types = Robolectric.buildActivity(HotelRoomTypeSelectActivity.class, intent).setup().get();
			assertEquals("2 night(s)", text(types, R.id.nights_count_view));
			assertEquals(2, types.nightCount);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void roomImagesWithoutRoomsShowNoRooms() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelRoomActivity.class);
		intent.putExtra("hotel_search_request", hotelSearchRequest("Yangon", 1, 3));
		intent.putExtra("hotel_data", shwePearlHotel().toString());
		intent.putExtra("room_type_id", "0");
		HotelRoomActivity rooms = Robolectric.buildActivity(HotelRoomActivity.class, intent).setup().get();
		// Feeds a reply that has room images but no room list straight to the callback. One image
		// is shown and no fare rows are added.
		rooms.onExecutResultData(new JSONObject().put("room_images", "/room_1.jpg"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ((HorizontalListView) rooms.findViewById(R.id.horizon_listview)).getAdapter().getCount());
		assertEquals(0, ((ViewGroup) rooms.findViewById(R.id.room_selected_list_view)).getChildCount());
	}

	@Test
	public void aFareIsBookableWhileItsStockIsAboveZero() {
		RoomDataObject fare = new RoomDataObject();
		// roomRenum is the stock as a string: 12 gives Select, 0 gives Sold out.
		fare.roomRenum = "12";
		View row = RoomDataObject.getView(RuntimeEnvironment.getApplication(), 0, fare, null, 1, null);
		assertEquals("Select", text(row, R.id.select_booking_room_id));
		fare.roomRenum = "0";
		row = RoomDataObject.getView(RuntimeEnvironment.getApplication(), 1, fare, null, 1, null);
		assertEquals("Sold out", text(row, R.id.select_booking_room_id));
	}

	@Test
	public void roomPricesSortByUsdThenMmk() {
		// USD decides first: 10 < 20 puts the cheap price first, even though its MMK of 500 is
		// above 100.
		HotelRoomPrice cheap = new HotelRoomPrice();
		cheap.roomPrice_usd = 10;
		cheap.roomPrice_mmk = 500;
		HotelRoomPrice dear = new HotelRoomPrice();
		dear.roomPrice_usd = 20;
		dear.roomPrice_mmk = 100;
		assertTrue(cheap.compareTo(dear) < 0);
		assertTrue(dear.compareTo(cheap) > 0);
	}

	@Test
	public void aRoomPriceRowOfAnotherScreenIsNotReused() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		// A second call from the same activity returns the same row as the first call. A call from
		// another activity gets back the view it passed in, not the first screen's row.
		View firstRow = HotelRoomPrice.getView(first, 0, new View(first), null);
		assertTrue(firstRow == HotelRoomPrice.getView(first, 0, new View(first), null));
		View secondRow = new View(second);
		assertTrue(secondRow == HotelRoomPrice.getView(second, 0, secondRow, null));
	}

	// ---- helpers ----

	/** The Shwe Pearl Hotel as the room screens hand it on. */
	private static JSONObject shwePearlHotel() throws Exception {
		// hotel_selling_price of 160 is the price the screens show. hotel_grade of "5" gives the
		// five grade children on the order screen.
		return new JSONObject().put("hotel_name", "Shwe Pearl Hotel").put("hotel_grade", "5")
				.put("hotel_main_images", "/hotel_backup/images/hotels_image/hotel_1_1.jpg").put("hotel_id", "1")
				.put("currency", "USD").put("hotel_selling_price", 160);
	}

	/** The order screen of a room of the Shwe Pearl Hotel for two nights from tomorrow, as its Select opens it. */
	private HotelOrder openOrder(String roomId, int maxPeople, String roomName) throws Exception {
		// The extras match those that Select puts on the order intent in
		// roomTypesAndRoomsLeadToTheOrder, plus the request and the hotel JSON.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelOrder.class);
		intent.putExtra("price_id", roomId);
		intent.putExtra("hotel_request", hotelSearchRequest("Yangon", 1, 3));
		intent.putExtra("hotel_data", shwePearlHotel().toString());
		intent.putExtra("max_person", maxPeople);
		intent.putExtra("roomName", roomName);
		intent.putExtra("nightCount", 2);
		final HotelOrder order = Robolectric.buildActivity(HotelOrder.class, intent).setup().get();
		// Both texts fill in asynchronously, so waiting on both makes sure price and hotel have
		// loaded before any test reads them.
		waitUntil(() -> text(order, R.id.room_total_usd_price_id).length() > 0
				&& text(order, R.id.hotel_name_order_view).length() > 0);
		return order;
	}

	/** Opens the guests of the order, checks the guest and hands the choice back with Done. */
	private static void chooseGuest(HotelOrder order, String name) {
		// Robolectric records the start for result but runs nothing. The guest screen is therefore
		// built from the intent, and its result is handed back by hand.
		order.findViewById(R.id.btn_add_guest_submit).performClick();
		ShadowActivity.IntentForResult forGuests = shadowOf(order).getNextStartedActivityForResult();
		HotelGuestActivity guests = Robolectric.buildActivity(HotelGuestActivity.class, forGuests.intent).setup().get();
		clickGuest(guests, name);
		guests.findViewById(R.id.done_select_guest_id).performClick();
		shadowOf(order).receiveResult(forGuests.intent, shadowOf(guests).getResultCode(), shadowOf(guests).getResultIntent());
	}

	/**
	 * Returns the reminder text that a refused submit shows. The latest dialog must be closed once
	 * the reminder has been read.
	 */
	private static String submitMessage(HotelOrder order) {
		order.findViewById(R.id.btn_bottom_room_pay_submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = readAndCloseReminder();
		assertFalse(dialog.isShowing());
		return message;
	}

	private static void addGuest(final HotelGuestActivity guests, String given, String surname) {
		type(guests, R.id.given_name_edit_text, given);
		type(guests, R.id.sur_name_edit_text, surname);
		guests.findViewById(R.id.add_guest_btn).performClick();
		final String name = given + " " + surname;
		// Only a name with both parts is expected to be added, so the wait for its row happens
		// only then.
		if (given.length() > 0 && surname.length() > 0) {
			waitUntil(() -> guestNames(guests).contains(name));
		}
	}

	private static List<String> guestNames(HotelGuestActivity guests) {
		ListView list = (ListView) guests.findViewById(R.id.hotel_guest_id);
		List<String> names = new ArrayList<String>();
		// The adapter check sits in the loop condition, so a list with no adapter yet gives an
		// empty list that waitUntil can keep polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(text(rowView(list, i), R.id.guest_name_id));
		}
		return names;
	}

	/** The guests shown with a check, in the list's order. */
	private static List<String> checkedGuests(HotelGuestActivity guests) {
		ListView list = (ListView) guests.findViewById(R.id.hotel_guest_id);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = rowView(list, i);
			// A guest counts as checked when its check image is VISIBLE.
			if (row.findViewById(R.id.guest_select_image_view_id).getVisibility() == View.VISIBLE) {
				names.add(text(row, R.id.guest_name_id));
			}
		}
		return names;
	}

	private static void fillContact(HotelOrder order, String name, String phone, String email) {
		type(order, R.id.hotel_order_contact_name, name);
		type(order, R.id.editText_contact_phonenumber_hotel_order, phone);
		type(order, R.id.hotel_order_contact_email, email);
	}

	/** The names in the guest fields of every room, given name and surname. */
	private static List<String> guestFields(HotelOrder order) {
		List<String> names = new ArrayList<String>();
		ViewGroup rooms = (ViewGroup) order.findViewById(R.id.ll_room_guests);
		for (int i = 0; i < rooms.getChildCount(); i++) {
			ViewGroup guests = (ViewGroup) rooms.getChildAt(i).findViewById(R.id.hotel_guest_layouts);
			for (int j = 0; j < guests.getChildCount(); j++) {
				String given = text(guests.getChildAt(j), R.id.guest_name_layout_given_names);
				String surname = text(guests.getChildAt(j), R.id.guest_name_layout_surname);
				// Empty guest slots are skipped. A filled slot reads as given name, a space, then
				// surname.
				if (given.length() > 0 || surname.length() > 0) {
					names.add(given + " " + surname);
				}
			}
		}
		return names;
	}

	private static void clickGuest(final HotelGuestActivity guests, String name) {
		final ListView list = (ListView) guests.findViewById(R.id.hotel_guest_id);
		waitUntil(() -> list.getAdapter() != null);
		// Clicks the first row whose name matches exactly; an unknown name fails the test.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(rowView(list, i), R.id.guest_name_id).equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no guest " + name);
	}

	private static List<String> dialogRows(Dialog dialog) {
		ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.hotel_list_dialog_list_view);
		List<String> texts = new ArrayList<String>();
		// Reads the subtitle of each row laid out in the dialog's list.
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(text(rows.getChildAt(i), R.id.tv_hotel_content_subtitle));
		}
		return texts;
	}

	// ---- job 4: details that failed to load ----

	@Test
	public void detailsThatFailedToLoadIgnoreTheirButtons() throws Exception {
		// With the backend unreachable the hotel never loads, and each button must then do
		// nothing.
		pointAtAClosedPort();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailsActivity.class);
		intent.putExtra("hotel_id", "1");
		intent.putExtra("request", hotelSearchRequest("Yangon", 1, 3));
		HotelDetailsActivity details = Robolectric.buildActivity(HotelDetailsActivity.class, intent).setup().get();
		// Waits for the loading dialog to close after the failed request.
		waitForLatestDialogToClose();
		details.findViewById(R.id.layout_detail_services).performClick();
		details.findViewById(R.id.layout_detail_description).performClick();
		details.findViewById(R.id.btn_bottom_room_submit).performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	// ---- hotel guests: an answer without the guest list ----

	@Test
	public void anAddAnsweredWithoutTheListAfterAFailedLoadKeepsTheScreen() throws Exception {
		// A fresh user id with no stored guest list.
		DemoApplication.getInstance().setUserJson(new JSONObject().put("id", "unknown" + System.nanoTime()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelGuestActivity.class);
		intent.putExtra("roomCount", 1);
		intent.putExtra("max_person", 2);
		// Only the first list load fails. After it, requests go back to the backend, so only the
		// add reaches it.
		pointAtAClosedPort();
		final HotelGuestActivity guests = Robolectric.buildActivity(HotelGuestActivity.class, intent).setup().get();
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		pointBackAtTheBackend();
		type(guests, R.id.given_name_edit_text, "Thida");
		type(guests, R.id.sur_name_edit_text, "Win");
		guests.findViewById(R.id.add_guest_btn).performClick();
		final Dialog saving = ShadowDialog.getLatestDialog();
		waitUntil(() -> !saving.isShowing());
		// settle(300) leaves time for any late update before checking that the list is still empty
		// and the screen still open.
		settle(300);
		assertEquals(List.of(), guestNames(guests));
		assertFalse(guests.isFinishing());
	}
}
