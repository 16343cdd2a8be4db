/*
 * Drives the passenger list, the passenger editor and the editor's pickers under Robolectric,
 * against the backend that AppTestBase reaches. The list takes a JSON array of preselected ids in
 * its "passengerIds" extra and loads its rows in the background. It hands the ticked passengers
 * back as JSON strings under "passenger_ids". Activities that are started are not run by
 * themselves here, so each test builds the started activity from its intent and feeds its result
 * back with receiveResult. Helpers store and query passengers straight at the backend with the
 * signed-in user's parameters, so every backend check needs a signed-in user first.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Travellers: the passenger list, the passenger editor and its date and nationality pickers. */
public class PassengerTest extends AppTestBase {

	@Test
	public void listTicksTheGivenPassengersAndHandsBackTheTickedOnes() throws Exception {
		// storePassenger and passengersAtBackend send the parameters of the signed-in user, so a
		// user must be registered and signed in before them.
		registerAndSignIn("trav");
		storePassenger("Aung", "Min", "passport", "MA123456");
		String john = storePassenger("John", "Smith", "passport", "GB7654321");
		// Only the second stored passenger's id is preselected, so exactly one of the two rows
		// should start ticked.
		PassengerListActivity list = openList("[\"" + john + "\"]");
		// Rows arrive from a background load; waitForRows also lays them out so that row() can
		// find their child views.
		ListView rows = waitForRows(list, 2);
		View aung = row(rows, "Aung/Min");
		assertFalse(aung.findViewById(R.id.iv_check).isSelected());
		assertTrue(row(rows, "John/Smith").findViewById(R.id.iv_check).isSelected());
		// The id line puts the id type in capitals before the number: stored "passport" with
		// "GB7654321" shows "Passport GB7654321".
		assertEquals("Passport GB7654321",
				text(row(rows, "John/Smith"), R.id.tv_passenger_id));

		aung.findViewById(R.id.ll_check).performClick();
		assertTrue(aung.findViewById(R.id.iv_check).isSelected());
		// Done finishes the list with the ticked passengers as its result.
		list.findViewById(R.id.done_layout).performClick();

		assertTrue(list.isFinishing());
		// Each entry is a whole passenger serialised as JSON, not a bare id, even though the key
		// says ids.
		ArrayList<String> picked = shadowOf(list).getResultIntent().getStringArrayListExtra("passenger_ids");
		assertEquals(2, picked.size());
		// The result follows row order, not tick order: the passenger stored first comes first
		// even though it was ticked after the preselected one.
		assertEquals("Aung", new JSONObject(picked.get(0)).getString("passenger_first_name"));
		assertEquals(john, new JSONObject(picked.get(1)).getString("passenger_id"));
	}

	@Test
	public void theUsersTicksOutliveAVisitToTheEditor() throws Exception {
		registerAndSignIn("trav");
		storePassenger("Aung", "Min", "passport", "MA123456");
		String john = storePassenger("John", "Smith", "passport", "GB7654321");
		PassengerListActivity list = openList("[\"" + john + "\"]");
		ListView rows = waitForRows(list, 2);
		row(rows, "Aung/Min").findViewById(R.id.ll_check).performClick();
		// This click unticks the preselected passenger, so the user's ticks now differ from the
		// "passengerIds" extra.
		row(rows, "John/Smith").findViewById(R.id.ll_check).performClick();
		((ViewGroup) list.findViewById(R.id.title_icon)).getChildAt(0).performClick();
		// The add icon is the first child of title_icon; it starts the editor for a result, which
		// this test never builds.
		Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;
		// A cancelled result with no data must leave the user's current ticks in place, not
		// restore the ones from the launch extra.
		shadowOf(list).receiveResult(toEditor, Activity.RESULT_CANCELED, null);

		rows = waitForRows(list, 2);
		assertTrue(row(rows, "Aung/Min").findViewById(R.id.iv_check).isSelected());
		assertFalse(row(rows, "John/Smith").findViewById(R.id.iv_check).isSelected());
	}

	@Test
	public void editorSavesANewPassengerAndTheListShowsItTicked() throws Exception {
		registerAndSignIn("trav");
		PassengerListActivity list = openList("[]");
		// With zero rows expected the polling loop ends at once, so only the settle pause gives
		// the empty load time to finish.
		waitForRows(list, 0);
		((ViewGroup) list.findViewById(R.id.title_icon)).getChildAt(0).performClick();
		Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;

		PassengerEditorActivity editor = openStarted(PassengerEditorActivity.class, toEditor);
		type(editor, R.id.edt_first_name, "Mya");
		type(editor, R.id.edt_last_name, "Thida");
		type(editor, R.id.edt_id_number, "MM998877");
		editor.findViewById(R.id.layout_ID_type).performClick();
		// Choosing passport in the ID-type dialog closes it and writes the label back to the
		// editor.
		ShadowDialog.getLatestDialog().findViewById(R.id.passport_layout).performClick();
		assertEquals("Passport", text(editor, R.id.tv_id_type));

		editor.findViewById(R.id.layout_nationality).performClick();
		// Nationality is chosen in a separate search activity started for a result; the test
		// builds that activity from this same intent.
		Intent toNationality = shadowOf(editor).getNextStartedActivityForResult().intent;
		NationalitySearchActivity nationality = Robolectric.buildActivity(NationalitySearchActivity.class, toNationality)
				.setup().get();
		pickCountry(nationality, "Myanmar");
		// The search screen's own result code and intent are handed to the editor, as the system
		// would deliver them.
		shadowOf(editor).receiveResult(toNationality, shadowOf(nationality).getResultCode(),
				shadowOf(nationality).getResultIntent());
		assertEquals("Myanmar", text(editor, R.id.tv_nationality));

		editor.findViewById(R.id.layout_birth).performClick();
		Intent toDate = shadowOf(editor).getNextStartedActivityForResult().intent;
		// setValue on a NumberPicker does not call its change listener, which does not matter here
		// because the chosen day is valid in July.
		WheelViewDateActivity date = Robolectric.buildActivity(WheelViewDateActivity.class, toDate).setup().get();
		((NumberPicker) date.findViewById(R.id.wheel_year)).setValue(1990);
		((NumberPicker) date.findViewById(R.id.wheel_month)).setValue(7);
		((NumberPicker) date.findViewById(R.id.wheel_date)).setValue(21);
		date.findViewById(R.id.select_date_ok).performClick();
		shadowOf(editor).receiveResult(toDate, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
		// The month is zero-padded, so month 7 becomes "07" in "1990/07/21".
		assertEquals("1990/07/21", text(editor, R.id.tv_birth));

		editor.findViewById(R.id.layout_gender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.female_layout).performClick();
		assertEquals("Female", text(editor, R.id.tv_gender));

		editor.findViewById(R.id.btn_confirm).performClick();
		// savedPassenger waits for the save request to answer and the editor to finish before it
		// reads the result.
		JSONObject saved = savedPassenger(editor);
		// A new passenger gets its id from the save, so an empty id here would mean the save never
		// reached the backend.
		assertTrue(saved.getString("passenger_id").length() > 0);
		assertEquals("Thida", saved.getString("passenger_last_name"));
		// The "Female" label is stored as "1"; fillEditor uses the same mapping, with "0" for
		// male.
		assertEquals("1", saved.getString("passenger_gender"));
		// The "Passport" label is stored as the lowercase type "passport", the same form that
		// storePassenger sends.
		assertEquals("passport", saved.getString("passenger_id_type"));

		// Handing the editor's result to the list adds the new passenger and ticks it.
		shadowOf(list).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		ListView rows = waitForRows(list, 1);
		assertTrue(row(rows, "Mya/Thida").findViewById(R.id.iv_check).isSelected());
		// This user has no other passengers, so the new one is the first record at the backend.
		assertEquals("Myanmar", passengersAtBackend().getJSONObject(0).getString("passenger_nationality"));
	}

	@Test
	public void twoNewPassengersInARowAreTwoPassengersAtTheBackend() throws Exception {
		registerAndSignIn("trav");
		// Each call uses a fresh editor, as the add icon opens one, so neither save is an edit of
		// the other.
		JSONObject first = addPassenger("Kyaw", "Zin", "0");
		JSONObject second = addPassenger("Nilar", "Win", "1");

		// Distinct ids prove that the second save created a record instead of overwriting the
		// first.
		assertNotEquals(first.getString("passenger_id"), second.getString("passenger_id"));
		JSONArray stored = passengersAtBackend();
		assertEquals(2, stored.length());
		assertEquals("Kyaw", stored.getJSONObject(0).getString("passenger_first_name"));
		// The backend returns passengers in the order they were saved.
		assertEquals("Nilar", stored.getJSONObject(1).getString("passenger_first_name"));
	}

	@Test
	public void editingAPassengerOpensItFilledAndSavesItUnderItsId() throws Exception {
		registerAndSignIn("trav");
		String id = addPassenger("Soe", "Moe", "0").getString("passenger_id");
		PassengerListActivity list = openList("[]");
		ListView rows = waitForRows(list, 1);
		// Tapping a row's info area, rather than its check area, opens the editor on that
		// passenger.
		row(rows, "Soe/Moe").findViewById(R.id.layout_passenger_info).performClick();
		Intent toEditor = shadowOf(list).getNextStartedActivityForResult().intent;

		PassengerEditorActivity editor = Robolectric.buildActivity(PassengerEditorActivity.class, toEditor).setup().get();
		assertEquals("Soe", text(editor, R.id.edt_first_name));
		// fillEditor picked identify_layout, shown as "Identity card", and set the birth date to
		// 1980/01/02.
		assertEquals("Identity card", text(editor, R.id.tv_id_type));
		assertEquals("Myanmar", text(editor, R.id.tv_nationality));
		assertEquals("1980/01/02", text(editor, R.id.tv_birth));
		assertEquals("Male", text(editor, R.id.tv_gender));
		type(editor, R.id.edt_last_name, "Maung");
		editor.findViewById(R.id.btn_confirm).performClick();
		// Saving an existing passenger keeps its id instead of creating a new record.
		assertEquals(id, savedPassenger(editor).getString("passenger_id"));

		shadowOf(list).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		rows = waitForRows(list, 1);
		// row() throws AssertionError when no row matches, so this call alone asserts that the
		// renamed row is shown.
		row(rows, "Soe/Maung");
		assertEquals("Maung", passengersAtBackend().getJSONObject(0).getString("passenger_last_name"));
	}

	@Test
	public void aFailedSaveKeepsTheEditorOpen() throws Exception {
		registerAndSignIn("trav");
		// With the backend address pointing at a closed port, the save request fails.
		pointAtAClosedPort();
		// The handler may run on a worker thread, so the list is a thread-safe one.
		final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler catches exceptions that escape any thread without its own handler,
		// so a crash in the save's background work is recorded instead of passing unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			PassengerEditorActivity editor = fillEditor("Kyaw", "Zin", "0");
			editor.findViewById(R.id.btn_confirm).performClick();
			// The newest dialog after confirming is the save's progress dialog.
			Dialog saving = ShadowDialog.getLatestDialog();
			// The dialog closes once the failed request has come back.
			waitUntil(() -> !saving.isShowing());
			// The extra pause lets anything posted after the dismissal run before the checks.
			settle(500);
			assertEquals(List.of(), crashes);
			assertFalse(editor.isFinishing());
		} finally {
			// The previous handler is restored even when an assertion fails, so later tests keep
			// it.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void editorChecksTheFieldsInOrderBeforeSaving() throws Exception {
		registerAndSignIn("trav");
		PassengerEditorActivity editor = Robolectric.buildActivity(PassengerEditorActivity.class).setup().get();
		View confirm = editor.findViewById(R.id.btn_confirm);
		confirm.performClick();
		// Closing each reminder makes sure the next click's reminder is the newest dialog.
		assertEquals("FirstName is empty! You must fill FirstName!", readAndCloseReminder());
		type(editor, R.id.edt_first_name, "Hla");
		confirm.performClick();
		assertEquals("LastName is empty! You must fill LastName!", readAndCloseReminder());
		type(editor, R.id.edt_last_name, "Hla");
		confirm.performClick();
		assertEquals("Id Number is empty! You need to fill in Id Number information!", readAndCloseReminder());
		type(editor, R.id.edt_id_number, "X1");
		confirm.performClick();
		assertEquals("Id Type is empty! You need to choose the ID type!", readAndCloseReminder());
		editor.findViewById(R.id.layout_ID_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.identify_layout).performClick();
		confirm.performClick();
		assertEquals("Nationality is empty! You need to select your country!", readAndCloseReminder());
		// Calling onActivityResult directly with the NATIONALITY request code sets the nationality
		// without opening the search screen.
		editor.onActivityResult(PassengerEditorActivity.NATIONALITY, Activity.RESULT_OK,
				new Intent().putExtra("nationality", "Thailand"));
		confirm.performClick();
		assertEquals("Birth is empty! Fill in your birthday, I think there should be no problem!", readAndCloseReminder());
		// Request code 1 with a "format_date" extra sets the birth date, the same way fillEditor
		// sets it.
		editor.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("format_date", "2001/02/03"));
		confirm.performClick();
		assertEquals("Gender is empty! Oh, my God! you did not choose gender!", readAndCloseReminder());
		assertFalse(editor.isFinishing());
		// Nothing reaches the backend while any field is missing.
		assertEquals(0, passengersAtBackend().length());
	}

	@Test
	public void dialogsMarkTheCurrentChoiceAndCancelKeepsIt() {
		// No sign-in is needed because nothing here is saved.
		PassengerEditorActivity editor = Robolectric.buildActivity(PassengerEditorActivity.class).setup().get();
		editor.findViewById(R.id.layout_gender).performClick();
		Dialog gender = ShadowDialog.getLatestDialog();
		// With no gender chosen yet, neither marker is shown.
		assertEquals(View.INVISIBLE, gender.findViewById(R.id.iv_male_selected).getVisibility());
		assertEquals(View.INVISIBLE, gender.findViewById(R.id.iv_female_selected).getVisibility());
		gender.findViewById(R.id.male_layout).performClick();
		// Choosing an entry closes the dialog at once and updates the label.
		assertFalse(gender.isShowing());
		assertEquals("Male", text(editor, R.id.tv_gender));

		editor.findViewById(R.id.layout_gender).performClick();
		gender = ShadowDialog.getLatestDialog();
		// Reopening the dialog marks the current choice.
		assertEquals(View.VISIBLE, gender.findViewById(R.id.iv_male_selected).getVisibility());
		// Cancel closes the dialog without changing the choice.
		gender.findViewById(R.id.btn_cancle).performClick();
		assertEquals("Male", text(editor, R.id.tv_gender));

		editor.findViewById(R.id.layout_ID_type).performClick();
		Dialog idType = ShadowDialog.getLatestDialog();
		idType.findViewById(R.id.identify_layout).performClick();
		assertEquals("Identity card", text(editor, R.id.tv_id_type));
		editor.findViewById(R.id.layout_ID_type).performClick();
		idType = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, idType.findViewById(R.id.iv_identify_selected).getVisibility());
		// The ID-type dialog marks only the chosen type.
		assertEquals(View.INVISIBLE, idType.findViewById(R.id.iv_passport_selected).getVisibility());
	}

	@Test
	public void birthDatePickerRefusesAFutureDateAndKeepsDaysWithinTheMonth() {
		WheelViewDateActivity date = Robolectric.buildActivity(WheelViewDateActivity.class).setup().get();
		NumberPicker year = (NumberPicker) date.findViewById(R.id.wheel_year);
		NumberPicker month = (NumberPicker) date.findViewById(R.id.wheel_month);
		NumberPicker day = (NumberPicker) date.findViewById(R.id.wheel_date);
		Calendar now = Calendar.getInstance();
		// The year wheel ends at the current year, so no later year can be picked.
		assertEquals(now.get(Calendar.YEAR), year.getMaxValue());

		year.setValue(2000);
		month.setValue(2);
		// setValue does not fire the listener, so the test calls onValueChange itself to make the
		// day range recompute.
		date.onValueChange(month, 1, 2);
		// 2000 is a leap year, so February ends on the 29th; in 2001 it ends on the 28th.
		assertEquals(29, day.getMaxValue());
		year.setValue(2001);
		date.onValueChange(year, 2000, 2001);
		assertEquals(28, day.getMaxValue());

		// December 31 of the current year lies after today, unless today is that day.
		year.setValue(now.get(Calendar.YEAR));
		month.setValue(12);
		date.onValueChange(month, 2, 12);
		day.setValue(31);
		date.findViewById(R.id.select_date_ok).performClick();
		// On December 31 the date is today and is accepted, so the refusal cannot be tested.
		if (now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 31) {
			// today: the latest day the wheels offer, and not after today
			assertEquals(now.get(Calendar.YEAR) + "/12/31", shadowOf(date).getResultIntent().getStringExtra("format_date"));
			return;
		}
		// A future date is refused with a toast, and the picker stays open.
		assertEquals(date.getString(R.string.invalid_birthday), ShadowToast.getTextOfLatestToast());
		assertFalse(date.isFinishing());

		date.findViewById(R.id.select_date_cancel).performClick();
		assertTrue(date.isFinishing());
		// Cancel finishes the picker without setting any result intent.
		assertNull(shadowOf(date).getResultIntent());
	}

	@Test
	public void nationalitySearchFiltersTheCountriesAndHandsBackTheName() {
		NationalitySearchActivity nationality = Robolectric.buildActivity(NationalitySearchActivity.class).setup().get();
		// The filter ignores case: "kingdom" matches "United Kingdom" and, going by the count
		// below, nothing else.
		type(nationality, R.id.et_keyword, "kingdom");
		StickyListHeadersListView list = (StickyListHeadersListView) nationality.findViewById(R.id.slv_content_control);
		assertEquals(1, list.getAdapter().getCount());
		pickCountry(nationality, "United Kingdom");
		assertEquals("United Kingdom", shadowOf(nationality).getResultIntent().getStringExtra("nationality"));
	}

	// ---- helpers ----

	private static PassengerListActivity openList(String passengerIds) {
		// The list reads "passengerIds" as a JSON array string of ids; "[]" preselects none.
		Intent intent = new Intent(DemoApplication.getInstance(), PassengerListActivity.class);
		intent.putExtra("passengerIds", passengerIds);
		return Robolectric.buildActivity(PassengerListActivity.class, intent).setup().get();
	}

	/** Waits (without running the UI) for the background load to add its rows, then lays them out. */
	private static ListView waitForRows(Activity list, int count) throws Exception {
		// The loop polls every 20 ms until the adapter holds at least count rows or
		// WAIT_LIMIT_MILLIS has passed.
		long end = System.currentTimeMillis() + WAIT_LIMIT_MILLIS;
		ListView rows = (ListView) list.findViewById(R.id.passenger_list_view);
		while (rows.getAdapter().getCount() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The pause lets late additions land, so the exact check below also catches too many rows.
		settle(300);
		rows = (ListView) list.findViewById(R.id.passenger_list_view);
		assertEquals(count, rows.getAdapter().getCount());
		// A ListView creates its child views only during layout, so row() can see rows only after
		// this, and only rows that fit in the 480 by 800 area.
		measureAndLayOut(rows, 480, 800);
		return rows;
	}

	private static View row(ListView rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// A row is matched by its name text in the form "first/last".
			if (text(row, R.id.textView_name).equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void pickCountry(Activity countries, String name) {
		StickyListHeadersListView list = (StickyListHeadersListView) countries.findViewById(R.id.slv_content_control);
		// Typing the name filters the list, so position 0 is the first match; the name must be
		// specific enough that the wanted country comes first.
		type(countries, R.id.et_keyword, name);
		ListView wrapped = list.getWrappedList();
		// The click is made on the wrapped list, with no view, at position 0 with id 0.
		wrapped.performItemClick(null, 0, 0);
		assertTrue(countries.isFinishing());
	}

	/** Waits for the editor's save to come back; the passenger it hands back. */
	private static JSONObject savedPassenger(final PassengerEditorActivity editor) throws Exception {
		// The editor finishes only after the save request has answered.
		waitForFinish(editor);
		ArrayList<String> ids = shadowOf(editor).getResultIntent().getStringArrayListExtra("passenger_ids");
		// One save hands back exactly one passenger, as a JSON string.
		assertEquals(1, ids.size());
		return new JSONObject(ids.get(0));
	}

	/** A new passenger through a fresh editor, as the list's add icon opens it. */
	private static JSONObject addPassenger(String first, String last, String gender) throws Exception {
		PassengerEditorActivity editor = fillEditor(first, last, gender);
		editor.findViewById(R.id.btn_confirm).performClick();
		return savedPassenger(editor);
	}

	/** A fresh editor, as the list's add icon opens it, with every field filled. */
	private static PassengerEditorActivity fillEditor(String first, String last, String gender) {
		PassengerEditorActivity editor = Robolectric.buildActivity(PassengerEditorActivity.class).setup().get();
		type(editor, R.id.edt_first_name, first);
		type(editor, R.id.edt_last_name, last);
		// The id number is derived from the first name: "Ann" gives "IDAnn".
		type(editor, R.id.edt_id_number, "ID" + first);
		editor.findViewById(R.id.layout_ID_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.identify_layout).performClick();
		// Nationality and birth date come through onActivityResult directly, skipping the search
		// and date screens.
		editor.onActivityResult(PassengerEditorActivity.NATIONALITY, Activity.RESULT_OK,
				new Intent().putExtra("nationality", "Myanmar"));
		editor.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("format_date", "1980/01/02"));
		editor.findViewById(R.id.layout_gender).performClick();
		// "0" picks male; any other value picks female.
		ShadowDialog.getLatestDialog().findViewById("0".equals(gender) ? R.id.male_layout : R.id.female_layout)
				.performClick();
		return editor;
	}

	/** A passenger stored at the backend as the editor stores a new one; its id. */
	private static String storePassenger(String first, String last, String idType, String idNo) throws Exception {
		// The map holds the signed-in user's parameters; the passenger fields are added to it.
		Map<String, String> params = DemoApplication.getInstance().getHashUser();
		// An empty Id makes the backend create a new passenger; the id it assigns comes back under
		// "passengerId".
		params.put("Id", "");
		params.put("FirstName", first);
		params.put("LastName", last);
		params.put("IdType", idType);
		params.put("IdNo", idNo);
		params.put("Gender", "0");
		params.put("Nationality", "Myanmar");
		params.put("BirthDay", "1985/04/12");
		return postToBackend("/Order/passenger.php", params).getString("passengerId");
	}

	private static JSONArray passengersAtBackend() throws Exception {
		Map<String, String> params = DemoApplication.getInstance().getHashUser();
		// The backend answers with the signed-in user's passengers in its "dataResult" array.
		return postToBackend("/Order/query_passenger.php", params).getJSONArray("dataResult");
	}
}
