/*
 * Starts the app through Screens.start and checks the flags the start writes into TweaksSettings,
 * the drawer's screen order, the menu path to settings and back, and how stored layout, theme and
 * language shape the main window. Each test sets system properties, build fields, root and stored
 * preferences before starting, since the start reads them.
 */
package com.ice.tweaks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ListView;

import com.ice.tweaks.Fragments.*;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TweaksMainTest {

	private SharedPreferences sp;

	@Before
	public void setUp() {
		RootTools.reset();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("TweaksSettings",
				Context.MODE_PRIVATE);
	}

	@Test
	public void launcherStartWritesFlagsAndOpensEachScreen() {
		// The launcher intent names the Launcher component, the one the settings test disables to
		// hide the icon.
		assertEquals("com.ice.tweaks.Launcher", Screens.launchIntent().getComponent().getClassName());
		ShadowSystemProperties.override("ro.product.version", "ICE 2.1.3");
		ShadowBuild.setManufacturer("HTC");
		ShadowBuild.setModel("HTC 10");
		TweaksMain main = Screens.start();
		assertTrue(sp.getBoolean("isICE", false));
		assertTrue(sp.getBoolean("isHTCDevice", false));
		assertTrue(sp.getBoolean("isHTC10", false));
		// Each read uses the opposite of the expected value as default, so a flag the start never
		// wrote fails the check.
		assertFalse(sp.getBoolean("isDeviceRooted", true));
		// No paid flag is stored, so this start counts as free.
		assertTrue(sp.getBoolean("isFreeVersion", false));
		// The splash finishes once it has opened the main window.
		assertTrue(TweaksSplash.tweaksSplash.isFinishing());

		// Drawer positions 0 to 8 must map to these classes in this order, the same order
		// Screens.ORDER uses.
		Class<?>[] screens = { StatusBar.class, Network.class, UI.class, Buttons.class,
				Power.class, Kernel.class, Advanced.class, Information.class, About.class };
		ListView list = (ListView) main.findViewById(R.id.drawer_list);
		for (int i = 0; i < screens.length; i++) {
			shadowOf(list).performItemClick(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.container).getClass());
		}
	}

	@Test
	public void licenceAndRomFlagsFollowTheDevice() {
		ShadowSystemProperties.override("ro.product.version", "");
		RootTools.setRoot(true, true);
		// A stored isPremium5 flag makes the start record a paid version.
		sp.edit().putBoolean("isPremium5", true).apply();
		Screens.start();
		assertFalse(sp.getBoolean("isICE", true));
		assertTrue(sp.getBoolean("isDeviceRooted", false));
		assertFalse(sp.getBoolean("isFreeVersion", true));
	}

	@Test
	public void menuOpensSettingsAndBackReturns() {
		TweaksMain main = Screens.start();
		shadowOf(main).clickMenuItem(1);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings)
				.setup().get();
		activity.onBackPressed();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweaksMain.class.getName(), back.getComponent().getClassName());
		// Back from settings starts the main window again with FromSettings set to 1.
		assertEquals(1, back.getIntExtra("FromSettings", 0));
	}

	@Test
	public void storedLayoutThemeAndLanguageApply() {
		// The device language is French, so the English locale below can only come from
		// forceEnglish.
		RuntimeEnvironment.setQualifiers("fr");
		sp.edit().putInt("tweaks_viewpager", 1).putInt("THEMEID", R.style.ThemeLight)
				.putBoolean("forceEnglish", true).apply();
		TweaksMain main = Screens.start();
		// Layout 1 gives the pager layout, while the container still shows the UI screen.
		assertNotNull(main.findViewById(R.id.pager));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof UI);
		TypedValue primary = new TypedValue();
		main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		// The stored light theme makes colorPrimary resolve to the light primary color.
		assertEquals(main.getResources().getColor(R.color.colorPrimaryLight), primary.data);
		assertEquals(Locale.ENGLISH.getLanguage(),
				main.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}
}
