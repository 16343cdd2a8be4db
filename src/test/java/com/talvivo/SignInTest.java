/*
 * Checks sign-in by name and password and by phone and SMS code against the test backend, which
 * keeps every code it sends in an outbox. The sign-in screen swaps the name form and the mobile
 * form in and out of one layout. Mobile tests send a code, read it back with backend.lastSmsCode
 * and type it in. The last tests call DemoApplication directly for the signed-in user's saved
 * passengers and sign-out, and call CommonUtils for a code request to an unreachable server.
 * LoginActivity.returnClass is static and is cleared after every test.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talvivo.data.Passenger;
import com.talvivo.data.User;
import com.talvivo.util.CommonUtils;
import com.talvivo.widget.MobileLoginFragment;
import com.talvivo.widget.UserNameLoginFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Jobs 1 and 2 of issue 8: sign-in by name and password, and by phone and SMS code. */
public class SignInTest extends AppTestBase {

	@After
	public void forgetReturnClass() {
		// A class left set by one test would change where the next sign-in returns to.
		LoginActivity.returnClass = null;
	}

	/** The sign-in screen as home opens it: "My account" while signed out. */
	private LoginActivity openFromHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// While signed out, "My account" starts the account screen, and that screen then starts
		// the sign-in screen.
		home.findViewById(R.id.channel_navigation_my_account).performClick();
		Intent account = shadowOf(home).getNextStartedActivity();
		Activity accountScreen = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
		Intent login = shadowOf(accountScreen).getNextStartedActivity();
		return openStarted(LoginActivity.class, login);
	}

	private static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void waitForDialog(final String message) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// dialogMessage gives the newest dialog's text, so the poll ends once that dialog
				// shows the given message.
				return message.equals(dialogMessage());
			}
		});
	}

	private static LoginActivity openMobileForm() {
		LoginActivity login = open();
		login.findViewById(R.id.mobile_text_id).performClick();
		return login;
	}

	private static void sendCode(LoginActivity login, String phone) {
		type(login, R.id.editText_phoneNumber, phone);
		login.findViewById(R.id.button_send_checkCode).performClick();
		// This dialog confirms that the request was made, so the backend holds the code before it
		// is read.
		waitForDialog("Send Sms Code for your Phone Number!");
	}

	@Test
	public void storedUserSignsInWithNameAndPasswordAndHomeShowsTheName() {
		LoginActivity login = openFromHome();
		submitNameAndPassword(login, "demo", "demo123");
		// The sign-in screen finishes once the backend accepts, and it starts home.
		waitForFinish(login);

		assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
		assertEquals("demo", DemoApplication.getInstance().getLoginUser().getInnerName());
		Intent home = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals("demo", text(main, R.id.channel_navigation_item_my_account_textview));
	}

	@Test
	public void wrongPasswordShowsTheAnswersStatusAndStays() {
		LoginActivity login = open();
		submitNameAndPassword(login, "demo", "not-the-password");
		// The backend's answer status is shown as a toast, and the screen stays open.
		waitForToast("Wrong username or password");

		assertFalse(login.isFinishing());
		assertFalse(DemoApplication.getInstance().isLogin());
	}

	@Test
	public void emptyNameOrPasswordStopsWithItsMessage() throws Exception {
		LoginActivity login = open();
		type(login, R.id.eidt_password, "demo123");
		login.findViewById(R.id.button_OK).performClick();
		settle(100);
		// The name is checked before the password, and an empty name shows this text.
		assertEquals("Phone Number is empty!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editText_username, "demo");
		type(login, R.id.eidt_password, "");
		login.findViewById(R.id.button_OK).performClick();
		settle(300);
		assertEquals("Password or Checkcode is empty!", ShadowToast.getTextOfLatestToast());
		// No dialog shows because the checks stop before any request is made.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(DemoApplication.getInstance().isLogin());
	}

	@Test
	public void mobileTabSwitchesToTheMobileFormAndBack() {
		LoginActivity login = open();
		LinearLayout frame = (LinearLayout) login.findViewById(R.id.framecontentlayout);
		// The forms are views added as children of the frame layout.
		assertTrue(frame.getChildAt(0) instanceof UserNameLoginFragment);
		TextView mobileTab = (TextView) login.findViewById(R.id.mobile_text_id);
		assertEquals("Mobile Register", mobileTab.getText().toString());

		mobileTab.performClick();
		assertTrue(frame.getChildAt(0) instanceof MobileLoginFragment);
		// Switching replaces the form instead of stacking the new one on the old one.
		assertEquals(1, frame.getChildCount());
		assertNotNull(login.findViewById(R.id.button_send_checkCode));
		// Only the shown form's controls can be found, so the name form's OK button is gone.
		assertNull(login.findViewById(R.id.button_OK));

		login.findViewById(R.id.username_text_id).performClick();
		assertTrue(frame.getChildAt(0) instanceof UserNameLoginFragment);
		assertNull(login.findViewById(R.id.button_send_checkCode));
	}

	@Test
	public void newPhoneSignsInWithTheSentCodeAsANewAccount() {
		String phone = "9421000801";
		LoginActivity login = openMobileForm();
		sendCode(login, phone);
		// The backend records the last code it sent to each phone number.
		String code = backend.lastSmsCode(phone);
		assertNotNull(code);

		type(login, R.id.editText_checkCode, code);
		login.findViewById(R.id.button_login_OK).performClick();
		waitForFinish(login);

		assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
		User user = DemoApplication.getInstance().getLoginUser();
		assertEquals(phone, user.getPhoneNumber());
		// With the spinner untouched, the code is the default "+95".
		assertEquals("+95", user.getContrinCode());
		// The phone was unknown, so a new account with a fresh id is created.
		assertFalse(user.getId().isEmpty());
	}

	@Test
	public void sendingACodeWithoutAPhoneNumberSaysSoAndSendsNothing() {
		// The outbox size taken before the click shows that nothing is sent afterwards.
		int sent = backend.smsOutbox().size();
		LoginActivity login = openMobileForm();
		login.findViewById(R.id.button_send_checkCode).performClick();

		assertEquals("You Phone Number Is Empty,Please Input Phone Number get Sms Code!Thanks.", dialogMessage());
		assertEquals(sent, backend.smsOutbox().size());
	}

	@Test
	public void mobileSignInNeedsTheCodeAndATickedMarketingCode() throws Exception {
		String phone = "9421000802";
		LoginActivity login = openMobileForm();
		sendCode(login, phone);

		// With no code typed, sign-in stops with this toast.
		login.findViewById(R.id.button_login_OK).performClick();
		settle(100);
		assertEquals("Password or Checkcode is empty!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.editText_checkCode, backend.lastSmsCode(phone));
		// Ticking marketing shows the code field, and the reminder dialog appears at once because
		// that field is empty.
		login.findViewById(R.id.mobile_marketing_checkbox_view).performClick();
		assertTrue(login.findViewById(R.id.marketing_code_text_view).isShown());
		login.findViewById(R.id.button_login_OK).performClick();
		assertEquals("You Selected Marketing,But Marketing Code No Input,Please Input Marketing Code or Cancel This Selected!Thanks.",
				dialogMessage());
		settle(300);
		assertFalse(DemoApplication.getInstance().isLogin());
	}

	@Test
	public void aWrongCodeDoesNotSignIn() {
		String phone = "9421000803";
		LoginActivity login = openMobileForm();
		sendCode(login, phone);
		String code = backend.lastSmsCode(phone);
		// The typed code always differs from the one sent: "000001" if the sent code is "000000",
		// otherwise "000000".
		type(login, R.id.editText_checkCode, code.equals("000000") ? "000001" : "000000");
		login.findViewById(R.id.button_login_OK).performClick();
		// The progress dialog closes once the backend has refused the code.
		waitForDialogToClose(ShadowDialog.getLatestDialog());

		assertFalse(login.isFinishing());
		assertFalse(DemoApplication.getInstance().isLogin());
	}

	@Test
	public void moreOpensTheCountryPickerAndThePickedCodeComesFirst() {
		String phone = "9421000804";
		LoginActivity login = openMobileForm();
		Spinner spinner = (Spinner) login.findViewById(R.id.listView_countryCode);
		// The first entry is the default selection.
		assertEquals("Myanmar,+95", spinner.getSelectedItem());
		spinner.setSelection(spinner.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("More", spinner.getSelectedItem());

		Intent pick = shadowOf(login).getNextStartedActivity();
		CountryCodeActivity picker = openStarted(CountryCodeActivity.class, pick);
		type(picker, R.id.et_keyword, "Germany");
		shadowOf(Looper.getMainLooper()).idle();
		StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.slv_content_control);
		// Only one entry matches "Germany".
		assertEquals(1, list.getCount());
		shadowOf(list.getWrappedList()).performItemClick(0);
		assertTrue(picker.isFinishing());
		shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The picked entry goes in at the top and is selected, so the spinner grows to 12 entries
		// with "More" still last, at index 11.
		assertEquals("Germany,+49", spinner.getItemAtPosition(0));
		assertEquals("Germany,+49", spinner.getSelectedItem());
		assertEquals(12, spinner.getCount());
		assertEquals("More", spinner.getItemAtPosition(11));
		sendCode(login, phone);
		// Each outbox entry holds the phone number at 0, the country code at 1 and the code at 2.
		String[] sms = backend.smsOutbox().get(backend.smsOutbox().size() - 1);
		assertEquals(phone, sms[0]);
		assertEquals("+49", sms[1]);

		type(login, R.id.editText_checkCode, sms[2]);
		login.findViewById(R.id.button_login_OK).performClick();
		waitForFinish(login);
		// The signed-in user keeps the picked code "+49".
		assertEquals("+49", DemoApplication.getInstance().getLoginUser().getContrinCode());
	}

	// ---- the signed-in user's saved passengers, sign-out and a failed code request ----

	private static Passenger passenger(String id) {
		// Only the id is set, which is all that removal by id needs.
		Passenger p = new Passenger();
		p.mId = id;
		return p;
	}

	@Test
	public void savedPassengersAreTheSignedInUsersAndARemovedOneStaysGone() throws Exception {
		signIn("demo", "demo123");
		DemoApplication app = DemoApplication.getInstance();
		List<Passenger> passengers = new ArrayList<Passenger>();
		passengers.add(passenger("2"));
		passengers.add(passenger("1"));
		app.setPassengerList(passengers);
		assertEquals(2, app.getPassengerList().size());

		// removePassengerById gives true when it finds and removes the passenger; the other one
		// stays.
		assertTrue(app.removePassengerById("1"));
		assertEquals(1, app.getPassengerList().size());
		assertEquals("2", app.getPassengerList().get(0).mId);
	}

	@Test
	public void signingOutForgetsTheSavedPassword() throws Exception {
		signIn("demo", "demo123");
		DemoApplication.getInstance().setPassword("demo123");
		DemoApplication.getInstance().loginOut();
		// Signing out clears the saved password.
		assertNull(DemoApplication.getInstance().getPassword());
	}

	@Test
	public void aCodeRequestWithoutAnAnswerReturnsNoSuccess() throws Exception {
		pointAtAClosedPort();
		// With no answer from the server, sendCheckcode gives an empty string instead of throwing.
		assertEquals("", CommonUtils.sendCheckcode("1", "+95", "9421000805"));
	}
}
