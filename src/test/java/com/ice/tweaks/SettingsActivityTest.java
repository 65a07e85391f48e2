/*
 * Opens the settings screen as a user does, starting from the launcher through Screens.start and
 * picking menu item 1 of the main window, and checks how its switches behave with and without a
 * paid flag. Results are read back from the TweaksSettings preferences, the RootTools history, the
 * package manager and the next started activity.
 */
package com.ice.tweaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.SwitchPreference;

import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Switches a free install may not turn on: each shows a dialog and stays off.
	 */
	private static final String[] LOCKED = { "hide_unavailable", "switch_theme", "switch_layout",
			"romupdate", "appupdate" };
	private SharedPreferences sp;

	@Before
	public void setUp() {
		RootTools.reset();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("TweaksSettings",
				Context.MODE_PRIVATE);
	}

	/** Starts the app from the launcher and opens Settings from the main window's menu. */
	private SettingsActivity openSettings() {
		TweaksMain main = Screens.start();
		// Menu item 1 only records the start intent; the settings activity is built from it by
		// hand.
		shadowOf(main).clickMenuItem(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private SwitchPreference toggle(SettingsActivity activity, String key) {
		SwitchPreference pref = (SwitchPreference) activity.findPreference(key);
		// Tapping toggles the switch and runs the screen's listener, which may turn it back off.
		pref.performClick(activity.getPreferenceScreen());
		return pref;
	}

	@Test
	public void freeVersionLocksEachPaidSwitch() {
		// The ice property is set and no paid flag is stored, so this is the free version with the
		// ROM update rows present.
		ShadowSystemProperties.override("ro.product.version", "ICE 2.1.3");
		SettingsActivity activity = openSettings();
		for (String key : LOCKED) {
			// Clearing dialogs first makes the latest dialog belong to this key.
			ShadowDialog.reset();
			assertFalse(key, toggle(activity, key).isChecked());
			assertNotNull(key, ShadowDialog.getLatestDialog());
		}
		// The refused switches leave nothing stored: hiding stays false and the layout stays 0.
		assertFalse(sp.getBoolean("hideUnavailable", false));
		assertEquals(0, sp.getInt("tweaks_viewpager", 0));
	}

	@Test
	public void paidUserStoresEachSwitchAndInstallsAsSystemApp() {
		ShadowSystemProperties.override("ro.product.version", "");
		RootTools.setRoot(true, true);
		// The isMonthly flag makes this run count as paid, so every switch keeps its new state.
		sp.edit().putBoolean("isMonthly", true).apply();
		SettingsActivity activity = openSettings();
		// Off ICE the ROM update switches and their category are gone.
		assertNull(activity.findPreference("romupdatescat"));
		assertNull(activity.findPreference("romupdate"));
		for (String key : new String[] { "hide_unavailable", "switch_theme", "switch_layout",
				"appupdate", "appupdate_start" }) {
			assertTrue(key, toggle(activity, key).isChecked());
		}
		assertTrue(sp.getBoolean("hideUnavailable", false));
		// The theme switch stores the light style id under THEMEID, and the layout switch stores 1
		// under tweaks_viewpager.
		assertEquals(R.style.ThemeLight, sp.getInt("THEMEID", 0));
		assertEquals(1, sp.getInt("tweaks_viewpager", 0));
		assertTrue(sp.getBoolean("appupdate", false) && sp.getBoolean("appupdate_start", false));

		// As root, sysapp copies the app's own package file into /system/priv-app and raises one
		// notification.
		activity.findPreference("sysapp").performClick(activity.getPreferenceScreen());
		String history = String.join("\n", RootTools.getHistory());
		assertTrue(history, history.contains(" cp " + activity.getPackageResourcePath()
				+ " /system/priv-app/ICETweaks/ICETweaks.apk"));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void launcherIconEnglishAndFreeSystemAppInstall() {
		ShadowSystemProperties.override("ro.product.version", "");
		RootTools.setRoot(true, true);
		SettingsActivity activity = openSettings();
		// The free version is asked to pay and nothing is copied as root.
		ShadowDialog.reset();
		activity.findPreference("sysapp").performClick(activity.getPreferenceScreen());
		assertNotNull(ShadowDialog.getLatestDialog());
		// No command in the history may mention priv-app.
		assertFalse(String.join("\n", RootTools.getHistory()).contains("priv-app"));

		ComponentName launcher = new ComponentName("com.ice.tweaks", "com.ice.tweaks.Launcher");
		PackageManager pm = activity.getPackageManager();
		// Two taps disable the Launcher component and then enable it again.
		toggle(activity, "hide_launcher_icon");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		toggle(activity, "hide_launcher_icon");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));

		// Forcing English stores forceEnglish and restarts through the launcher intent.
		toggle(activity, "force_english");
		assertTrue(sp.getBoolean("forceEnglish", false));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(Screens.launchIntent().getComponent(), restart.getComponent());
		// With the icon hidden there is no launch intent: the restart opens the splash itself.
		toggle(activity, "hide_launcher_icon");
		toggle(activity, "force_english");
		restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweaksSplash.class.getName(), restart.getComponent().getClassName());
	}
}
