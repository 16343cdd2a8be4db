/*
 * Tests the contact screens against the stub backend. Most tests register a fresh user and store
 * contacts through the backend, then open ContactActivity or ContactEditorActivity under
 * Robolectric. They check what the screens show, the result they hand back, and what the backend
 * then holds. List tests wait for the list's adapter to reach a row count, then lay the screen out
 * at a chosen height so that rows exist as child views for headersShown and nameAt to read.
 * Failure tests skip signing in or point server.url at a closed port.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.talvivo.widget.Sidebar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** Contacts: the contact list with its letter headers, search and sidebar, and the contact editor. */
public class ContactTest extends AppTestBase {

	/**
	 * Five A, four K, four M and three Z names. Sorted, the A rows fill positions 0 to 4 and the K
	 * rows 5 to 8, so the first M name, May Thu, is at 9 and Zin Mar is last at 15.
	 */
	private static final String[] NAMES = { "Aye Aye", "Aung Min", "Arkar", "Aye Chan", "Aung Ko", "Kyaw Kyaw", "Khin Khin",
			"Ko Ko", "Kaung Htet", "May Thu", "Min Min", "Moe Moe", "Myo Win", "Zaw Zaw", "Zin Mar", "Zeyar" };

	@Test
	public void contactsUnderLetterHeadersFilteredJumpedAndPicked() throws Exception {
		registerAndSignIn("cont");
		for (String name : NAMES) {
			// The mobile is "0912" plus at most five digits from the name's hash; Math.abs turns a
			// negative remainder positive.
			saveContact(name, "0912" + Math.abs(name.hashCode() % 100000), "", "", "+65", "Singapore");
		}
		// Opened with the intent the app's pick entry sends, so a row click hands the contact back
		// as a result.
		Intent start = startedFromAnActivity();
		ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class, start).setup();
		ContactActivity contacts = controller.get();
		// waitForList lays the screen out 4000 dp tall, so every row and header exists as a child
		// view.
		ListView rows = waitForList(contacts, NAMES.length);

		assertEquals(View.VISIBLE, contacts.findViewById(R.id.ll_content_contact).getVisibility());
		assertEquals("[A, K, M, Z]", headersShown(rows).toString());
		assertEquals("Arkar", nameAt(rows, 0));
		assertEquals("Aung Ko", nameAt(rows, 1));
		assertEquals("Zin Mar", nameAt(rows, 15));

		// At 320 dp only some rows fit, so the first visible position shows whether the sidebar
		// jump scrolled.
		layout(rows, 320);
		assertEquals(0, rows.getFirstVisiblePosition());
		Sidebar sidebar = (Sidebar) contacts.findViewById(R.id.sidebar_contact);
		touch(sidebar, 'M');
		layout(rows, 320);
		// Position 9 is the first M row, 5 A rows plus 4 K rows down.
		assertEquals(9, rows.getSelectedItemPosition());
		assertTrue(rows.getFirstVisiblePosition() > 0);
		assertEquals("May Thu", nameAt(rows, 9));

		// The assertion expects the keyword to leave only Zin Mar. Laying out again makes that row
		// child 0 for the click.
		type(contacts, R.id.et_keyword, "zin");
		layout(rows, 320);
		assertEquals(1, rows.getAdapter().getCount());
		// A row click finishes the screen with the contact's JSON under contactIndex.
		rows.performItemClick(rows.getChildAt(0), 0, 0);

		assertTrue(contacts.isFinishing());
		JSONObject picked = new JSONObject(shadowOf(contacts).getResultIntent().getStringExtra("contactIndex"));
		assertEquals("Zin Mar", picked.getString("contact_name"));
		assertTrue(picked.getString("contact_id").length() > 0);
	}

	@Test
	public void addOpensTheEditorAndTheListReloadsOnReturn() throws Exception {
		registerAndSignIn("cont");
		saveContact("Thant Zin", "0977001", "thant@example.com", "", "+65", "Singapore");
		ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
		ContactActivity contacts = controller.get();
		waitForList(contacts, 1);

		contacts.findViewById(R.id.tv_add_contact).performClick();
		Intent toEditor = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactEditorActivity.class.getName(), toEditor.getComponent().getClassName());
		// Pausing and stopping the list lets the later restart run its lifecycle again, which
		// reloads it from the backend.
		controller.pause().stop();

		ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class, toEditor).setup().get();
		// No country code is picked, so the assertion below expects the editor's default, +95.
		type(editor, R.id.editText_contact_firstname, "Hnin Wai");
		type(editor, R.id.editText_contact_phonenumber, "0977002");
		type(editor, R.id.editText_contact_email, "hnin@example.com");
		editor.findViewById(R.id.confirm_contact_info).performClick();
		JSONObject saved = savedContact(editor);
		assertEquals("Hnin Wai", saved.getString("contact_name"));
		assertEquals("+95", saved.getString("contact_country_code"));

		// After the reload the new contact sorts first, and the backend holds both.
		controller.restart().start().resume();
		ListView rows = waitForList(contacts, 2);
		assertEquals("Hnin Wai", nameAt(rows, 0));
		assertEquals("Thant Zin", nameAt(rows, 1));
		assertEquals(2, contactsAtBackend().length());
	}

	@Test
	public void editorOpensAContactFilledAndSavesItUnderItsId() throws Exception {
		registerAndSignIn("cont");
		JSONObject stored = saveContact("Su Su", "0966001", "", "", "+65", "Singapore");
		// The editor gets the stored contact's JSON under contactIndex, as a pick from the list
		// would give it.
		Intent intent = new Intent(DemoApplication.getInstance(), ContactEditorActivity.class);
		intent.putExtra("contactIndex", stored.toString());
		ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class, intent).setup().get();

		assertEquals("Su Su", text(editor, R.id.editText_contact_firstname));
		Spinner codes = (Spinner) editor.findViewById(R.id.expandableListView_countryCode);
		// The country spinner puts the contact's own country first and More last.
		assertEquals("Singapore,+65", codes.getAdapter().getItem(0));
		assertEquals("More", codes.getAdapter().getItem(codes.getAdapter().getCount() - 1));
		type(editor, R.id.editText_contact_phonenumber, "0966002");
		editor.findViewById(R.id.confirm_contact_info).performClick();

		JSONObject saved = savedContact(editor);
		// Saving an opened contact keeps its id, so the backend updates the one contact instead of
		// adding a second.
		assertEquals(stored.getString("contact_id"), saved.getString("contact_id"));
		JSONArray all = contactsAtBackend();
		assertEquals(1, all.length());
		assertEquals("0966002", all.getJSONObject(0).getString("contact_mobile"));
		assertEquals("+65", all.getJSONObject(0).getString("contact_country_code"));
	}

	@Test
	public void editorNamesWhatIsMissingOrWrongAndTheBackendsRefusal() throws Exception {
		// No user is signed in here. Each save click is checked against the latest toast, in the
		// order name, phone, then email.
		ContactEditorActivity editor = Robolectric.buildActivity(ContactEditorActivity.class).setup().get();
		View save = editor.findViewById(R.id.confirm_contact_info);
		save.performClick();
		assertEquals(editor.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast());
		type(editor, R.id.editText_contact_firstname, "Nobody");
		save.performClick();
		assertEquals(editor.getString(R.string.viladate_phone_number), ShadowToast.getTextOfLatestToast());
		type(editor, R.id.editText_contact_phonenumber, "0955001");
		type(editor, R.id.editText_contact_email, "nobody-at-example");
		save.performClick();
		assertEquals(editor.getString(R.string.viladate_email), ShadowToast.getTextOfLatestToast());

		// With the email cleared the form passes. The backend then refuses because nobody is
		// signed in, and the editor stays open.
		type(editor, R.id.editText_contact_email, "");
		save.performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Saving the contact failed!"));
		assertEquals("Saving the contact failed! failed: please sign in", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aUserWithoutContactsIsToldSo() throws Exception {
		registerAndSignIn("cont");
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// A user with no contacts gets this message, and the content area is gone.
		waitForText(contacts, R.id.textView_progress_contact, "There is no Contact!");
		assertEquals(View.GONE, contacts.findViewById(R.id.ll_content_contact).getVisibility());
	}

	@Test
	public void aFailedContactQueryIsToldSo() throws Exception {
		registerAndSignIn("cont");
		// Nothing listens on that port, so the query fails; the progress bar is then hidden.
		pointAtAClosedPort();
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		waitForText(contacts, R.id.textView_progress_contact, "Searching Contact failed!");
		assertEquals(View.INVISIBLE, contacts.findViewById(R.id.progressBar_contact).getVisibility());
	}

	// ---- helpers ----

	/** The intent by which the app's ContactActivity.startActivity opens the list for a pick. */
	private static Intent startedFromAnActivity() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ContactActivity.startActivity(caller);
		// startActivity must have started the list for a result, or this lookup finds nothing.
		return shadowOf(caller).getNextStartedActivityForResult().intent;
	}

	private static ListView waitForList(ContactActivity contacts, final int count) throws Exception {
		final StickyListHeadersListView list = (StickyListHeadersListView) contacts.findViewById(R.id.slv_content_contact);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		ListView rows = list.getWrappedList();
		// Tall enough for all sixteen rows in this class's tests.
		layout(rows, 4000);
		return rows;
	}

	/** Lays the screen out at this height (dp), so that the list shows all its rows or only some. */
	private static void layout(View view, int heightDp) throws Exception {
		// settle(0) idles the main looper once, so pending adapter changes apply before measuring.
		settle(0);
		View root = view.getRootView();
		float density = root.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and turned into pixels; at density 2, 320 dp becomes 640 pixels
		// wide.
		int width = Math.round(320 * density);
		int height = Math.round(heightDp * density);
		measureAndLayOut(root, width, height);
	}

	private static List<String> headersShown(ListView rows) {
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows of the wrapped list are WrapperViews. Only laid-out rows that carry a header
			// count, so headersShown gives the visible letters in order.
			WrapperView row = (WrapperView) rows.getChildAt(i);
			if (row.hasHeader()) {
				headers.add(text(row.getHeader()));
			}
		}
		return headers;
	}

	private static String nameAt(ListView rows, int position) {
		// The child index is the position minus the first visible position; getChildAt returns
		// null for a row that is not laid out.
		WrapperView row = (WrapperView) rows.getChildAt(position - rows.getFirstVisiblePosition());
		return text(row.getItem(), R.id.contact_name);
	}

	private static void touch(Sidebar sidebar, char letter) {
		// The sidebar's inner height is split into 27 equal cells. For 'M', letter index 12, y is
		// the top padding plus 12.5 cells, the centre of its cell.
		float cell = (sidebar.getHeight() - sidebar.getPaddingTop() - sidebar.getPaddingBottom()) / 27f;
		float y = sidebar.getPaddingTop() + cell * (letter - 'A') + cell / 2;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, horizontally centred, make one tap.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, y, 0));
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sidebar.getWidth() / 2f, y, 0));
	}

	private static JSONObject savedContact(final ContactEditorActivity editor) throws Exception {
		// The editor must finish with RESULT_OK before its result intent is read.
		waitForFinish(editor);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return new JSONObject(shadowOf(editor).getResultIntent().getStringExtra("contactIndex"));
	}

	private static JSONArray contactsAtBackend() throws Exception {
		// The signed-in user's map is posted as the query's parameters; the backend answers with
		// the contacts under dataResult.
		return postToBackend("/Order/query_contact_version_9.php", DemoApplication.getInstance().getHashUser())
				.getJSONArray("dataResult");
	}
}
