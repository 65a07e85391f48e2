/*
 * Checks the Information screen. The Android version, security patch, model and kernel rows get
 * plain summaries. The ROM, app, root and busybox rows get coloured ones: red and selectable when
 * something is missing or newer online, green and not selectable otherwise. Values come from
 * system property overrides, from RootTools' root and busybox state, and from online versions
 * stored in TweaksSettings. open() builds a new fragment, so each change has to come before it.
 * Taps on selectable rows are checked through the intent the activity starts.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import com.ice.tweaks.R;
import com.ice.tweaks.Screens;
import com.ice.tweaks.TweaksSplash;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Information fragment;

    @Before
    public void setUp() {
        RootTools.reset();
    }

    private void open() {
        fragment = Screens.open(Information.class);
    }

    private Preference find(String key) {
        return fragment.findPreference(key);
    }

    private void assertShown(String key, String text, int colour) {
        // The cast fails if the summary is a plain String; only the first colour span is checked.
        Spanned summary = (Spanned) find(key).getSummary();
        assertEquals(key, text, summary.toString());
        ForegroundColorSpan[] spans = summary.getSpans(0, summary.length(), ForegroundColorSpan.class);
        assertEquals(key, colour, spans[0].getForegroundColor());
    }

    /** Taps the row and returns the activity it started. */
    private Intent tap(String key) {
        Screens.click(fragment, key);
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void showsTheDeviceAndOpensThePages() {
        ShadowSystemProperties.override("ro.build.version.release", "15");
        ShadowSystemProperties.override("ro.build.version.security_patch", "2025-01-05");
        ShadowSystemProperties.override("ro.product.model", "HTC 10");
        ShadowSystemProperties.override("ro.product.version", "ICE 2.1.3");
        ShadowBuild.setModel("HTC 10");
        // ROM 214 counts as newer than the installed ICE 2.1.3, while 213 does not (see
        // romAndAppVersionComparison); the text keeps its leading space because it is appended
        // directly after ICE, giving "Latest: ICE 2.1.4".
        app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
                .putInt("onlineRomVersion", 214).putString("onlineRomVersionText", " 2.1.4")
                .putInt("onlineAppVersion", 400).putString("onlineAppVersionText", "4.0").commit();
        open();
        assertEquals("15", find("android_Version").getSummary());
        assertEquals("2025-01-05", find("android_Security").getSummary());
        assertEquals("HTC 10", find("device_model").getSummary());
        // The kernel summary starts with the JVM's os.version followed by a blank line.
        assertTrue(find("kernel_version").getSummary().toString().startsWith(System.getProperty("os.version") + "\n\n"));
        // Newer ROM and app online: red, with the download line, and the rows take taps.
        assertShown("rom_Version", "Installed: ICE 2.1.3\nLatest: ICE 2.1.4\nTap to download", Color.RED);
        assertShown("app_Version", "Installed: 1.0\nLatest: 4.0\nTap to download", Color.RED);
        assertTrue(find("rom_Version").isSelectable());
        assertTrue(find("app_Version").isSelectable());
        // After RootTools.reset() no root and no busybox are reported, so both rows are red and
        // point to a download.
        assertShown("root_Version", "Not rooted. Root options are limited.\nTap to download", Color.RED);
        assertShown("rom_busybox", "Busybox not installed. Tap to download", Color.RED);

        // Each selectable row opens its page with ACTION_VIEW; the ROM page here is the one for
        // this model.
        String[][] pages = { { "rom_Version", "http://rom-site.example/htc-10/" },
                { "app_Version", "https://play.google.com/store/apps/details?id=com.ice.tweaks" },
                { "root_Version", "https://play.google.com/store/apps/details?id=eu.chainfire.supersu" },
                { "rom_busybox", "https://play.google.com/store/apps/details?id=stericson.busybox" } };
        for (String[] page : pages) {
            Intent intent = tap(page[0]);
            assertEquals(page[0], Intent.ACTION_VIEW, intent.getAction());
            assertEquals(page[0], page[1], intent.getDataString());
        }
    }

    @Test
    public void romAndAppVersionComparison() {
        // Not ICE and no product version: the build description, red.
        ShadowSystemProperties.override("ro.build.description", "user 15 release-keys");
        open();
        assertShown("rom_Version", "user 15 release-keys\n\nThis is not the ICE ROM", Color.RED);
        // Nothing newer online: green, and the rows take no taps.
        assertShown("app_Version", "Installed: 1.0\nLatest: null", Color.GREEN);
        assertFalse(find("app_Version").isSelectable());

        ShadowSystemProperties.override("ro.product.version", "Other 1.0");
        open();
        assertShown("rom_Version", "Other 1.0\n\nThis is not the ICE ROM", Color.RED);

        ShadowSystemProperties.override("ro.product.version", "ICE 2.1.3");
        app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
                .putInt("onlineRomVersion", 213).commit();
        open();
        // 213 is not newer than the installed version, so the row is green; no ROM text is stored,
        // so "ICE" is joined with null.
        assertShown("rom_Version", "Installed: ICE 2.1.3\nLatest: ICEnull", Color.GREEN);
        assertFalse(find("rom_Version").isSelectable());

        // Flagged ICE at the start, then no product version: the build description, green.
        ShadowSystemProperties.override("ro.product.version", "");
        // The activity keeps the ICE flag it got when it was started with "ICE 2.1.3"; drawer item
        // 7 rebuilds Information in R.id.container inside that same activity, and idling the
        // looper runs the fragment transaction.
        Activity main = fragment.getActivity();
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(7);
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (Information) main.getFragmentManager().findFragmentById(R.id.container);
        assertShown("rom_Version", "user 15 release-keys", Color.GREEN);
    }

    @Test
    public void rootRowRequestsRootOrOpensTheManager() {
        // With root granted and busybox present, both rows are green and take no taps.
        RootTools.setRoot(true, true);
        RootTools.setBusyboxAvailable(true);
        open();
        assertShown("root_Version", "Rooted", Color.GREEN);
        assertFalse(find("root_Version").isSelectable());
        assertFalse(find("rom_busybox").isSelectable());

        // Root present but denied: a tap asks again, stores the answer and restarts the app.
        RootTools.setRoot(true, false);
        open();
        assertShown("root_Version", "Root access denied. Tap to request root access", Color.RED);
        RootTools.setRoot(true, true);
        // Because root is granted when the tap asks again, isDeviceRooted is stored as true and
        // the app is restarted through the launch component with CLEAR_TOP.
        Intent restart = tap("root_Version");
        assertTrue(app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).getBoolean("isDeviceRooted", false));
        assertEquals(Screens.launchIntent().getComponent(), restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // With the launcher icon hidden the restart opens the splash itself.
        app.getPackageManager().setComponentEnabledSetting(Screens.launchIntent().getComponent(),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        RootTools.setRoot(true, false);
        open();
        RootTools.setRoot(true, true);
        assertEquals(TweaksSplash.class.getName(), tap("root_Version").getComponent().getClassName());
        // Re-enables the launcher component so the rest of the test runs with it back in place.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, "com.ice.tweaks.Launcher"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // With a root manager installed, a tap opens it.
        ShadowSystemProperties.override("magisk.version", "16.0");
        open();
        assertShown("root_Version", "Root manager v16.0 mounted\n   Tap to open the root manager", Color.GREEN);
        Intent manager = tap("root_Version");
        assertEquals(Intent.ACTION_MAIN, manager.getAction());
        assertEquals("com.topjohnwu.magisk/.MainActivity", manager.getComponent().flattenToShortString());
    }
}
