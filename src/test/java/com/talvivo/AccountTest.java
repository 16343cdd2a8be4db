/*
 * Robolectric tests of the account flow, driven through the base class helpers against a backend
 * that postToBackend reaches. They cover redirection to sign-in when signed out, the account
 * screen refreshing and storing the profile, sign-out, the user info screen, and the profile
 * editor with its country-code spinner and its More picker. They also cover the password change.
 * Users either sign in with existing credentials or are registered fresh with signInNewUser. Tests
 * check both what the screens show and the JSON kept in default shared preferences under userObj.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talvivo.data.CountryCode;
import com.talvivo.data.User;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 4 and 5 of issue 8: the account screen, the account info, its editor and the password change. */
public class AccountTest extends AppTestBase {

	/**
	 * The field is static, so it is cleared after each test so that one test's value cannot change
	 * where a later sign-in returns.
	 */
	@After
	public void forgetReturnClass() {
		LoginActivity.returnClass = null;
	}

	/** Registers a fresh user at the backend and keeps it signed in, as registration does. */
	private static void signInNewUser(String name, String password, String phone, String countryCode) throws Exception {
		// The email is derived from the name, so the tests can assert it later.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", name);
		params.put("user_password", password);
		params.put("user_phone", phone);
		params.put("user_country", countryCode);
		params.put("user_email", name + "@example.com");
		JSONObject answer = postToBackend("/User/user_registry_version_9.php", params);
		// Storing the returned user object signs that user in for the following screens.
		DemoApplication.getInstance().setUserJson(answer.getJSONObject("user"));
	}

	private static String storedUserJson() {
		// Null means no user is stored, as after sign-out.
		return PreferenceManager.getDefaultSharedPreferences(DemoApplication.getInstance()).getString("userObj", null);
	}

	private static Intent clickAndGetStarted(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// performClick runs synchronously, so any started activity is already queued; the result
		// is null if none was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static AccountActivity openAccount() {
		// The helper waits for the latest dialog to close before its views are read.
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		waitForLatestDialogToClose();
		return account;
	}

	private static UserEditActivity openEditor() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Intent edit = clickAndGetStarted(info, R.id.user_info_eidt_layout);
		UserEditActivity editor = openStarted(UserEditActivity.class, edit);
		// Idles the main looper so work posted during the editor's setup runs before assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	@Test
	public void signedOutAccountOpensSignIn() {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Intent next = shadowOf(account).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(account.isFinishing());
		// Only the sign-in screen is started.
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void signedOutUserInfoOpensSignInAndCloses() {
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	@Test
	public void accountFetchesAndKeepsTheProfileShowsItAndOpensItsScreens() throws Exception {
		signIn("demo", "demo123");
		JSONObject stale = new JSONObject(storedUserJson());
		// Blanks the stored email and points so the test can see the screen fetch them again and
		// persist them.
		stale.put("email", "").put("integration", 0);
		DemoApplication.getInstance().setUserJson(stale);

		AccountActivity account = openAccount();
		assertEquals("demo", text(account, R.id.acount_info));
		// With no email stored on screen, the second line shows the phone number.
		assertEquals("9420000001", text(account, R.id.acount_orther_info));
		JSONObject kept = new JSONObject(storedUserJson());
		assertEquals("demo@example.com", kept.getString("email"));
		assertEquals(120, kept.getInt("integration"));

		Intent travellers = clickAndGetStarted(account, R.id.travelers_info);
		assertEquals(PassengerListActivity.class.getName(), travellers.getComponent().getClassName());
		// The new passenger list gets an empty JSON array while there are no travellers.
		assertEquals("[]", travellers.getStringExtra("passengerIds"));
		Intent contacts = clickAndGetStarted(account, R.id.contact_info);
		assertEquals(ContactActivity.class.getName(), contacts.getComponent().getClassName());
		Intent info = clickAndGetStarted(account, R.id.acount_info_layout);
		assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
	}

	@Test
	public void accountShowsTheEmailWhenThereIsOne() throws Exception {
		signIn("alice", "alice123");
		AccountActivity account = openAccount();
		assertEquals("alice", text(account, R.id.acount_info));
		assertEquals("alice@example.com", text(account, R.id.acount_orther_info));
	}

	@Test
	public void signOutSignsOutAndReturnsHome() throws Exception {
		signIn("demo", "demo123");
		AccountActivity account = openAccount();
		Intent home = clickAndGetStarted(account, R.id.sign_out_textview);

		assertFalse(DemoApplication.getInstance().isLogin());
		assertNull(storedUserJson());
		MainActivity main = openStarted(MainActivity.class, home);
		// The started home screen is opened to check that its navigation offers sign-in again.
		assertEquals("Sign in", text(main, R.id.channel_navigation_item_my_account_textview));
	}

	@Test
	public void userInfoShowsTheProfileAndTheEditorSavesItAndCloses() throws Exception {
		signInNewUser("i8editor", "edit123", "9421000841", "+95");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("i8editor", text(info, R.id.user_info_username));
		assertEquals("9421000841", text(info, R.id.phone_view));
		assertEquals("i8editor@example.com", text(info, R.id.email_view));
		// A fresh user starts with zero points and zero balance.
		assertEquals("0", text(info, R.id.integration_view));
		assertEquals("0", text(info, R.id.balance_view));

		UserEditActivity editor = openEditor();
		assertEquals("i8editor", text(editor, R.id.username_edit_id));
		assertEquals("i8editor@example.com", text(editor, R.id.email_modify));
		assertEquals("9421000841", text(editor, R.id.phone_modify));
		Spinner spinner = (Spinner) editor.findViewById(R.id.listView_modify_countryCode);
		// Entries read as country,code, and the registration code selects its entry.
		assertEquals("Myanmar,+95", spinner.getSelectedItem());

		type(editor, R.id.email_modify, "i8editor@example.org");
		type(editor, R.id.phone_modify, "88800841");
		// Index 2 of the default list; the assertions below show that it carries +65.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.submit_update).performClick();
		// The editor finishes only once the update has been answered.
		waitForFinish(editor);

		assertEquals("success", ShadowToast.getTextOfLatestToast());
		User user = DemoApplication.getInstance().getLoginUser();
		assertEquals("i8editor@example.org", user.getEmail());
		assertEquals("88800841", user.getPhoneNumber());
		assertEquals("+65", user.getContrinCode());
		// The stored JSON uses the keys mobile and country_code for these fields.
		JSONObject kept = new JSONObject(storedUserJson());
		assertEquals("i8editor@example.org", kept.getString("email"));
		assertEquals("88800841", kept.getString("mobile"));
		assertEquals("+65", kept.getString("country_code"));
	}

	@Test
	public void editorChecksThePhoneThenTheEmailAsWritten() throws Exception {
		signIn("demo", "demo123");
		UserEditActivity editor = openEditor();
		// A phone of only spaces is rejected as missing, before the email is looked at.
		type(editor, R.id.phone_modify, " ");
		editor.findViewById(R.id.submit_update).performClick();
		assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());

		type(editor, R.id.phone_modify, "9420000001");
		type(editor, R.id.email_modify, "demo@example");
		editor.findViewById(R.id.submit_update).performClick();
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());

		// The toast record is reset so that any new toast would show. With an empty email, the
		// submit shows no toast or dialog within 300 ms and the editor stays open.
		ShadowToast.reset();
		type(editor, R.id.email_modify, "");
		editor.findViewById(R.id.submit_update).performClick();
		settle(300);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void editorMorePutsThePickedCodeFirstAndSavesIt() throws Exception {
		signInNewUser("i8picker", "pick123", "9421000842", "+95");
		UserEditActivity editor = openEditor();
		Spinner spinner = (Spinner) editor.findViewById(R.id.listView_modify_countryCode);
		// The last spinner entry is More; selecting it starts the country-code picker.
		spinner.setSelection(spinner.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(editor).getNextStartedActivity();

		CountryCodeActivity picker = openStarted(CountryCodeActivity.class, pick);
		type(picker, R.id.et_keyword, "Vietnam");
		shadowOf(Looper.getMainLooper()).idle();
		StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.slv_content_control);
		shadowOf(list.getWrappedList()).performItemClick(0);
		// The picker's result is handed to the editor by hand, which is how Robolectric returns
		// activity results.
		shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The picked code is inserted at the front and selected, and More stays last.
		assertEquals("Vietnam,+84", spinner.getItemAtPosition(0));
		assertEquals("Vietnam,+84", spinner.getSelectedItem());
		assertEquals("More", spinner.getItemAtPosition(spinner.getCount() - 1));
		editor.findViewById(R.id.submit_update).performClick();
		waitForFinish(editor);
		assertEquals("+84", DemoApplication.getInstance().getLoginUser().getContrinCode());
	}

	@Test
	public void editorSavesAnEntryChosenAfterAPickThroughMoreAndACancelKeepsTheList() throws Exception {
		signInNewUser("i8repick", "pick123", "9421000845", "+95");
		UserEditActivity editor = openEditor();
		Spinner spinner = (Spinner) editor.findViewById(R.id.listView_modify_countryCode);
		spinner.setSelection(spinner.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		// The result is built directly under the extra key control, without opening the picker
		// screen.
		Intent picked = new Intent().putExtra("control", new CountryCode("Vietnam", "+84", "VN"));
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked);
		shadowOf(Looper.getMainLooper()).idle();
		// After the insert at the front, index 2 is the entry asserted next.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("China,+86", spinner.getSelectedItem());

		spinner.setSelection(spinner.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// After the cancel, the list holds one entry more than the defaults, with the asserted
		// country just before the last entry.
		assertEquals(CountryCode.getDefaultCodes().size() + 1, spinner.getCount());
		assertEquals("United Kingdom,+44", spinner.getItemAtPosition(spinner.getCount() - 2));
		editor.findViewById(R.id.submit_update).performClick();
		waitForFinish(editor);
		// The selection made before the cancel survives it and is what gets saved.
		assertEquals("+86", DemoApplication.getInstance().getLoginUser().getContrinCode());
	}

	@Test
	public void editorOpensForACountryCodeOutsideTheDefaults() throws Exception {
		// Registers with a code outside the default list to check that the editor still opens and
		// fills its fields.
		signInNewUser("i8faraway", "far123", "9421000844", "+84");
		UserEditActivity editor = openEditor();
		assertEquals("i8faraway", text(editor, R.id.username_edit_id));
		assertEquals("9421000844", text(editor, R.id.phone_modify));
	}

	@Test
	public void passwordChangeChecksInOrder() throws Exception {
		signIn("demo", "demo123");
		UserEditActivity editor = openEditor();
		Intent change = clickAndGetStarted(editor, R.id.changed_password_id);
		// Built from the intent that the editor started.
		UserChangedPasswordActivity screen = Robolectric.buildActivity(UserChangedPasswordActivity.class, change).setup().get();
		assertEquals("demo", text(screen, R.id.userNames_password));

		// Each submit reports the first unmet check in order: old, new, confirm, then match. None
		// of them opens a dialog.
		screen.findViewById(R.id.submit_update_password_btn).performClick();
		assertEquals("Please enter your old password.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.old_password_id, "demo123");
		screen.findViewById(R.id.submit_update_password_btn).performClick();
		assertEquals("Please enter a new password.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.new_password_id, "fresh123");
		screen.findViewById(R.id.submit_update_password_btn).performClick();
		assertEquals("Please enter the new password again.", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.new_password_confirm, "fresh124");
		screen.findViewById(R.id.submit_update_password_btn).performClick();
		assertEquals("The two new passwords do not match.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void passwordChangeWithTheWrongOldPasswordShowsTheStatusAndARightOneSavesAndCloses() throws Exception {
		signInNewUser("i8password", "old123", "9421000843", "+95");
		UserChangedPasswordActivity screen = Robolectric.buildActivity(UserChangedPasswordActivity.class).setup().get();
		type(screen, R.id.old_password_id, "wrong123");
		type(screen, R.id.new_password_id, "new123");
		type(screen, R.id.new_password_confirm, "new123");
		screen.findViewById(R.id.submit_update_password_btn).performClick();
		// A wrong old password shows the returned status as a toast and keeps the screen open.
		waitForToast("Old password is wrong");
		assertFalse(screen.isFinishing());

		type(screen, R.id.old_password_id, "old123");
		screen.findViewById(R.id.submit_update_password_btn).performClick();
		waitForFinish(screen);
		assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
		// Signing in with the new password shows that it was stored.
		signIn("i8password", "new123");
		assertTrue(DemoApplication.getInstance().isLogin());
	}
}
