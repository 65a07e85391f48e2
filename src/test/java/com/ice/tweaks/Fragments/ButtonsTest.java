/*
 * Checks the Buttons screen of key, navigation bar and light options. For a given model, ICE flag,
 * root state, qemu.hw.mainkeys value and hideUnavailable setting, it checks which rows are
 * enabled, disabled with a reason, or hidden. It also checks what each tap writes to
 * Settings.System, to system properties or to files, through the commands RootTools records.
 * open() sets all of these before the fragment is built, while overrides made later only affect
 * what the fragment reads afterwards, such as on a click. tearDown restores SDK_INT, because one
 * test lowers it to 23.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.SeekBar;

import com.ice.tweaks.R;
import com.ice.tweaks.Screens;
import com.stericson.RootTools.RootTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

    private static final int SDK = Build.VERSION.SDK_INT;
    /**
     * Starts with a space so that "cat" + KL and the echo redirects form complete commands.
     */
    private static final String KL = " /system/usr/keylayout/cypress-cap-sensor.kl";
    /**
     * Each write to the key layout is wrapped in this remount and the read-only one below.
     */
    private static final String RW = "mount -o remount,rw /system";
    private static final String RO = "mount -o remount,ro /system";
    private final Context app = RuntimeEnvironment.getApplication();
    private Buttons fragment;

    @Before
    public void setUp() {
        RootTools.reset();
    }

    @After
    public void tearDown() {
        // Static field set by reflection, put back so a later test does not run with the lowered
        // API level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
    }

    /** model "" is a phone of another maker; mainkeys is qemu.hw.mainkeys ("0": navbar shown). */
    private void open(String model, boolean ice, boolean root, String mainkeys, boolean hide) {
        Screens.phone(model, ice, root, hide);
        ShadowSystemProperties.override("qemu.hw.mainkeys", mainkeys);
        fragment = Screens.open(Buttons.class);
    }

    private Preference find(String key) {
        return fragment.findPreference(key);
    }

    /** Taps the row: the switch toggles, then the fragment's click listener runs. */
    private void click(String key) {
        Screens.click(fragment, key);
    }

    /** Presses a dialog button; the dialog runs its listener from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int system(String key) {
        // Returns -1 for an unset key, so an option that never wrote its setting shows up as -1.
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    private void assertReasons(String[][] reasons) {
        for (String[] r : reasons) {
            // Each pair is a key and its expected summary; a hidden row makes find return null and
            // this line throw instead of failing cleanly.
            assertFalse(r[0], find(r[0]).isEnabled());
            assertEquals(r[0], r[1], find(r[0]).getSummary().toString());
        }
    }

    @Test
    public void switchesKeysNavbarAndListsReachTheirResults() {
        // Stored size the navbar size dialog's seek bar starts from later in this test.
        ShadowSystemProperties.override("tweaks.navbar.size", "55");
        open("HTC 10", true, true, "", false);
        assertNull(find("hiddenoptions"));
        assertFalse(((SwitchPreference) find("tweaks_has_navbar")).isChecked());
        // From here on the navbar reads as off ("1"), which makes the hwkeys tap further down ask
        // first.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        // The key layout reads back empty through the root shell: keys shown on, not swapped.
        assertTrue(((SwitchPreference) find("tweaks_has_hwkeys")).isChecked());
        assertTrue(((SwitchPreference) find("tweaks_swap_hwkeys")).isChecked());

        // Double tap to sleep starts on (unset reads as 1), so its tap writes 0.
        for (String key : new String[] { "tweaks_keyboard_volume_control", "tweaks_double_tap_sleep",
                "tweaks_show_menu_persist", "tweaks_backkey_kill" }) {
            click(key);
            assertEquals(key, key.equals("tweaks_double_tap_sleep") ? 0 : 1, system(key));
            // The toast is the row title followed by the value just written, for example "… 0" for
            // double tap to sleep.
            assertEquals(find(key).getTitle() + " " + system(key), ShadowToast.getTextOfLatestToast());
        }
        // Lights are stored inverted: switching them off writes 1.
        click("tweaks_disable_button_lights");
        assertEquals(1, system("tweaks_disable_button_lights"));

        for (String key : new String[] { "tweaks_recents_short", "tweaks_recents_long", "tweaks_volkey_media" }) {
            ListPreference list = (ListPreference) find(key);
            // Calls the change listener directly with "1" instead of going through the list
            // dialog; returning true lets the value be saved, and the setting becomes the int 1.
            assertTrue(key, list.getOnPreferenceChangeListener().onPreferenceChange(list, "1"));
            assertEquals(key, 1, system(key));
        }

        // Turning the navbar on runs setprop qemu.hw.mainkeys 0 and posts exactly one
        // notification.
        click("tweaks_has_navbar");
        assertEquals("qemu.hw.mainkeys = 0", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // The seek bar starts at the stored 55; add1 raises it to 56, and apply runs setprop
        // tweaks.navbar.size 56, toasts "56%" and closes the dialog.
        click("tweaks_navbar_size");
        Dialog size = ShadowDialog.getLatestDialog();
        assertEquals(55, ((SeekBar) size.findViewById(R.id.seekbar1)).getProgress());
        size.findViewById(R.id.add1).performClick();
        size.findViewById(R.id.apply).performClick();
        assertEquals("Nav Bar Size = 56%", ShadowToast.getTextOfLatestToast());
        assertFalse(size.isShowing());

        // The swap switch started checked, so this tap turns it off and writes the plain key lines
        // back, the first on pair in the history below.
        click("tweaks_swap_hwkeys");
        assertEquals("Capacitive Keys Stock", ShadowToast.getTextOfLatestToast());

        // With the navbar off ("1") turning the keys off asks first; no puts the stock keys back.
        click("tweaks_has_hwkeys");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tweaks_has_hwkeys_message), shadowOf(ask).getMessage().toString());
        // Confirming writes the commented key lines (the off pair) and shows a toast with the text
        // spelled as the code has it.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("qemu.hw.mainkeys = Capactitive Keys Disabled", ShadowToast.getTextOfLatestToast());
        click("tweaks_has_hwkeys");
        // The neutral answer writes the plain key lines back and leaves the switch checked.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(((SwitchPreference) find("tweaks_has_hwkeys")).isChecked());
        // With the navbar on the keys go off straight away.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        // With mainkeys "0" no dialog appears; the keys go off at once and the off pair is
        // written.
        click("tweaks_has_hwkeys");
        assertEquals("Capactitive Keys Disabled", ShadowToast.getTextOfLatestToast());

        // One sed between remounts flips the flashlight item in default.xml from false to true,
        // and the toast shows the title with "= true".
        click("quicklaunch_flashlight");
        assertEquals(find("quicklaunch_flashlight").getTitle() + " = true", ShadowToast.getTextOfLatestToast());

        String item = "<item type=\"boolean\" name=\"quicklaunch_flashlight\">";
        String on = "echo 'key 158 BACK VIRTUAL' >" + KL, on2 = "echo 'key 580 APP_SWITCH VIRTUAL' >>" + KL;
        String off = "echo '#key 158 BACK VIRTUAL' >" + KL, off2 = "echo '#key 580 APP_SWITCH VIRTUAL' >>" + KL;
        // The first three reads of the key layout happen while the screen is built; each key tap
        // after that reads it once, then rewrites it between remounts: the plain pair for the swap
        // tap and the neutral answer, and the commented pair each time the keys go off.
        assertEquals(Arrays.asList("cat" + KL, "cat" + KL, "cat" + KL,
                "setprop qemu.hw.mainkeys 0",
                "setprop tweaks.navbar.size 56",
                "cat" + KL, RW, on, on2, RO,
                "cat" + KL, RW, off, off2, RO,
                "cat" + KL, RW, on, on2, RO,
                "cat" + KL, RW, off, off2, RO,
                RW, "sed -i 's|" + item + "false</item>|" + item + "true</item>|' /system/customize/ACC/default.xml", RO),
                RootTools.getHistory());
    }

    @Test
    public void navbarSizeStartsAt70FullSizeIsStoredAs0AndZeroAs40() {
        // The size property is not set here, so the dialog has no stored value to start from.
        open("HTC 10", true, true, "0", false);
        click("tweaks_navbar_size");
        Dialog size = ShadowDialog.getLatestDialog();
        ((SeekBar) size.findViewById(R.id.seekbar1)).setProgress(100);
        size.findViewById(R.id.apply).performClick();
        // Dragged fully left, the size is raised to the 40% minimum.
        click("tweaks_navbar_size");
        size = ShadowDialog.getLatestDialog();
        ((SeekBar) size.findViewById(R.id.seekbar1)).setProgress(0);
        size.findViewById(R.id.apply).performClick();
        // Each opening of the dialog with no stored size writes 70 first; progress 100 is then
        // stored as 0, and progress 0 is raised to the 40 minimum.
        assertEquals(Arrays.asList("cat" + KL, "cat" + KL, "setprop tweaks.navbar.size 70",
                "setprop tweaks.navbar.size 0", "setprop tweaks.navbar.size 70", "setprop tweaks.navbar.size 40"),
                RootTools.getHistory());
    }

    @Test
    public void withoutIceHtcOrRootOptionsShowTheReasonOrAreHidden() {
        // Phone of another maker with no ICE flag and no root: rows that need root name it,
        // ICE-only rows say so, and device-specific rows say they are unavailable.
        String[][] reasons = { { "tweaks_has_navbar", "Needs root access" },
                { "tweaks_show_menu_persist", "Only available on the ICE ROM" },
                { "tweaks_navbar_size", "Only available on the ICE ROM" },
                { "tweaks_disable_button_lights", "Only available on the ICE ROM" },
                { "tweaks_swap_hwkeys", "Not available on this device" },
                { "tweaks_has_hwkeys", "Not available on this device" },
                { "tweaks_volkey_media", "Only available on the ICE ROM" },
                { "tweaks_backkey_kill", "Only available on the ICE ROM" },
                { "tweaks_navbar_color", "Only available on the ICE ROM" },
                { "tweaks_double_tap_sleep", "Only available on the ICE ROM" },
                { "tweaks_keyboard_volume_control", "Only available on the ICE ROM" },
                { "quicklaunch_flashlight", "Not available on this device" } };
        open("", false, false, "", false);
        assertReasons(reasons);
        assertNotNull(find("hiddenoptions"));
        // Above Android 6 the recents key is set by the short and long press lists.
        assertNull(find("APP_SWITCH_KEY_BEHAVIOR"));
        assertTrue(find("tweaks_recents_short").isEnabled());

        // With hideUnavailable set, every row listed in reasons disappears, while the long-press
        // recents list stays.
        open("", false, false, "", true);
        for (String[] r : reasons) {
            assertNull(r[0], find(r[0]));
        }
        assertNotNull(find("tweaks_recents_long"));
    }

    @Test
    public void onIceTheDeviceNavbarAndRootDecide() {
        // HTC 10 with the navbar off: its menu key and size are held back.
        open("HTC 10", true, true, "1", false);
        assertReasons(new String[][] { { "tweaks_show_menu_persist", "This option is disabled" },
                { "tweaks_navbar_size", "This option is disabled" },
                { "tweaks_navbar_color", "Not available on this device" } });
        // With root on this model and the navbar off, these rows are enabled.
        for (String key : new String[] { "tweaks_has_navbar", "tweaks_disable_button_lights",
                "tweaks_swap_hwkeys", "tweaks_has_hwkeys", "quicklaunch_flashlight", "tweaks_volkey_media" }) {
            assertTrue(key, find(key).isEnabled());
        }
        // HTC 10 with the navbar on: the key swap is held back.
        open("HTC 10", true, true, "0", true);
        assertTrue(((SwitchPreference) find("tweaks_has_navbar")).isChecked());
        // Removed rather than disabled, because hide is true in this open().
        assertNull(find("tweaks_swap_hwkeys"));
        assertTrue(find("tweaks_navbar_size").isEnabled());
        // Without root.
        open("HTC 10", true, false, "1", false);
        assertReasons(new String[][] { { "tweaks_has_navbar", "Needs root access" },
                { "tweaks_swap_hwkeys", "Needs root access" },
                { "tweaks_has_hwkeys", "Needs root access" },
                { "quicklaunch_flashlight", "Needs root access" } });
        // Another model with the navbar on and no root: the navbar switch and the lights are
        // unavailable on the device, and the size needs root.
        open("HTC One_M8", true, false, "0", false);
        assertReasons(new String[][] { { "tweaks_has_navbar", "Not available on this device" },
                { "tweaks_navbar_size", "Needs root access" },
                { "tweaks_disable_button_lights", "Not available on this device" } });
        // The colour row is enabled here; its tap writes 1 and posts a notification whose title is
        // notification_systemui_title.
        click("tweaks_navbar_color");
        assertEquals(1, system("tweaks_navbar_color"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notification_systemui_title),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void onAndroid6TheRecentsKeyListNeedsHtcAndASystemApp() {
        // At API 23 the fragment shows the single APP_SWITCH_KEY_BEHAVIOR list instead of the
        // short and long press lists.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        // The stored 1 is what the list shows, even while it is disabled.
        Settings.System.putInt(app.getContentResolver(), "APP_SWITCH_KEY_BEHAVIOR", 1);
        open("", true, true, "0", false);
        assertNull(find("tweaks_recents_short"));
        assertReasons(new String[][] { { "APP_SWITCH_KEY_BEHAVIOR", "Only available on HTC devices" } });
        assertEquals("1", ((ListPreference) find("APP_SWITCH_KEY_BEHAVIOR")).getValue());
        open("HTC 10", true, true, "0", false);
        assertReasons(new String[][] { { "APP_SWITCH_KEY_BEHAVIOR", "Needs the app installed as a system app" } });

        // Setting FLAG_SYSTEM on the application's info makes the next fragment treat the app as a
        // system app, which enables the list.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        open("HTC 10", true, true, "0", false);
        ListPreference recents = (ListPreference) find("APP_SWITCH_KEY_BEHAVIOR");
        assertTrue(recents.isEnabled());
        assertTrue(recents.getOnPreferenceChangeListener().onPreferenceChange(recents, "0"));
        assertEquals(0, system("APP_SWITCH_KEY_BEHAVIOR"));
    }
}
