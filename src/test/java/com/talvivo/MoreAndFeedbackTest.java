/*
 * Drives the More, Contact Us, About Us, feedback and currency screens under Robolectric, and
 * checks how the boot receiver is registered in the manifest. Each test starts an activity, taps a
 * view, opens the activity that the tap started and reads titles and texts from it. The currency
 * test overwrites the static DemoApplication.defualtCurrency, so that field is saved before every
 * test and written back after it. Text checks search the whole decor view through shows rather
 * than one id.
 */
package com.talvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivo.data.Currency;
import com.talvivo.reciver.RecevierBootComplate;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 7, jobs 5-8: More with Contact Us and About Us, feedback, the currency screen and the boot
 * receiver.
 */
public class MoreAndFeedbackTest extends AppTestBase {
	/**
	 * Copy of the static currency taken before each test; restoreState puts it back after the
	 * currency pick overwrites it.
	 */
	private Currency defualtCurrency;

	@Before
	public void keepState() {
		defualtCurrency = DemoApplication.defualtCurrency;
	}

	@After
	public void restoreState() {
		DemoApplication.defualtCurrency = defualtCurrency;
	}

	private static String title(Activity activity) {
		return text(activity, R.id.tv_title);
	}

	/**
	 * Depth-first search for a TextView whose text equals the string exactly. A view that is not
	 * VISIBLE ends its branch at once, so text under an invisible or gone parent never counts,
	 * even when the child itself is visible. For example, a matching label inside a GONE layout
	 * yields false.
	 */
	private static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	// Job 5
	@Test
	public void moreOpensContactUsAndAboutUs() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The settings item of the home navigation is what opens MoreActivity; click hands back
		// the Intent that the tap started.
		MoreActivity more = openStarted(MoreActivity.class, click(home, R.id.channel_navigation_item_settings));
		assertEquals("More Info", title(more));

		ContactUs contactUs = openStarted(ContactUs.class, click(more, R.id.contact_us_layout_id));
		assertEquals("Contact Us", title(contactUs));
		// Both phone numbers only have to be visible somewhere in the window, not under a fixed
		// id.
		assertTrue(shows(contactUs.getWindow().getDecorView(), "+95 1 234567"));
		assertTrue(shows(contactUs.getWindow().getDecorView(), "+65 6123 4567"));

		AboutUsActivity aboutUs = openStarted(AboutUsActivity.class, click(more, R.id.about_us_layout_id));
		assertEquals("About Us", title(aboutUs));
		assertTrue(shows(aboutUs.getWindow().getDecorView(), aboutUs.getString(R.string.about_content)));
		// The back arrow in the title bar finishes the screen rather than starting another one.
		aboutUs.findViewById(R.id.title_back).performClick();
		assertTrue(aboutUs.isFinishing());
	}

	// Job 6
	@Test
	public void feedbackOpensTheMessageScreenForGuestOrUserAndTheCallScreen() throws Exception {
		FeedBackAactivity feedback = Robolectric.buildActivity(FeedBackAactivity.class).setup().get();
		assertEquals("FeedBack", title(feedback));

		Intent toMessage = click(feedback, R.id.message_layout);
		FeedBackMessageActivity guest = openStarted(FeedBackMessageActivity.class, toMessage);
		assertEquals(View.VISIBLE, guest.findViewById(R.id.no_login_ui_display_id).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.login_display_id_layout).getVisibility());
		// Submit and cancel have no listener yet: a tap does nothing.
		assertFalse(guest.findViewById(R.id.done_submit_id).performClick());
		assertFalse(guest.findViewById(R.id.cancel_submit_id).performClick());
		assertFalse(guest.isFinishing());

		// After signing in, the same tap starts a fresh message screen, which now shows the
		// signed-in layout with the user's name and email instead of the guest prompt.
		signIn("demo", "demo123");
		FeedBackMessageActivity user = openStarted(FeedBackMessageActivity.class, click(feedback, R.id.message_layout));
		assertEquals(View.GONE, user.findViewById(R.id.no_login_ui_display_id).getVisibility());
		assertEquals(View.VISIBLE, user.findViewById(R.id.login_display_id_layout).getVisibility());
		assertEquals("demo", text(user, R.id.user_name_feedback_id));
		assertEquals("demo@example.com", text(user, R.id.email_feedback_id));

		FeedBackCallActivity call = openStarted(FeedBackCallActivity.class, click(feedback, R.id.call_layout));
		assertEquals("Call us 24 hour", title(call));
		assertTrue(shows(call.getWindow().getDecorView(), "+95 1 234567"));
	}

	// Job 7
	@Test
	public void currencyScreenListsTheRatesAndHandsBackThePick() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrencyActivity.class);
		// Resolving the intent proves that the manifest declares CurrencyActivity before the
		// screen is built.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		CurrencyActivity screen = Robolectric.buildActivity(CurrencyActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.currency_list);
		// The adapter may be set after setup returns, so the test polls until it exists before
		// counting rows.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("USD/USD", ((Currency) list.getAdapter().getItem(0)).currency_name);
		assertTrue(shows(list, "USD-United States Dollar"));
		assertTrue(shows(list, "MMK-Myanmar kyats"));

		// Tapping the second row (index 1) picks USD/MMK: it becomes the application-wide default,
		// the screen finishes, and the chosen Currency travels back as JSON under currency_obj.
		shadowOf(list).performItemClick(1);

		assertEquals("USD/MMK", DemoApplication.defualtCurrency.currency_name);
		assertTrue(screen.isFinishing());
		// The result code stays 0, the value of Activity.RESULT_CANCELED, even though a pick is
		// returned.
		assertEquals(0, shadowOf(screen).getResultCode());
		JSONObject picked = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("currency_obj"));
		assertEquals("USD/MMK", picked.getString("currency"));
		assertEquals("1295", picked.getString("price"));
	}

	// Job 8
	@Test
	public void bootReceiverIsRegisteredForBootCompleted() {
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
		boolean found = false;
		for (ResolveInfo receiver : receivers) {
			// The |= keeps found true once any receiver resolving BOOT_COMPLETED carries
			// RecevierBootComplate's class name, whatever its place in the list.
			found |= RecevierBootComplate.class.getName().equals(receiver.activityInfo.name);
		}
		assertTrue(found);
	}
}
