/*
 * Checks the billing screen reached from About's premium row: the licence text and button states
 * it builds from purchase flags stored in TweaksSettings, the error dialogs its buttons show when
 * no billing service is bound, and the flags it stores after asking a bound service. Each test
 * goes through open(), so the screen gets the intent About really sends. A service is bound only
 * when the store field is set before open() is called. setUp resets RootTools so root state from
 * an earlier test does not carry over.
 */
package com.ice.tweaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.ice.tweaks.Fragments.About;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same preferences file the app reads and writes, so flags put here before open() are what the
	 * screen sees.
	 */
	private final SharedPreferences sp = app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
	/**
	 * Left null, no service answers the billing bind intent, which is the case
	 * withoutBillingServiceButtonsShowErrors relies on.
	 */
	private BillingServiceStandIn store;

	@Before
	public void setUp() {
		RootTools.reset();
	}

	/** Starts the app, then opens the billing screen from About's premium entry. */
	private BillingActivity open() {
		About about = Screens.open(About.class);
		if (store != null) {
			// Registered after the splash, so the billing screen's query is the only one.
			Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
					.setPackage("com.android.vending");
			// Maps any bind with that action and package to the given component and binder, so the
			// billing screen's bindService reaches store.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName("com.android.vending", "BillingService"), store);
		}
		Screens.click(about, "buy_premium");
		// The intent About started is consumed here and used to build the screen; setup() runs it
		// through create, start and resume.
		Intent intent = shadowOf(about.getActivity()).getNextStartedActivity();
		return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
	}

	private String text(BillingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the button as the layout wires it and returns the dialog's message. */
	private String click(BillingActivity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		// getLatestAlertDialog is the newest dialog from any code, so the click must show one or
		// an older dialog's message, or a null dialog, is read instead.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void showsLicenceFromStoredFlags() {
		assertEquals(app.getString(R.string.free_license), text(open(), R.id.license));

		// apply() updates the in-memory preferences at once, so the open() on the next line
		// already sees both flags and the light theme.
		sp.edit().putBoolean("isPremium2", true).putBoolean("isMonthly", true)
				.putInt("THEMEID", R.style.ThemeLight).apply();
		BillingActivity a = open();
		// One line per flag found, then blank lines and the thank-you for multiple purchases,
		// since two flags are set.
		assertEquals("Premium 2 detected\nSubscription detected\n\n\n"
				+ app.getString(R.string.thankyoumultiple) + "\n", text(a, R.id.license));
		Button bought = (Button) a.findViewById(R.id.onetimefee2);
		Button open = (Button) a.findViewById(R.id.onetimefee5);
		// The button for the owned item is made unclickable and tinted with a colour filter, while
		// the unowned one keeps no filter and stays clickable.
		assertFalse(bought.isClickable());
		assertNotNull(bought.getBackground().getCurrent().getColorFilter());
		assertTrue(open.isClickable());
		assertNull(open.getBackground().getCurrent().getColorFilter());
	}

	@Test
	public void withoutBillingServiceButtonsShowErrors() {
		BillingActivity a = open();
		// With no service, the one-time button shows iab_error alone, while the subscription
		// button prefixes it with the error string and ": ".
		assertEquals(app.getString(R.string.iab_error), click(a, R.id.onetimefee2));
		assertEquals(app.getString(R.string.error) + ": " + app.getString(R.string.subscription_error),
				click(a, R.id.monthly_subscription));
	}

	@Test
	public void storeStandInAnswersUnpaid() throws Exception {
		store = new BillingServiceStandIn();
		// Owned, but with no valid signature for the app's key it must not count as paid.
		store.addOwned("inapp", "icepremium5");
		BillingActivity a = open();
		// The owned-items query finishes off the main thread; this polls up to 500 times, 10 ms
		// apart, draining the main looper each time, so about five seconds before giving up, and
		// takes isPremium2 as the sign the results were stored.
		for (int i = 0; i < 500 && !sp.contains("isPremium2"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (String flag : new String[] { "isPremium2", "isPremium5", "isPremium10", "isMonthly", "isYearly" }) {
			assertTrue(flag, sp.contains(flag));
			// The default of true means the check passes only if false was actually stored.
			assertFalse(flag, sp.getBoolean(flag, true));
		}
		// A purchase through the bound service fails, and the dialog text names the item that was
		// asked for.
		assertTrue(click(a, R.id.onetimefee10).startsWith(
				app.getString(R.string.error) + ": Error purchasing: IabResult: Unable to buy item icepremium10"));
	}
}
