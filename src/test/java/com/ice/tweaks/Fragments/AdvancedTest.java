/*
 * Checks the Advanced screen's root actions. With root, each row runs its shell commands through
 * RootTools, which records them in its history, and reports the result in a toast. Without root,
 * the rows are disabled with a reason or, when hideUnavailable is set, removed together with their
 * categories. open() sets the root state and the hide flag before the fragment is built.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Toast;

import com.ice.tweaks.Screens;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdvancedTest {

    /**
     * The five rows that need root, checked both disabled and hidden in the no-root test.
     */
    private static final String[] ACTIONS = { "pref_sysrw", "pref_sysro", "pref_trimm", "pref_cache", "pref_dalvik" };
    private final Context app = RuntimeEnvironment.getApplication();
    private Advanced fragment;

    @Before
    public void setUp() {
        RootTools.reset();
    }

    private void open(boolean root, boolean hide) {
        RootTools.setRoot(root, root);
        app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("hideUnavailable", hide).commit();
        fragment = Screens.open(Advanced.class);
    }

    private String click(String key) {
        Preference pref = fragment.findPreference(key);
        // Runs the row's click listener as a tap would; the returned toast text is the newest
        // toast, so it belongs to this click only if the click showed one.
        pref.performClick(fragment.getPreferenceScreen());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rootActionsSendTheirCommands() {
        // Rooted: hiding unavailable options keeps both categories.
        open(true, true);
        assertNotNull(fragment.findPreference("mount_category"));
        assertNotNull(fragment.findPreference("house_category"));

        assertEquals("/system mounted read-write", click("pref_sysrw"));
        assertEquals("/system mounted read-only", click("pref_sysro"));
        assertEquals("Cache wiped", click("pref_cache"));
        assertEquals("Dalvik cache wiped, reboot to rebuild it", click("pref_dalvik"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // The trim runs on the calling thread here; its result comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The returned toast text is ignored, because the trim's result toast only appears after
        // the looper is drained below.
        click("pref_trimm");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Trimming partitions, please wait…", shadowOf(dialog).getMessage().toString());
        // Delivering the task's result closes the progress dialog and shows a long toast; its
        // expected text holds only two line breaks, so no command output appears in it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("\n\n", ShadowToast.getTextOfLatestToast());

        // The four single actions come first, in click order, then the trim: /data, /cache, and
        // /system between a read-write and a read-only remount.
        assertEquals(Arrays.asList("mount -o remount,rw /system", "mount -o remount,ro /system",
                "rm -r /cache/*", "rm -r /data/dalvik-cache/*",
                "busybox fstrim -v /data", "busybox fstrim -v /cache",
                "busybox mount -o remount,rw system", "busybox fstrim -v /system",
                "busybox mount -o remount,ro system"), RootTools.getHistory());
    }

    @Test
    public void withoutRootActionsAreDisabledOrTheirCategoriesHidden() {
        open(false, false);
        for (String key : ACTIONS) {
            Preference pref = fragment.findPreference(key);
            assertFalse(key, pref.isEnabled());
            assertEquals(key, "Needs root access", pref.getSummary().toString());
        }

        // Reopening with hide set builds a new fragment, in which the rows and both categories are
        // absent instead of disabled.
        open(false, true);
        assertNull(fragment.findPreference("mount_category"));
        assertNull(fragment.findPreference("house_category"));
        for (String key : ACTIONS) {
            assertNull(key, fragment.findPreference(key));
        }
    }
}
