/*
 * Drives the UI preference screen through a full app start in Robolectric and checks what its rows
 * write to Settings.System, which toasts and notifications they raise, which root commands they
 * run, and which rows are shown, disabled or removed. Each open call first sets the detected phone
 * through Screens.phone, then starts the app and picks this screen from the drawer, so every call
 * leaves a new fragment in the fragment field. Helpers idle the main looper where the screen posts
 * work, and shown() re-reads the container after the screen replaces itself.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.SeekBar;

import com.ice.tweaks.R;
import com.ice.tweaks.Screens;
import com.stericson.RootTools.RootTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UITest {

    /**
     * The first six keys line up, in order, with the rows of the results table in the first test;
     * the last two are tapped again there for their root edits. Indices 1 to 4 are the rows the
     * device test expects enabled.
     */
    private static final String[] SWITCHES = { "tweaks_custom_menu", "tweak_prism_landscape",
            "tweaks_infinite_folder", "tweaks_apm", "tweaks_all_rotations", "tweaks_brightness_slider",
            "tweaks_new_recentapps", "support_china_sense_feature" };
    /**
     * Rows that appear only while the circle bar is on; the first three open a seek dialog and
     * pair by index with the labels array, the last is the app whitelist.
     */
    private static final String[] BAR_OPTIONS = { "app_circle_bar_trigger_height",
            "app_circle_bar_trigger_width", "app_circle_bar_trigger_top", "whitelist_app_circle_bar" };
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each open and by shown(), so find and click always act on the screen currently
     * in the container.
     */
    private UI fragment;

    @Before
    public void setUp() {
        // The first test compares the whole RootTools history with an exact list, so nothing
        // recorded by an earlier test may remain.
        RootTools.reset();
    }

    /** model "" is a phone of another maker. */
    private void open(String model, boolean ice, boolean root, boolean hide) {
        // The phone must be set before the app starts, because the start reads these values.
        Screens.phone(model, ice, root, hide);
        fragment = Screens.open(UI.class);
    }

    private Preference find(String key) {
        // Returns null for rows the screen removed, which the assertNull checks rely on.
        return fragment.findPreference(key);
    }

    /** Taps the row: a switch toggles, then the fragment's click listener runs. */
    private void click(String key) {
        Screens.click(fragment, key);
    }

    private static void idle() {
        // Runs the tasks the screen posted to the main thread; without it, replacements and saves
        // would not have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int system(String key) {
        // Defaults to -1 so an unset key differs from a stored 0.
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    /** The whitelist fills in the background while the bar is on; waits until it is done. */
    private MultiSelectListPreference whitelist() throws InterruptedException {
        MultiSelectListPreference list = (MultiSelectListPreference) find("whitelist_app_circle_bar");
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, and treats a set dialog
        // icon as the sign that filling has finished; if it never does, the list is returned
        // unfilled.
        for (int i = 0; i < 1000 && list.getDialogIcon() == null; i++) {
            Thread.sleep(10);
            // Idling each round lets results posted back to the main thread run.
            idle();
        }
        return list;
    }

    /** The screen the container shows after the fragment replaced itself. */
    private UI shown() {
        idle();
        return (UI) fragment.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void switchesAccAndAppCircleBarReachTheirResults() throws InterruptedException {
        // Installs a package labelled Mail so the whitelist later has one known entry to find and
        // choose.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).installPackage(mail);
        // A model string with the ice and root flags on and hiding off, so every row of this
        // screen is present and enabled.
        open("HTC One_M8", true, true, false);
        // With the ice flag on, the hiddenoptions row is removed and hidden_features stays; the
        // second test shows the reverse.
        assertNull(find("hiddenoptions"));
        assertNotNull(find("hidden_features"));

        // Each switch's value, and the restart notification it raises (0: none). The power menu
        // switch starts on (unset reads as 1), so its tap writes 0.
        int[][] results = { { 1, 2 }, { 1, 2 }, { 1, 2 }, { 0, 0 }, { 1, 1 }, { 1, 3 } };
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < results.length; i++) {
            // Clearing notifications first keeps one raised by the previous switch from passing
            // this round's check.
            nm.cancelAll();
            click(SWITCHES[i]);
            assertEquals(SWITCHES[i], results[i][0], system(SWITCHES[i]));
            // The toast is the row's title, a space and the written value, for example the title
            // followed by " 1".
            assertEquals(find(SWITCHES[i]).getTitle() + " " + results[i][0], ShadowToast.getTextOfLatestToast());
            // The second column is a notification id: with 0 the test asserts no notification
            // under id 0; the rotations row expects id 1 and the brightness slider id 3.
            assertEquals(SWITCHES[i], results[i][1] != 0, shadowOf(nm).getNotification(results[i][1]) != null);
        }
        // These two rows were left out of the loop; each now makes one root edit of the system XML
        // file.
        click("tweaks_new_recentapps");
        click("support_china_sense_feature");
        assertEquals(find("support_china_sense_feature").getTitle() + " = true", ShadowToast.getTextOfLatestToast());
        String recents = "<item type=\"boolean\" name=\"support_new_recent_apps_feature\">";
        String china = "<item type=\"boolean\" name=\"support_china_sense_feature\">";
        String rw = "mount -o remount,rw /system", ro = "mount -o remount,ro /system", acc = "' /system/customize/ACC/default.xml";
        // Each edit is wrapped the same way: remount /system read-write, sed the item from false
        // to true, remount read-only, giving exactly six commands in this order.
        assertEquals(Arrays.asList(rw, "sed -i 's|" + recents + "false</item>|" + recents + "true</item>|" + acc, ro,
                rw, "sed -i 's|" + china + "false</item>|" + china + "true</item>|" + acc, ro), RootTools.getHistory());

        // Turning the bar on brings its options in with a fresh screen. The whitelist tapped
        // while its app scan still waits for the package list offers no apps yet.
        assertNull(find("app_circle_bar_trigger_height"));
        UI before = fragment;
        // Holding the static lock of ShadowPackageManager stalls the whitelist's background scan
        // at the package list, so everything in this block sees the list before it is filled.
        synchronized (ReflectionHelpers.getStaticField(ShadowPackageManager.class, "lock")) {
            // Turning the bar on stores 1 and makes the screen replace itself, hence shown() on
            // the next line.
            click("enable_app_circle_bar");
            assertEquals(1, system("enable_app_circle_bar"));
            fragment = shown();
            click("whitelist_app_circle_bar");
            assertEquals(0, ((MultiSelectListPreference) find("whitelist_app_circle_bar")).getEntries().length);
            // The dialog is dismissed while still holding the lock, before the scan may go on.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Confirms the bar options came with a new fragment, not the old one updated in place.
        assertNotSame(before, fragment);

        String[] labels = { "Height: ", "Width: ", "Top: " };
        for (int i = 0; i < labels.length; i++) {
            String key = BAR_OPTIONS[i];
            click(key);
            // Opening a seek dialog sets app_circle_bar_show_trigger to 1; apply sets it back to
            // 0.
            assertEquals(1, system("app_circle_bar_show_trigger"));
            Dialog seek = ShadowDialog.getLatestDialog();
            ((SeekBar) seek.findViewById(R.id.seekbar1)).setProgress(30);
            // Moving the bar stores the value at once: progress 30 writes 30.
            assertEquals(key, 30, system(key));
            // The add button raises it by one, to 31.
            seek.findViewById(R.id.add1).performClick();
            assertEquals(key, 31, system(key));
            // Writing 0 behind the dialog's back shows that apply stores the dialog's own value,
            // 31, and not what Settings holds.
            Settings.System.putInt(app.getContentResolver(), key, 0);
            seek.findViewById(R.id.apply).performClick();
            assertEquals(key, 31, system(key));
            assertEquals(0, system("app_circle_bar_show_trigger"));
            // The toast is the label plus the value and a percent sign, for example "Height: 31%".
            assertEquals(labels[i] + "31%", ShadowToast.getTextOfLatestToast());
            assertFalse(seek.isShowing());
        }

        // The lock is released now, so this waits for the scan to finish and fill the list.
        MultiSelectListPreference list = whitelist();
        // The entry is looked up by value because its position depends on every installed package.
        int mailAt = Arrays.asList(list.getEntryValues()).indexOf("com.example.mail");
        assertEquals("Mail", list.getEntries()[mailAt].toString());
        Set<String> chosen = Collections.singleton("com.example.mail");
        // Calling the listener directly stands for the user's pick; true means the list accepts
        // the new set.
        assertTrue(list.getOnPreferenceChangeListener().onPreferenceChange(list, chosen));
        list.setValues(chosen); // what the list does once its listener agrees
        // The change asks for confirmation in an alert dialog; its positive button saves.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The choice is stored as the package name, and the toast repeats it after "Apps saved: ".
        assertEquals("com.example.mail", Settings.System.getString(app.getContentResolver(), "whitelist_app_circle_bar"));
        assertEquals("Apps saved: com.example.mail", ShadowToast.getTextOfLatestToast());

        // No clears the stored choice and shows a fresh screen.
        list.getOnPreferenceChangeListener().onPreferenceChange(list, chosen);
        // The neutral button is the No that clears the choice and makes the screen replace itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        before = fragment;
        fragment = shown();
        assertNotSame(before, fragment);
        assertEquals("", Settings.System.getString(app.getContentResolver(), "whitelist_app_circle_bar"));
        // The clear also removes the key from the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("whitelist_app_circle_bar"));
        // Waits for the new screen's whitelist to fill before the test ends.
        whitelist();
    }

    @Test
    public void withoutIceSwitchesAndTheBarShowTheReasonOrAreHidden() throws InterruptedException {
        String notIce = app.getString(R.string.not_ice);
        // Another maker's phone without the ice flag or root, hiding off: rows stay but are
        // disabled with the not_ice summary.
        open("", false, false, false);
        for (String key : SWITCHES) {
            assertFalse(key, find(key).isEnabled());
            assertEquals(key, notIce, find(key).getSummary().toString());
        }
        assertFalse(find("enable_app_circle_bar").isEnabled());
        assertEquals(notIce, find("enable_app_circle_bar").getSummary().toString());
        // With the bar off its option rows are absent, not disabled.
        for (String key : BAR_OPTIONS) {
            assertNull(key, find(key));
        }
        assertNotNull(find("hiddenoptions"));
        assertNull(find("hidden_features"));

        // A bar left on: its options are there, held back with the reason.
        Settings.System.putInt(app.getContentResolver(), "enable_app_circle_bar", 1);
        // Reopened with the bar stored as on, the options are present but held back.
        open("", false, false, false);
        for (String key : BAR_OPTIONS) {
            assertFalse(key, find(key).isEnabled());
            assertEquals(key, notIce, find(key).getSummary().toString());
        }
        whitelist();

        Settings.System.putInt(app.getContentResolver(), "enable_app_circle_bar", 0);
        // With hiding on, unavailable rows are removed instead of disabled, and so is the whole
        // bar category.
        open("", false, false, true);
        for (String key : SWITCHES) {
            assertNull(key, find(key));
        }
        assertNull(find("app_circle_bar"));
        assertNull(find("enable_app_circle_bar"));
        assertNotNull(find("hiddenoptions"));
    }

    @Test
    public void onIceTheDeviceAndRootDecide() {
        // With ice and root on this model, two switches are absent and the rest are enabled.
        open("HTC 10", true, true, false);
        // Android 7+ on the HTC 10 has no custom menu; the brightness slider is the M8's only.
        assertNull(find("tweaks_custom_menu"));
        assertNull(find("tweaks_brightness_slider"));
        // copyOfRange excludes index 5, so this checks indices 1 to 4: landscape, infinite folder,
        // power menu and rotations.
        for (String key : Arrays.copyOfRange(SWITCHES, 1, 5)) {
            assertTrue(key, find(key).isEnabled());
        }
        assertTrue(find("support_china_sense_feature").isEnabled());
        assertTrue(find("enable_app_circle_bar").isEnabled());

        // Without root only the china sense row is disabled, with the not_rooted summary; the
        // recent apps row stays enabled.
        open("HTC 10", true, false, false);
        assertFalse(find("support_china_sense_feature").isEnabled());
        assertEquals(app.getString(R.string.not_rooted), find("support_china_sense_feature").getSummary().toString());
        assertTrue(find("tweaks_new_recentapps").isEnabled());
        // With hiding on the root-only row is removed.
        open("HTC 10", true, false, true);
        assertNull(find("support_china_sense_feature"));
    }
}
