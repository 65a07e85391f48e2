/*
 * Robolectric tests for the Network preference screen, driven by four flags passed to open: the
 * ro.product.version property, the manufacturer, root, and the stored hideUnavailable setting.
 * Taps go through Screens.click. Results are read from Settings.System, from toasts and
 * notifications, and from the setprop, mount and sed commands collected in RootTools history. One
 * test lowers Build.VERSION.SDK_INT by reflection to reach the Android 6 rows, and tearDown
 * restores the captured value so later tests see the real level.
 */
package com.ice.tweaks.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.ice.tweaks.Screens;
import com.stericson.RootTools.RootTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Read once when the class loads, before any test changes it, so tearDown always has the real
     * level to restore.
     */
    private static final int SDK = Build.VERSION.SDK_INT;
    private final Context app = RuntimeEnvironment.getApplication();
    private Network fragment;

    @Before
    public void setUp() {
        RootTools.reset();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", SDK);
    }

    /**
     * When ice is false the property is overridden with an empty string rather than left alone, so
     * a value set by an earlier test cannot leak in. When htc is false the manufacturer becomes
     * "Other".
     */
    private void open(boolean ice, boolean htc, boolean root, boolean hide) {
        ShadowSystemProperties.override("ro.product.version", ice ? "ICE 2.1.3" : "");
        ShadowBuild.setManufacturer(htc ? "HTC" : "Other");
        RootTools.setRoot(root, root);
        app.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("hideUnavailable", hide).commit();
        fragment = Screens.open(Network.class);
    }

    private Preference find(String key) {
        return fragment.findPreference(key);
    }

    /** Taps the row: the switch toggles, then the fragment's click listener runs. */
    private void click(String key) {
        Screens.click(fragment, key);
    }

    /**
     * Returns -1 for a key that was never written, so a check for 1 fails if a tap stored nothing.
     */
    private int system(String key) {
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    @Test
    public void switchesWriteSettingsPropertiesAndAcc() {
        // The properties are set before open so the switches start from them:
        // tweaks_squared_caller reads as checked from 1, and fast_dormancy as unchecked from 0.
        ShadowSystemProperties.override("tweaks.squared.caller", "1");
        ShadowSystemProperties.override("ro.ril.fast.dormancy.rule", "0");
        open(true, true, true, false);
        // ICE hides the non-ICE group; above API 23 the Android 6 call and SMS switches are gone.
        for (String key : new String[] { "hiddenoptions", "tweaks_auto_rec_income", "tweaks_auto_rec_outgo", "tweaks_sms_wake" }) {
            assertNull(key, find(key));
        }
        assertTrue(((SwitchPreference) find("tweaks_squared_caller")).isChecked());
        assertFalse(((SwitchPreference) find("fast_dormancy")).isChecked());

        // A plain switch: turning it on stores 1, the toast joins the title and the value, and
        // exactly one notification is posted.
        click("tweaks_lte_mixedmode");
        assertEquals(1, system("tweaks_lte_mixedmode"));
        assertEquals("LTE mixed mode 1", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Stored inverted: the switch starts on at 0, so the tap turns it off and writes 1.
        click("tweaks_sms_to_mms");
        assertEquals(1, system("tweaks_sms_to_mms"));
        // The phone variant writes the dotted key tweaks.squared.caller into Settings.System, not
        // a system property.
        click("tweaks_squared_caller_phone");
        assertEquals(1, system("tweaks.squared.caller"));
        click("tweaks_hide_photo_mask");
        assertEquals(1, system("tweaks_hide_photo_mask"));

        // These three taps go through the root shell. Unchecking squared caller sets its property
        // to 0, fast dormancy goes from 0 to 1, and 4g_for_lte remounts /system and uses sed to
        // swap false for true in the ACC default.xml.
        click("tweaks_squared_caller");
        assertEquals("tweaks.squared.caller = 0", ShadowToast.getTextOfLatestToast());
        click("fast_dormancy");
        click("4g_for_lte");
        assertEquals("Show 4G for LTE = true", ShadowToast.getTextOfLatestToast());
        String item = "<item type=\"boolean\" name=\"show_4g_for_lte\">";
        // Only the root switches show up here. The settings-backed taps above added nothing to the
        // history.
        assertEquals(Arrays.asList("setprop tweaks.squared.caller 0",
                "setprop ro.ril.fast.dormancy.rule 1",
                "mount -o remount,rw /system",
                "sed -i 's|" + item + "false</item>|" + item + "true</item>|' /system/customize/ACC/default.xml",
                "mount -o remount,ro /system"), RootTools.getHistory());
    }

    @Test
    public void callAndSmsSwitchesOfAndroid6() {
        // SDK_INT is set to 23 before open, and that is what brings back the call-recording and
        // SMS wake switches and removes the phone squared-caller row.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        open(true, false, true, false);
        assertNull(find("tweaks_squared_caller_phone"));
        for (String key : new String[] { "tweaks_auto_rec_income", "tweaks_auto_rec_outgo", "tweaks_sms_wake" }) {
            click(key);
            assertEquals(key, 1, system(key));
        }
        click("tweaks_squared_caller");
        // At this level the property is named ice.squared.caller. The switch starts unchecked with
        // nothing set, so the tap writes 1.
        assertEquals(Arrays.asList("setprop ice.squared.caller 1"), RootTools.getHistory());
    }

    @Test
    public void withoutIceHtcOrRootSwitchesShowTheReasonOrAreHidden() {
        // With every flag false, the hiddenoptions group is shown, while net_call, net_sms and
        // network_options are removed outright.
        open(false, false, false, false);
        assertNotNull(find("hiddenoptions"));
        for (String group : new String[] { "net_call", "net_sms", "network_options" }) {
            assertNull(group, find(group));
        }
        // Each row is paired with the summary it must show while disabled. Rows that need root
        // report root even though the ROM and the maker are also missing.
        String[][] reasons = { { "tweaks_squared_caller_phone", "Only available on the ICE ROM" },
                { "tweaks_squared_caller", "Only available on the ICE ROM" },
                { "tweaks_hide_photo_mask", "Only available on the ICE ROM" },
                { "4g_for_lte", "Only available on HTC devices" },
                { "fast_dormancy", "Needs root access" } };
        for (String[] r : reasons) {
            assertFalse(r[0], find(r[0]).isEnabled());
            assertEquals(r[0], r[1], find(r[0]).getSummary().toString());
        }

        // With hide on, the same rows are removed instead of disabled, and hiddenoptions still
        // stays.
        open(false, false, false, true);
        for (String[] r : reasons) {
            assertNull(r[0], find(r[0]));
        }
        assertNotNull(find("hiddenoptions"));
    }

    @Test
    public void onIceAndHtcWithoutRootOnlyRootSwitchesAreHeldBack() {
        // Rows that still need root when the ROM and the maker match. Without root only these are
        // disabled with the root reason, while the settings-backed rows stay usable.
        String[] rootOnly = { "tweaks_squared_caller", "4g_for_lte", "fast_dormancy" };
        open(true, true, false, false);
        for (String key : rootOnly) {
            assertFalse(key, find(key).isEnabled());
            assertEquals(key, "Needs root access", find(key).getSummary().toString());
        }
        assertTrue(find("tweaks_squared_caller_phone").isEnabled());
        assertTrue(find("tweaks_lte_mixedmode").isEnabled());

        open(true, true, false, true);
        for (String key : rootOnly) {
            assertNull(key, find(key));
        }
        assertNotNull(find("tweaks_hide_photo_mask"));
    }
}
