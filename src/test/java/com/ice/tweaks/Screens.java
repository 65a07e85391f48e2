package com.ice.tweaks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Starts the app as the launcher does (splash, then the main window it opens) and opens its
 * screens from the drawer.
 */
public final class Screens {

	private static final String[] ORDER = { "StatusBar", "Network", "UI", "Buttons", "Power",
			"Kernel", "Advanced", "Information", "About" };

	/** The launcher's intent, resolved from the package manager. */
	public static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ice.tweaks");
	}

	/** Runs the splash from the launcher intent and the main window it opens. */
	public static TweaksMain start() {
		TweaksSplash splash = Robolectric.buildActivity(TweaksSplash.class, launchIntent())
				.setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		TweaksMain main = Robolectric.buildActivity(TweaksMain.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Starts the app and picks the screen from the drawer; returns the fragment it shows. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T open(Class<T> screen) {
		TweaksMain main = start();
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		int position = Arrays.asList(ORDER).indexOf(screen.getSimpleName());
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getFragmentManager().findFragmentById(R.id.container);
	}
}
