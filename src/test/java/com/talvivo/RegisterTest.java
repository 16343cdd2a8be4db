/*
 * Checks the registration screen that the sign-in screen's link opens. Its field checks run in a
 * fixed order, and each failure shows a reminder dialog. A successful submit signs the new user in
 * and starts home, which shows the name. A taken name brings a toast from the backend and keeps
 * the screen open. The country-code spinner's last entry, "More", opens a picker whose choice
 * becomes the code that is registered. LoginActivity.returnClass is static and is cleared after
 * every test.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talvivo.data.User;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Job 3 of issue 8: registration. */
public class RegisterTest extends AppTestBase {

	@After
	public void forgetReturnClass() {
		// Static fields outlive a test in the same process, so the class set by one test must not
		// steer the next.
		LoginActivity.returnClass = null;
	}

	/** The registration screen as the sign-in screen's link opens it. */
	private static RegisterActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The registration screen is started from the sign-in screen's link, and the test builds
		// it from that intent.
		login.findViewById(R.id.tv_regsitry).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		return openStarted(RegisterActivity.class, intent);
	}

	private static void fill(RegisterActivity screen, String name, String password, String confirm,
			String email, String phone) {
		type(screen, R.id.username, name);
		type(screen, R.id.password, password);
		type(screen, R.id.confirm_password, confirm);
		type(screen, R.id.email_registry, email);
		type(screen, R.id.phone_registry, phone);
	}

	/** Submits and returns the message of the reminder dialog shown, or null. */
	private static String submit(RegisterActivity screen) {
		// The dialog count taken before the click tells a newly shown reminder apart from older
		// dialogs.
		int before = ShadowDialog.getShownDialogs().size();
		screen.findViewById(R.id.submit_registry).performClick();
		// No new dialog means the local checks passed and the request went on to the backend.
		if (ShadowDialog.getShownDialogs().size() == before) {
			return null;
		}
		return dialogMessage();
	}

	@Test
	public void newNameRegistersSignsInAndOpensHome() {
		final RegisterActivity screen = open();
		fill(screen, "i8newcomer", "pass123", "pass123", "newcomer@example.com", "9421000831");
		assertNull(submit(screen));
		// Home is started only after the backend has accepted the registration.
		Intent home = nextStarted(screen);

		assertEquals("success", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		User user = DemoApplication.getInstance().getLoginUser();
		assertEquals("i8newcomer", user.getInnerName());
		assertEquals("9421000831", user.getPhoneNumber());
		assertEquals("newcomer@example.com", user.getEmail());
		// With the spinner untouched, the registered code is the default, "+95".
		assertEquals("+95", user.getContrinCode());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertEquals("i8newcomer", text(main, R.id.channel_navigation_item_my_account_textview));
	}

	@Test
	public void eachCheckShowsItsMessageInItsOrder() {
		RegisterActivity screen = open();
		fill(screen, "", "pass123", "", "bad-email", "");
		// Password and confirmation are compared before anything else, so this message comes first
		// even though the name is blank.
		assertEquals("Password and Confirm Password inconsistent!", submit(screen));

		fill(screen, "", "pass123", "pass123", "bad-email", "");
		assertEquals("User name is blank, you do not want to enter a user name to log in our program do, this is not right. Please fill out, thank you.",
				submit(screen));

		// Two empty passwords are equal, so the mismatch check passes and the empty-password check
		// fires.
		fill(screen, "i8checks", "", "", "bad-email", "");
		assertEquals("Password is Empty ,do you know!", submit(screen));

		fill(screen, "i8checks", "pass123", "pass123", "bad-email", "");
		assertEquals("You input Information not email format,Please enter a correct email，Thanks!", submit(screen));
		// An address without a dot after the "@" is rejected as well.
		fill(screen, "i8checks", "pass123", "pass123", "someone@example", "");
		assertEquals("You input Information not email format,Please enter a correct email，Thanks!", submit(screen));

		// An empty email passes, but the phone number is required.
		fill(screen, "i8checks", "pass123", "pass123", "", "");
		assertEquals("Contact telephone can not be empty!", submit(screen));

		fill(screen, "i8checks", "pass123", "pass123", "", "9421000832");
		// Ticking marketing shows the code field, and submitting with it empty is refused.
		screen.findViewById(R.id.username_registry_checkbox_view).performClick();
		assertTrue(screen.findViewById(R.id.username_marketing_code_text_view).isShown());
		assertEquals("You Selected Marketing,But no input Marketing Code!", submit(screen));
		assertFalse(DemoApplication.getInstance().isLogin());
	}

	@Test
	public void takenNameShowsItsMessageAndStays() throws Exception {
		RegisterActivity screen = open();
		// "demo" already exists at the backend, so only the backend can refuse it.
		fill(screen, "demo", "other123", "other123", "", "9421000834");
		assertNull(submit(screen));
		// The refusal arrives as a toast once the request answers, so the test waits for any
		// toast.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});

		assertEquals("username is exists! Please Changed Registry UserName!", ShadowToast.getTextOfLatestToast());
		// No screen is started and nobody signs in.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(DemoApplication.getInstance().isLogin());
	}

	/** Picks the country through the spinner's last entry, "More", and returns the spinner. */
	private static Spinner pickThroughMore(RegisterActivity screen, String country) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.listView_registry_countryCode);
		// Selecting the last entry, "More", starts the country picker.
		spinner.setSelection(spinner.getCount() - 1);
		// Idling the main looper runs the selection listener that starts the picker.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		CountryCodeActivity picker = openStarted(CountryCodeActivity.class, pick);
		type(picker, R.id.et_keyword, country);
		shadowOf(Looper.getMainLooper()).idle();
		StickyListHeadersListView list = (StickyListHeadersListView) picker.findViewById(R.id.slv_content_control);
		// The first filtered entry is the typed country.
		shadowOf(list.getWrappedList()).performItemClick(0);
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The result is applied to the spinner only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return spinner;
	}

	@Test
	public void countryPickedThroughMoreIsRegistered() {
		RegisterActivity screen = open();
		Spinner spinner = pickThroughMore(screen, "Vietnam");
		// The picked country shows as "name,code" in the spinner.
		assertEquals("Vietnam,+84", spinner.getSelectedItem());
		fill(screen, "i8morepick", "pass123", "pass123", "", "9421000835");
		assertNull(submit(screen));
		nextStarted(screen);
		assertEquals("+84", DemoApplication.getInstance().getLoginUser().getContrinCode());
	}

	@Test
	public void entryChosenAfterAPickThroughMoreIsRegistered() {
		RegisterActivity screen = open();
		Spinner spinner = pickThroughMore(screen, "Vietnam");
		// Choosing a listed entry after a pick must replace the picked code; position 2 holds
		// "China,+86".
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("China,+86", spinner.getSelectedItem());
		fill(screen, "i8afterpick", "pass123", "pass123", "", "9421000836");
		assertNull(submit(screen));
		nextStarted(screen);
		assertEquals("+86", DemoApplication.getInstance().getLoginUser().getContrinCode());
	}
}
