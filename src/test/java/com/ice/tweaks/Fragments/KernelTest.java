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

    private static final String[] CATEGORIES = { "buttons_category", "dimmer_category",
            "bln_category", "led_category", "audio_category", "misc_category" };
    private final Context app = RuntimeEnvironment.getApplication();
    private Kernel fragment;

    @Before
    public void setUp() {
        RootTools.reset();
    }

    private void open(String model, boolean root, boolean hide, boolean stockKernel) {
        ShadowBuild.setManufacturer("HTC");
        ShadowBuild.setModel(model);
        RootTools.setRoot(root, root);
        app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("hideUnavailable", hide).putBoolean("isStockKernel", stockKernel).commit();
        fragment = Screens.open(Kernel.class);
    }

    private Preference find(String key) {
        return fragment.findPreference(key);
    }

    @Test
    public void rootedWithoutNodesTheSweepListStillWritesItsNodeAndBootScript() {
        open("HTC 10", true, false, false);
        // None of the sysfs nodes exist here: every tunable and category is gone, the version stays.
        assertEquals(1, fragment.getPreferenceScreen().getPreferenceCount());
        assertTrue(find("kernel_version").getSummary().toString()
                .startsWith(System.getProperty("os.version") + "\n\nLinux "));

        // The list keeps the fragment as its listener; with no sweep2sleep node the fallback path
        // is written, then the init.d script that writes it again at boot.
        ListPreference sweep = ReflectionHelpers.getField(fragment, "mSweepsleep");
        assertNull(find("tweaks_sweep_sleep"));
        assertSame(fragment, sweep.getOnPreferenceChangeListener());
        assertTrue(sweep.getOnPreferenceChangeListener().onPreferenceChange(sweep, "2"));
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
        assertFalse(fragment.onPreferenceClick(gpu));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.seek_gpu_boost), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.toast_error_apply), ShadowToast.getTextOfLatestToast());
        Preference bln = new Preference(app);
        bln.setKey("tweaks_bln");
        ShadowToast.reset();
        fragment.onPreferenceClick(bln);
        assertEquals(app.getString(R.string.toast_error_apply), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), RootTools.getHistory());
    }

    @Test
    public void withoutRootCategoriesAreDisabledOrHiddenUnderTheRootNotice() {
        open("HTC 10", false, false, false);
        for (String key : CATEGORIES) {
            assertFalse(key, find(key).isEnabled());
        }
        assertFalse(find("tweaks_sweep_sleep").isEnabled());
        assertFalse(find("tweaks_sy_vib").isEnabled());
        assertNotNull(find("root_category"));
        assertNull(find("warn_category"));

        open("HTC 10", false, true, false);
        for (String key : CATEGORIES) {
            assertNull(key, find(key));
        }
        assertNull(find("tweaks_fast_charge"));
        assertNotNull(find("root_category"));
        assertNotNull(find("kernel_version"));
    }

    @Test
    public void theStockKernelWarningShowsOnlyOnAnHtc10() {
        open("HTC 10", true, false, true);
        assertNotNull(find("warn_category"));
        assertNull(find("root_category"));
        open("HTC One_M9", true, false, true);
        assertNull(find("warn_category"));
    }
}
