/*
 * Robolectric tests for the Kernel preference screen. Each test sets up a device through open:
 * manufacturer, model, root state, and the hideUnavailable flag committed to TweaksSettings. It
 * then checks which categories and rows survive, and which root shell commands appear in RootTools
 * history. setUp and tearDown wrap every test around the os.version property, because the screen
 * reads the kernel name from it when it is built. A test that needs a different kernel name must
 * set the property before calling open.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {

    /**
     * Category keys that the screen removes when hide is on and root is missing. One test walks
     * all of them and expects each lookup to return null.
     */
    private static final String[] CATEGORIES = { "buttons_category", "dimmer_category",
            "bln_category", "led_category", "audio_category", "misc_category" };
    /** One row of each category above, in the same order. */
    private static final String[] ROWS = { "tweaks_sweep_sleep", "tweaks_dimmer",
            "tweaks_bln", "tweaks_led_bright", "tweaks_audio_gain", "tweaks_sy_vib" };
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before setUp overwrites the property. tearDown
     * uses it to restore the JVM-wide value, so later test classes see the real kernel name.
     */
    private final String osVersion = System.getProperty("os.version");
    private Kernel fragment;

    /** Each start reads the kernel name from os.version: a stock one unless a test says otherwise. */
    @Before
    public void setUp() {
        RootTools.reset();
        System.setProperty("os.version", "3.18.31-perf-g1a2b3c4");
    }

    @After
    public void tearDown() {
        System.setProperty("os.version", osVersion);
    }

    /**
     * The flag is committed before Screens.open so it is already stored when the screen is built.
     * Calling open again replaces fragment, which lets one test compare two device setups in turn.
     */
    private void open(String model, boolean root, boolean hide) {
        ShadowBuild.setManufacturer("HTC");
        ShadowBuild.setModel(model);
        RootTools.setRoot(root, root);
        app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("hideUnavailable", hide).commit();
        fragment = Screens.open(Kernel.class);
    }

    private Preference find(String key) {
        return fragment.findPreference(key);
    }

    @Test
    public void rootedWithoutNodesTheSweepListStillWritesItsNodeAndBootScript() {
        open("HTC 10", true, false);
        // None of the sysfs nodes exist here: every tunable and category is gone, the version and
        // the stock kernel's warning stay.
        assertEquals(2, fragment.getPreferenceScreen().getPreferenceCount());
        assertTrue(find("kernel_version").getSummary().toString()
                .startsWith(System.getProperty("os.version") + "\n\nLinux "));

        // The list keeps the fragment as its listener; with no sweep2sleep node the fallback path
        // is written, then the init.d script that writes it again at boot.
        ListPreference sweep = ReflectionHelpers.getField(fragment, "mSweepsleep");
        // The row is gone from the screen, yet the fragment still holds the list in its
        // mSweepsleep field. That is how the test reaches the change listener and drives it
        // directly.
        assertNull(find("tweaks_sweep_sleep"));
        assertSame(fragment, sweep.getOnPreferenceChangeListener());
        assertTrue(sweep.getOnPreferenceChangeListener().onPreferenceChange(sweep, "2"));
        // For the value 2, the expected history runs in this order: remount rw, echo 2 into the
        // fallback node, create 40s2s with a shebang line, append an echo of the same write, make
        // the script executable, remount ro.
        String node = "/sys/android_touch/sweep2sleep", script = "/system/etc/init.d/40s2s";
        assertEquals(node + " = 2", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("mount -o remount,rw /system", "echo '2' > " + node,
                "echo '#'!/system/bin/sh > " + script, "echo echo \\'2\\' '>' " + node + " >> " + script,
                "chmod 0755 " + script, "mount -o remount,ro /system"), RootTools.getHistory());

        // A slider opens its dialog, then finds no node to read; a switch finds no value to flip.
        RootTools.reset();
        RootTools.setRoot(true, true);
        Preference gpu = new Preference(app);
        gpu.setKey("gpu_boost");
        // gpu_boost has no row on this screen. The fragment handles the click by key alone: it
        // returns false, shows a dialog titled with seek_gpu_boost, then toasts toast_error_apply
        // because there is no node to read.
        assertFalse(fragment.onPreferenceClick(gpu));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.seek_gpu_boost), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.toast_error_apply), ShadowToast.getTextOfLatestToast());
        Preference bln = new Preference(app);
        bln.setKey("tweaks_bln");
        // Clearing the toasts means the next assertion can only pass on a toast raised by the bln
        // click.
        ShadowToast.reset();
        fragment.onPreferenceClick(bln);
        assertEquals(app.getString(R.string.toast_error_apply), ShadowToast.getTextOfLatestToast());
        // Neither the slider nor the switch click reached the shell.
        assertEquals(Collections.emptyList(), RootTools.getHistory());
    }

    @Test
    public void withoutRootCategoriesAreDisabledOrHiddenUnderTheRootNotice() {
        open("HTC 10", false, false);
        // A disabled category disables its rows (the category itself always reads disabled).
        for (String key : ROWS) {
            assertFalse(key, find(key).isEnabled());
        }
        assertNotNull(find("root_category"));
        assertNotNull(find("warn_category"));

        // Reopening with hide on removes the category rows instead of disabling them.
        // tweaks_fast_charge goes as well, while the root notice and the kernel version stay.
        open("HTC 10", false, true);
        for (String key : CATEGORIES) {
            assertNull(key, find(key));
        }
        assertNull(find("tweaks_fast_charge"));
        assertNotNull(find("root_category"));
        assertNotNull(find("kernel_version"));
    }

    @Test
    public void theStockKernelWarningShowsOnlyOnAnHtc10() {
        // The warning needs the 10 model and a stock kernel name. Root is granted here, so the
        // root notice is absent.
        open("HTC 10", true, false);
        assertNotNull(find("warn_category"));
        assertNull(find("root_category"));
        open("HTC One_M9", true, false);
        assertNull(find("warn_category"));
        // A non-stock kernel name, set before open, suppresses the warning even on the 10 model.
        System.setProperty("os.version", "3.18.31-ElementalX-HTC10-2.00");
        open("HTC 10", true, false);
        assertNull(find("warn_category"));
    }
}
