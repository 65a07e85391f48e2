/*
 * Robolectric tests for the Power preference screen. open passes the model, ROM, root and hide
 * flags to Screens.phone and then builds the fragment. click taps a row, and slide steps a
 * seek-bar dialog up once, applies it, and returns the starting position so tests can check the
 * value the dialog loaded from the device. Root work is checked as the exact ordered list of
 * commands in RootTools history, and acc builds the sed command that rewrites one integer item of
 * the ACC default.xml.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.SeekBar;

import com.ice.tweaks.R;
import com.ice.tweaks.Screens;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PowerTest {

    /**
     * These remount commands bracket every write to /system in the expected histories, and appear
     * nested when one action writes several items.
     */
    private static final String RW = "mount -o remount,rw /system";
    private static final String RO = "mount -o remount,ro /system";
    private final Context app = RuntimeEnvironment.getApplication();
    private Power fragment;

    @Before
    public void setUp() {
        RootTools.reset();
    }

    /** model "" is a phone of another maker. */
    private void open(String model, boolean ice, boolean root, boolean hide) {
        Screens.phone(model, ice, root, hide);
        fragment = Screens.open(Power.class);
    }

    private Preference find(String key) {
        return fragment.findPreference(key);
    }

    /** Taps the row: a switch toggles, then the fragment's click listener runs. */
    private void click(String key) {
        Screens.click(fragment, key);
    }

    /** Opens the slider of key, steps it once up and applies; returns its starting progress. */
    private int slide(String key) {
        click(key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int start = ((SeekBar) dialog.findViewById(R.id.seekbar1)).getProgress();
        dialog.findViewById(R.id.add1).performClick();
        dialog.findViewById(R.id.apply).performClick();
        assertFalse(key, dialog.isShowing());
        return start;
    }

    /**
     * Example: acc("vibration_duration", 0, 1) yields a sed that replaces the item holding 0 with
     * the same item holding 1 in /system/customize/ACC/default.xml.
     */
    private static String acc(String key, int from, int to) {
        String item = "<item type=\"integer\" name=\"" + key + "\">";
        return "sed -i 's|" + item + from + "</item>|" + item + to
                + "</item>|' /system/customize/ACC/default.xml";
    }

    @Test
    public void powerManagerAndHapticDurationsGoThroughTheRootShell() {
        open("HTC 10", true, true, false);
        // With the 10 model, the ROM and root all present, nothing is unavailable, so the
        // hidden-options row is removed.
        assertNull(find("hiddenoptions"));
        // No /system/bin/pnpmgr.bak here, so the tap renames the live binary away.
        assertFalse(((SwitchPreference) find("toggle_pnpmgr")).isChecked());
        click("toggle_pnpmgr");
        assertEquals("HTC Power Manager Disabled", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.notification_reboot_title),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

        // The device has no ACC values: both sliders start at 0; above Android 6 the vk_ key follows.
        assertEquals(0, slide("tweaks_vibration"));
        assertEquals("Haptic Feedback Duration = 1ms", ShadowToast.getTextOfLatestToast());
        assertEquals(0, slide("tweaks_vibration2"));
        assertEquals("Haptic Feedback Duration 2 = 1ms", ShadowToast.getTextOfLatestToast());
        // Each slider write is nested. An outer rw/ro pair wraps two inner remount, sed, remount
        // groups: first the plain key, then its vk_ twin, each moving 0 to 1. The pnpmgr rename
        // comes first, in its own pair.
        assertEquals(Arrays.asList(RW, "mv /system/bin/pnpmgr /system/bin/pnpmgr.bak", RO,
                RW, RW, acc("vibration_duration", 0, 1), RO, RW, acc("vk_vibration_duration", 0, 1), RO, RO,
                RW, RW, acc("vibration_duration_2", 0, 1), RO, RW, acc("vk_vibration_duration_2", 0, 1), RO, RO),
                RootTools.getHistory());
    }

    @Test
    public void switchesAndAmbientSlidersSetTheirProperties() {
        // The doze properties are seeded so the sliders open at known positions: 5000 reads as 5,
        // 250 as 2, 900 as 9, and 600 as 6. After one step up they write 6000, 300, 1000 and 700,
        // so the visible duration moves in steps of 1000ms and the others in steps of 100ms.
        ShadowSystemProperties.override("tweaks.smooth.brightness", "1");
        ShadowSystemProperties.override("doze.pulse.duration.visible", "5000");
        ShadowSystemProperties.override("doze.pulse.delay.in", "250");
        ShadowSystemProperties.override("doze.pulse.duration.in", "900");
        ShadowSystemProperties.override("doze.pulse.duration.out", "600");
        open("HTC 10", true, true, false);
        assertTrue(((SwitchPreference) find("tweaks_smooth_brightness")).isChecked());
        // Above Android 6 the ambient and smooth brightness switches use their "tweaks." names.
        for (String key : new String[] { "tweaks_smooth_brightness", "tweaks_twilight_adjust",
                "tweaks_ambient", "tweaks_ambient_sigmotion", "tweaks_ambient_sigmotion_vibra" }) {
            // Each tap flips one switch. Smooth brightness goes from 1 to 0, and the others go
            // from unset to 1: twilight under persist.power.usetwilightadj, and ambient under
            // tweaks.doze.enabled.
            click(key);
        }
        assertEquals("doze.vibrate.sigmotion = 1", ShadowToast.getTextOfLatestToast());

        assertEquals(5, slide("tweaks_ambient_duration"));
        assertEquals("Ambient Duration = 6000ms", ShadowToast.getTextOfLatestToast());
        // Unset brightness is seeded with 17 when the dialog opens; it still reads back empty here.
        assertEquals(0, slide("tweaks_ambient_brightness"));
        assertEquals(2, slide("tweaks_ambient_delay"));
        assertEquals(9, slide("tweaks_ambient_fadein"));
        assertEquals(6, slide("tweaks_ambient_fadeout"));
        assertEquals("Ambient Out Duration = 700ms", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("setprop tweaks.smooth.brightness 0",
                "setprop persist.power.usetwilightadj 1", "setprop tweaks.doze.enabled 1",
                "setprop doze.pulse.sigmotion 1", "setprop doze.vibrate.sigmotion 1",
                "setprop doze.pulse.duration.visible 6000",
                "setprop doze.pulse.brightness 17", "setprop doze.pulse.brightness 1",
                "setprop doze.pulse.delay.in 300", "setprop doze.pulse.duration.in 1000",
                "setprop doze.pulse.duration.out 700"), RootTools.getHistory());
    }

    /**
     * Each entry pairs a key with the summary it must show while disabled.
     */
    private void assertReasons(String[][] reasons) {
        for (String[] r : reasons) {
            assertFalse(r[0], find(r[0]).isEnabled());
            assertEquals(r[0], r[1], find(r[0]).getSummary().toString());
        }
    }

    @Test
    public void withoutHtcIceOrRootOptionsShowTheReasonOrAreHidden() {
        // The reasons differ by row: some report the maker, some the device model, and
        // tweaks_ambient the ROM.
        String[][] reasons = { { "toggle_pnpmgr", "Only available on HTC devices" },
                { "tweaks_vibration", "Only available on HTC devices" },
                { "tweaks_vibration2", "Not available on this device" },
                { "tweaks_smooth_brightness", "Not available on this device" },
                { "tweaks_twilight_adjust", "Only available on HTC devices" },
                { "tweaks_ambient", "Only available on the ICE ROM" } };
        // Model "" stands for a phone of another maker, with no ROM and no root. The ambient
        // duration slider is also checked to be disabled, without a summary check.
        open("", false, false, false);
        assertReasons(reasons);
        assertFalse(find("tweaks_ambient_duration").isEnabled());
        assertNotNull(find("hiddenoptions"));
        assertNotNull(find("category_power_power"));

        // With hide on, the rows and the whole ambient category are removed. category_power_power
        // is removed too once it holds nothing usable, while hiddenoptions stays.
        open("", false, false, true);
        for (String[] r : reasons) {
            assertNull(r[0], find(r[0]));
        }
        assertNull(find("category_power_ambient"));
        assertNull(find("tweaks_ambient_fadeout"));
        assertNull(find("category_power_power"));
        assertNotNull(find("hiddenoptions"));

        // An HTC phone other than the 10, on ICE without root.
        open("HTC One_M9", true, false, false);
        // With a matching maker but no root, root becomes the reported reason. tweaks_vibration2
        // keeps the device reason because the model is not the 10.
        assertReasons(new String[][] { { "toggle_pnpmgr", "Needs root access" },
                { "tweaks_vibration", "Needs root access" },
                { "tweaks_vibration2", "Not available on this device" },
                { "tweaks_twilight_adjust", "Needs root access" } });
        assertFalse(find("tweaks_ambient").isEnabled());
        assertFalse(find("tweaks_ambient_sigmotion").isEnabled());
        // The 10 model on the ROM, without root and with hide on: every root-bound row is removed,
        // and hiddenoptions goes as well, while category_power_power keeps at least one row.
        open("HTC 10", true, false, true);
        for (String key : new String[] { "toggle_pnpmgr", "tweaks_vibration", "tweaks_vibration2",
                "tweaks_smooth_brightness", "tweaks_twilight_adjust", "category_power_ambient",
                "tweaks_ambient", "hiddenoptions" }) {
            assertNull(key, find(key));
        }
        assertNotNull(find("category_power_power"));
    }
}
