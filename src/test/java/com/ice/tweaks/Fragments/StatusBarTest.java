/*
 * Robolectric tests for the StatusBar preference screen. open applies up to four device settings
 * (the ROM property, a maker and model, root, and hideUnavailable) before building the fragment,
 * and openAll turns them all on. Helpers tap rows and drain the main looper so posted work
 * finishes, and they call a row's change listener directly for list values. Results are read from
 * Settings.System or Settings.Global, toasts, dialogs, started activities, posted notifications
 * and RootTools history. The flag tests also fix which requirement a disabled row reports when
 * several are missing.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ice.tweaks.R;
import com.ice.tweaks.Screens;
import com.ice.tweaks.Utility.ColorPickerDialog;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusBarTest {

    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        RootTools.reset();
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    /** Sets the phone up (ICE ROM, HTC model, root, hideUnavailable) and opens the screen. */
    private StatusBar open(boolean ice, String model, boolean root, boolean hide) {
        // The property is overridden only when ice is true, and the maker and model are set only
        // when model is non-null. Otherwise both stay at the environment's defaults, which counts
        // as no ROM and another maker.
        if (ice) ShadowSystemProperties.override("ro.product.version", "ICE 2.1.3");
        if (model != null) {
            ShadowBuild.setManufacturer("HTC");
            ShadowBuild.setModel(model);
        }
        RootTools.setRoot(root, root);
        app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("hideUnavailable", hide).commit();
        return Screens.open(StatusBar.class);
    }

    private StatusBar openAll() {
        return open(true, "HTC 10", true, false);
    }

    /**
     * performClick toggles a switch and runs its click listener. Idling the main looper then runs
     * anything the click posted before the test reads results.
     */
    private static void click(StatusBar f, String key) {
        f.findPreference(key).performClick(f.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Skips the list dialog by calling the change listener with the entry value, and requires the
     * listener to accept the change.
     */
    private static void change(StatusBar f, String key, String value) {
        Preference p = f.findPreference(key);
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
    }

    private String text(int id) {
        return app.getString(id);
    }

    /** Whether a notification was posted since the last call; clears them. */
    private boolean notified() {
        // cancelAll makes each call report only notifications posted since the previous call, so
        // the tests call it once after each action they check.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean posted = !shadowOf(nm).getAllNotifications().isEmpty();
        nm.cancelAll();
        return posted;
    }

    private static void assertReason(StatusBar f, String key, int reason) {
        Preference p = f.findPreference(key);
        assertFalse(key, p.isEnabled());
        assertEquals(key, RuntimeEnvironment.getApplication().getString(reason), p.getSummary().toString());
    }

    /**
     * Collects every SeekBar under v depth-first, in child order. The colour test relies on that
     * order to pick the red bar at index 1 and the blue bar at index 3.
     */
    private static void bars(View v, List<SeekBar> out) {
        if (v instanceof SeekBar) out.add((SeekBar) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) bars(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void switchesAndListsWriteTheirSettings() throws Exception {
        StatusBar f = openAll();

        // plain switch: on stores 1 and toasts the title with the value
        click(f, "status_bar_brightness_control");
        assertEquals(1, Settings.System.getInt(cr, "status_bar_brightness_control"));
        assertEquals("Brightness control 1", ShadowToast.getTextOfLatestToast());
        // inverted "hide" switch: shown on while 0 is stored, off stores 1
        assertTrue(((SwitchPreference) f.findPreference("tweaks_hide_powersaver")).isChecked());
        click(f, "tweaks_hide_powersaver");
        assertEquals(1, Settings.System.getInt(cr, "tweaks_hide_powersaver"));
        // heads-up lives in Settings.Global and defaults to on
        click(f, "heads_up_notifications_enabled");
        assertEquals(0, Settings.Global.getInt(cr, "heads_up_notifications_enabled"));
        // tile colours: turning them off also posts the reboot notification
        click(f, "tweaks_tile_color_enabled");
        assertEquals(1, Settings.System.getInt(cr, "tweaks_tile_color_enabled"));
        assertFalse(notified());
        // The second tap turns the colours off, and only this direction posts the notification.
        click(f, "tweaks_tile_color_enabled");
        assertEquals(0, Settings.System.getInt(cr, "tweaks_tile_color_enabled"));
        assertTrue(notified());

        // lists store the chosen entry value as an integer
        change(f, "battery_bar_height", "3");
        assertEquals(3, Settings.System.getInt(cr, "battery_bar_height"));
        // battery_bar_height posts no notification but tweaks_tiles_rows does, and
        // tweaks_ampm_style toasts toast_warm_clock.
        assertFalse(notified());
        change(f, "tweaks_tiles_rows", "4");
        assertEquals(4, Settings.System.getInt(cr, "tweaks_tiles_rows"));
        assertTrue(notified());
        change(f, "tweaks_ampm_style", "2");
        assertEquals(2, Settings.System.getInt(cr, "tweaks_ampm_style"));
        assertEquals(text(R.string.toast_warm_clock), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourPickersStoreTheColourAndResetsClearIt() throws Exception {
        StatusBar f = openAll();
        // Seeded as opaque black so the picker starts with every colour channel at 0. Moving red
        // to 255 then gives 0xFFFF0000, and adding blue gives 0xFFFF00FF.
        Settings.System.putInt(cr, "tweaks_qs_color", 0xFF000000);

        click(f, "tweaks_qs_color_pref");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof ColorPickerDialog);
        List<SeekBar> seekBars = new ArrayList<SeekBar>();
        bars(dialog.getWindow().getDecorView(), seekBars);
        seekBars.get(1).setProgress(255); // red, while the picker moves
        // The colour is stored live while a bar moves, but no notification is posted until OK is
        // pressed.
        assertEquals(0xFFFF0000, Settings.System.getInt(cr, "tweaks_qs_color"));
        assertFalse(notified());
        seekBars.get(3).setProgress(255); // blue, then OK
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFF00FF, Settings.System.getInt(cr, "tweaks_qs_color"));
        assertTrue(notified());

        // The reset writes 0, posts the notification, and toasts the title followed by the new
        // value.
        click(f, "tweaks_qs_color_reset");
        assertEquals(0, Settings.System.getInt(cr, "tweaks_qs_color"));
        assertEquals("Reset quick settings colour 0", ShadowToast.getTextOfLatestToast());
        assertTrue(notified());

        // the traffic picker starts from white when nothing is stored
        click(f, "traffic_color_pref");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFFFFFF, Settings.System.getInt(cr, "tweaks_traffic_color"));
    }

    @Test
    public void rootJobsSendPropertyAndAccToTheRootShell() {
        // Seeded to 1 so the switch starts on and the tap writes 0 through setprop.
        ShadowSystemProperties.override("persist.adb.notify", "1");
        StatusBar f = openAll();

        click(f, "tweaks_adb_notification");
        assertTrue(RootTools.getHistory().contains("setprop persist.adb.notify 0"));
        assertEquals("persist.adb.notify = 0", ShadowToast.getTextOfLatestToast());
        assertTrue(notified());

        // nfc_show_icon is an integer item in the ACC file, and the tap rewrites its 0 to 1 there
        // through sed.
        click(f, "nfc_show_icon");
        assertTrue(RootTools.getHistory().toString(), RootTools.getHistory().contains(
                "sed -i 's|<item type=\"integer\" name=\"nfc_show_icon\">0</item>|"
                        + "<item type=\"integer\" name=\"nfc_show_icon\">1</item>|' "
                        + "/system/customize/ACC/default.xml"));
        assertEquals("NFC icon = 1", ShadowToast.getTextOfLatestToast());
        assertTrue(notified());
    }

    /** The M-only options, on a phone that runs M (the splash stores SDK_INT as androidVersion). */
    @Test
    public void marshmallowOptions() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only while the screen is built, and finally restores it even if open
        // throws. So only the rows chosen at build time follow M, and later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        StatusBar f;
        try {
            f = openAll();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // kept only up to M / removed exactly on M / from N on
        assertNotNull(f.findPreference("tweaks_small_tiles"));
        assertNull(f.findPreference("tweaks_tiles_columns"));
        assertNull(f.findPreference("status_bar_brightness_control"));

        // tweaks_small_tiles stores 1 and then asks for a SystemUI restart. Confirming the dialog
        // sends pkill com.android.systemui to the root shell.
        click(f, "tweaks_small_tiles");
        assertEquals(1, Settings.System.getInt(cr, "tweaks_small_tiles", -1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.sysui_restart), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RootTools.getHistory().contains("pkill com.android.systemui"));

        // led_during_charge flips a boolean ACC item from false to true.
        click(f, "led_during_charge");
        assertTrue(RootTools.getHistory().toString(), RootTools.getHistory().contains(
                "sed -i 's|<item type=\"boolean\" name=\"NMS_feature_flashlight_during_charging\">false</item>|"
                        + "<item type=\"boolean\" name=\"NMS_feature_flashlight_during_charging\">true</item>|' "
                        + "/system/customize/ACC/default.xml"));

        change(f, "tweaks_battery_percent", "2");
        assertEquals(2, Settings.System.getInt(cr, "tweaks_battery_percent", -1));
    }

    @Test
    public void flagsOffDisableWithReasonAndTunerOpens() {
        // No ROM, no maker, no root, and hide off: each row stays visible but disabled, with the
        // summary of the requirement it reports.
        StatusBar f = open(false, null, false, false);

        assertReason(f, "tweaks_traffic_view", R.string.not_ice);
        // The companion rows for colour and height are disabled, but their summaries are not
        // checked.
        assertFalse(f.findPreference("traffic_color_pref").isEnabled());
        assertReason(f, "battery_bar_style", R.string.not_ice);
        assertFalse(f.findPreference("battery_bar_height").isEnabled());
        assertReason(f, "tweaks_tiles_columns", R.string.not_ice);
        assertReason(f, "tweaks_clock_color", R.string.not_ice);
        assertReason(f, "nfc_show_icon", R.string.not_ice);
        assertReason(f, "tweaks_adb_notification", R.string.not_rooted);
        assertReason(f, "tweaks_hide_gps", R.string.not_device);
        // the ICE headers go, the hidden options stay
        assertNull(f.findPreference("qs_mods_cat"));
        assertNull(f.findPreference("clock_cat"));
        assertNull(f.findPreference("bat_cat"));
        assertNotNull(f.findPreference("hiddenoptions"));

        // The tuner row is usable with every flag off. Its tap starts TunerActivity in the
        // com.android.systemui package, checked through the activity's next started intent.
        click(f, "systemui_tuner");
        Intent started = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals("com.android.systemui/.tuner.TunerActivity",
                started.getComponent().flattenToShortString());
    }

    @Test
    public void flagsOffHideUnavailableRemoves() {
        // The same flags with hide on: unavailable rows are removed rather than disabled, while
        // rows with no requirement, such as tweaks_qs_vibrate, remain.
        StatusBar f = open(false, null, false, true);

        for (String key : new String[] { "tweaks_traffic_view", "traffic_color_pref",
                "battery_bar_style", "battery_bar_color_pref", "battery_bar_height",
                "nfc_show_icon", "tweaks_adb_notification", "tweaks_hide_gps",
                "tweaks_tiles_columns", "tweaks_clock_color", "status_bar_show_battery_percent" }) {
            assertNull(key, f.findPreference(key));
        }
        assertNotNull(f.findPreference("tweaks_qs_vibrate"));
    }

    @Test
    public void deviceChecksComeBeforeRootAndIce() {
        // an HTC that is not a 10, not rooted, not ICE
        StatusBar f = open(false, "HTC One M9", false, false);
        // nfc_show_icon passes the maker check and reports root. tweaks_hide_gps fails first on
        // the model, even though root and the ROM are also missing.
        assertReason(f, "nfc_show_icon", R.string.not_rooted);
        assertReason(f, "tweaks_hide_gps", R.string.not_device);
    }

    @Test
    public void flagsOnEnableEverything() {
        // The 10 model with root but no ROM: the maker-and-root rows are enabled, and
        // tweaks_hide_gps now reports the ROM as its missing requirement.
        StatusBar f = open(false, "HTC 10", true, false);
        assertReason(f, "tweaks_hide_gps", R.string.not_ice);
        assertTrue(f.findPreference("nfc_show_icon").isEnabled());
        assertTrue(f.findPreference("tweaks_adb_notification").isEnabled());

        // With every flag on, all checked rows are enabled, and both hiddenoptions and the tuner
        // row are removed.
        f = openAll();
        for (String key : new String[] { "tweaks_traffic_view", "battery_bar_height",
                "tweaks_hide_gps", "tweaks_tiles_columns", "tweaks_clock_color" }) {
            assertTrue(key, f.findPreference(key).isEnabled());
        }
        assertNotNull(f.findPreference("qs_mods_cat"));
        assertNull(f.findPreference("hiddenoptions"));
        assertNull(f.findPreference("systemui_tuner"));
    }
}
