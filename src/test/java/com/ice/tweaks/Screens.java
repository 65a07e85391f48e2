package com.ice.tweaks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.stericson.RootTools.RootTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

/**
 * Starts the app as the launcher does (splash, then the main window it opens) and opens its
 * screens from the drawer.
 */
public final class Screens {

	/**
	 * Must match the drawer's order. A screen whose simple name is missing here gets position -1.
	 */
	private static final String[] ORDER = { "StatusBar", "Network", "UI", "Buttons", "Power",
			"Kernel", "Advanced", "Information", "About" };

	/**
	 * Sets the phone the next start detects: its model ("" for another maker's phone), an ICE
	 * ROM, root granted, and the user's stored hideUnavailable.
	 */
	public static void phone(String model, boolean ice, boolean root, boolean hideUnavailable) {
		// ICE is detected from ro.product.version; "" means some other ROM.
		ShadowSystemProperties.override("ro.product.version", ice ? "ICE 2.1.3" : "");
		// An empty model stands for another maker's phone, so the manufacturer is set to "Other".
		ShadowBuild.setManufacturer(model.isEmpty() ? "Other" : "HTC");
		ShadowBuild.setModel(model);
		RootTools.setRoot(root, root);
		// commit() writes synchronously, so the value is stored before the next start reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("TweaksSettings",
				Context.MODE_PRIVATE).edit().putBoolean("hideUnavailable", hideUnavailable).commit();
	}

	/** Taps a row as the user does: a switch toggles, then the screen's listener runs. */
	public static void click(PreferenceFragment fragment, String key) {
		fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
	}

	/** The launcher's intent, resolved from the package manager. */
	public static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ice.tweaks");
	}

	/** Runs the splash from the launcher intent and the main window it opens. */
	public static TweaksMain start() {
		TweaksSplash splash = Robolectric.buildActivity(TweaksSplash.class, launchIntent())
				.setup().get();
		// The splash only records the start of the main window. The main window is then built from
		// that recorded intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		TweaksMain main = Robolectric.buildActivity(TweaksMain.class, next).setup().get();
		// idle() lets fragment transactions posted during start commit.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Starts the app and picks the screen from the drawer; returns the fragment it shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T open(Class<T> screen) {
		TweaksMain main = start();
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		int position = Arrays.asList(ORDER).indexOf(screen.getSimpleName());
		// Position comes from ORDER, so ORDER must follow the drawer list.
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getFragmentManager().findFragmentById(R.id.container);
	}
}
