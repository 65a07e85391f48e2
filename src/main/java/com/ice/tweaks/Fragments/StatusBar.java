/*
 * Builds a preference screen of status bar, notification, quick settings, clock and battery
 * tweaks, and writes each choice to the store it came from. onCreate inflates statusbar_prefs,
 * reads device flags cached in the "TweaksSettings" shared preferences, and sets each switch from
 * Settings.System, Settings.Global or a TweaksHelper reader. Each entry is then disabled with an
 * explanatory summary, or removed, depending on those flags and the cached Android version. Switch
 * clicks go to onPreferenceClick, list choices to onPreferenceChange, and colour entries open a
 * ColorPickerDialog whose listener field writes the colour. Most successful writes vibrate, show a
 * toast and sometimes post a reboot notification through the shared tweaksHelper.
 */
package com.ice.tweaks.Fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.ice.tweaks.R;
import com.ice.tweaks.Utility.ColorPickerDialog;
import com.ice.tweaks.Utility.ColorPickerDialog.OnColorChangedListener;
import com.ice.tweaks.Utility.RootUtils;
import com.ice.tweaks.Utility.SystemProperties;
import com.ice.tweaks.Utility.TweaksHelper;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootTools.RootTools;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The fragment registers itself as the click listener for switches and plain entries and as the
 * change listener for the six list entries, so both callbacks route on which preference fired;
 * nothing else in this class receives preference events.
 */
public class StatusBar extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Assigned in onCreate before any listener is registered there, so every handler and colour
     * callback can vibrate through it without a null check.
     */
    private Vibrator phoneVibe;
    /**
     * Created from the fragment's context in onCreate; supplies the toasts and the reboot
     * notifications that follow many writes.
     */
    private TweaksHelper tweaksHelper;
    /**
     * Written only inside the small-tiles restart dialog's positive button callback, just before
     * it is queued on a root shell.
     */
    private Command command;
    /**
     * Reused as a cursor: each block in onCreate points it at the entry being set up, so any later
     * use of filterPref in a block means whichever key was assigned most recently.
     */
    private Preference filterPref;
    /**
     * These list references are compared by identity in onPreferenceChange to tell which list
     * changed, so each must be assigned from the same findPreference lookup that registered the
     * listener.
     */
    private ListPreference mBatheight;
    private ListPreference mQsColumns;
    private ListPreference mQsRows;
    private ListPreference mClock;
    private ListPreference mAmPm;
    /**
     * Declared as a plain Preference, but onPreferenceChange casts it to ListPreference when
     * reading entry values, so the XML entry is expected to be a list.
     */
    private Preference mBattery;

    /**
     * Key of the system property read in onCreate to show the ADB notification switch and
     * rewritten through RootUtils.setProp when that switch is clicked.
     */
    private final String USBD = "persist.adb.notify";
    /**
     * The field initializer runs when the fragment object is constructed, before onCreate, so the
     * duration is read once per instance and every vibrate call uses that same value, in
     * milliseconds as Vibrator.vibrate(long) expects.
     */
    private final int HapticVal = TweaksHelper.readAccInteger("system","vibration_duration");

    /**
     * Both callbacks write the same key with the same colour, so whichever the dialog fires last
     * decides what is stored; only colorChanged also vibrates.
     */
    private final OnColorChangedListener mColorChangeListener = new OnColorChangedListener() {
        public void colorUpdate(int color) {
            // getContext() supplies the resolver, so these callbacks expect the fragment to still
            // be attached when the dialog reports a colour.
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_traffic_color", color);
        }
        public void colorChanged(int color) {
            phoneVibe.vibrate(HapticVal);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_traffic_color", color);
        }
    };

    /**
     * Same pattern as the traffic colour listener, for the battery bar key; no reboot notification
     * is posted here.
     */
    private final OnColorChangedListener mBatColorChangeListener = new OnColorChangedListener() {
        public void colorUpdate(int color) {
            Settings.System.putInt(getContext().getContentResolver(), "battery_bar_color", color);
        }
        public void colorChanged(int color) {
            phoneVibe.vibrate(HapticVal);
            Settings.System.putInt(getContext().getContentResolver(), "battery_bar_color", color);
        }
    };

    /**
     * Unlike the traffic and battery bar listeners, the final colorChanged callback also posts a
     * reboot notification after storing the quick settings colour.
     */
    private final OnColorChangedListener mQSChangeListener = new OnColorChangedListener() {
        public void colorUpdate(int color) {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_qs_color", color);
        }
        public void colorChanged(int color) {
            phoneVibe.vibrate(HapticVal);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_qs_color", color);
            // Only colorChanged posts the notification; intermediate colorUpdate calls just store
            // the value.
            tweaksHelper.createRebootNotification();
        }
    };

    /**
     * Stores the colour used for tiles in their on state; it is package-private and not final,
     * unlike the other colour listeners, and posts no reboot notification.
     */
    OnColorChangedListener mQSTileChangeListener = new OnColorChangedListener() {
        @Override
        public void colorUpdate(int color) {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_tile_color_on", color);
        }

        @Override
        public void colorChanged(int color) {
            phoneVibe.vibrate(HapticVal);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_tile_color_on", color);
        }
    };

    /**
     * Counterpart for the off-state tile colour, written to its own key with the same two-callback
     * pattern.
     */
    OnColorChangedListener mQSTileOffChangeListener = new OnColorChangedListener() {
        @Override
        public void colorUpdate(int color) {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_tile_color_off", color);
        }

        @Override
        public void colorChanged(int color) {
            phoneVibe.vibrate(HapticVal);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_tile_color_off", color);
        }
    };

    private Preference mQSColourPref;
    private Preference mQSTileColourPref;
    private Preference mQSTileColourOffPref;
    private Preference mClockColourPref;

    /**
     * Clock colour follows the quick settings pattern: both callbacks store the colour, and only
     * colorChanged vibrates and posts a reboot notification.
     */
    private final OnColorChangedListener mClockColorListener = new OnColorChangedListener() {
        public void colorUpdate(int color) {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_clock_color", color);
        }
        public void colorChanged(int color) {
            phoneVibe.vibrate(HapticVal);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_clock_color", color);
            tweaksHelper.createRebootNotification();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any flag missing from "TweaksSettings" reads as false, so a device whose flags were
        // never cached is treated as not ICE, not rooted and not a matching device, and most
        // entries end up disabled or removed.
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        boolean hideUnavailable = sharedPref.getBoolean("hideUnavailable", false);
        boolean isHTCDevice = sharedPref.getBoolean("isHTCDevice", false);
        boolean isHTC10 = sharedPref.getBoolean("isHTC10", false);
        boolean isICE = sharedPref.getBoolean("isICE", false);
        boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
        // Gating uses this cached version rather than Build.VERSION.SDK_INT; when nothing is
        // cached it falls back to Build.VERSION_CODES.M, which makes every "== M" check below
        // remove its entry.
        int androidVersion = sharedPref.getInt("androidVersion", Build.VERSION_CODES.M);
        // Must run before any findPreference call; until the XML is inflated the lookups return
        // null and the following setOn...Listener calls would throw.
        addPreferencesFromResource(R.xml.statusbar_prefs);
        phoneVibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        tweaksHelper = new TweaksHelper(getContext());

        filterPref = findPreference("status_bar_brightness_control");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref = (SwitchPreference) findPreference("status_bar_brightness_control");
        // A missing key reads as the default 0, so the switch starts off; only a stored value of
        // exactly 1 counts as on, so a stored 2 would also show off.
        boolean checked = (Settings.System.getInt(getContext().getContentResolver(), "status_bar_brightness_control", 0) == 1);
        checkPref.setChecked(checked);
        // Gated only on version; the switch is still loaded and wired first, which is harmless
        // because a removed entry is never shown or clicked.
        if (androidVersion < Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(findPreference("status_bar_brightness_control"));
        }

        filterPref = findPreference("tweaks_qs_vibrate");
        filterPref.setOnPreferenceClickListener(this);
        // No device or version gate applies to this switch, so it is shown on every device.
        SwitchPreference checkPreference = (SwitchPreference) findPreference("tweaks_qs_vibrate");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_qs_vibrate", 0) == 1);
        checkPreference.setChecked(checked);

        filterPref = findPreference("tweaks_traffic_view");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencew = (SwitchPreference) findPreference("tweaks_traffic_view");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_traffic_view", 0) == 1);
        checkPreferencew.setChecked(checked);

        filterPref = findPreference("traffic_color_pref");
        filterPref.setOnPreferenceClickListener(this);
        // Gating pattern used throughout: when the feature is unavailable the entry is either
        // greyed out with a reason or, if the user chose to hide unavailable items, removed. A
        // disabled preference ignores clicks, so the matching branch in onPreferenceClick never
        // runs for it.
        if (!isICE) {
            if (!hideUnavailable) {
                findPreference("tweaks_traffic_view").setEnabled(false);
                // Both summary and summaryOn are set because a checked SwitchPreference shows
                // summaryOn instead of the plain summary, so the reason stays visible in either
                // state.
                checkPreferencew.setSummary(R.string.not_ice);
                checkPreferencew.setSummaryOn(R.string.not_ice);
                findPreference("traffic_color_pref").setEnabled(false);
            } else {
                // Here filterPref still points at the traffic colour entry, so both the switch and
                // its colour picker leave together.
                getPreferenceScreen().removePreference(findPreference("tweaks_traffic_view"));
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("battery_bar_style");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefs = (SwitchPreference) findPreference("battery_bar_style");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "battery_bar_style", 0) == 1);
        checkPrefs.setChecked(checked);

        filterPref = findPreference("battery_bar_color_pref");
        filterPref.setOnPreferenceClickListener(this);
        filterPref = findPreference("battery_bar_height");
        // The height is a list, so it takes the change listener rather than the click listener
        // used by the switches.
        filterPref.setOnPreferenceChangeListener(this);
        mBatheight = (ListPreference) findPreference("battery_bar_height");
        // One isICE check governs all three battery bar entries, keeping the style switch, colour
        // and height shown or hidden together.
        if (!isICE) {
            if (!hideUnavailable) {
                findPreference("battery_bar_style").setEnabled(false);
                checkPrefs.setSummary(R.string.not_ice);
                checkPrefs.setSummaryOn(R.string.not_ice);
                findPreference("battery_bar_color_pref").setEnabled(false);
                findPreference("battery_bar_height").setEnabled(false);
            } else {
                getPreferenceScreen().removePreference(findPreference("battery_bar_style"));
                getPreferenceScreen().removePreference(findPreference("battery_bar_color_pref"));
                // filterPref was last set to "battery_bar_height", so this removes the height
                // list, not the colour entry.
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("nfc_show_icon");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferenced = (SwitchPreference) findPreference("nfc_show_icon");
        // State comes from TweaksHelper.readAccInteger rather than Settings, and only a value of
        // exactly 1 checks the switch.
        if (TweaksHelper.readAccInteger("Android_Core_Framework", "nfc_show_icon") == 1) {
            checkPreferenced.setChecked(true);
        } else {
            checkPreferenced.setChecked(false);
        }
        // Checks run in order and only the first failing one applies: a device without the
        // isHTCDevice flag shows the not_ice text, and only a flagged device that is not rooted
        // shows not_rooted.
        if (!isHTCDevice) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenced.setSummary(R.string.not_ice);
                checkPreferenced.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isDeviceRooted) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenced.setSummary(R.string.not_rooted);
                checkPreferenced.setSummaryOn(R.string.not_rooted);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_adb_notification");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencea = (SwitchPreference) findPreference("tweaks_adb_notification");
        String adbnotify = SystemProperties.get(USBD);
        assert adbnotify != null;
        // Only the exact string "0" shows the switch off; any other property value shows it on.
        if (adbnotify.equals("0")) {
            checkPreferencea.setChecked(false);
        } else {
            checkPreferencea.setChecked(true);
        }
        // Gated on root alone, since changing the property goes through RootUtils.setProp.
        if (!isDeviceRooted) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencea.setSummary(R.string.not_rooted);
                checkPreferencea.setSummaryOn(R.string.not_rooted);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_hide_powersaver");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencep = (SwitchPreference) findPreference("tweaks_hide_powersaver");
        // Inverted switch: it is checked when the stored value is 0, and the click handler writes
        // 0 when checked and 1 otherwise. Trace: stored 1 shows off; turning it on writes 0; a
        // missing key reads as 0 and shows on.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_powersaver", 0) == 0);
        checkPreferencep.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencep.setSummary(R.string.not_ice);
                checkPreferencep.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_htcsync_notification");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencee = (SwitchPreference) findPreference("tweaks_htcsync_notification");
        // Same inverted mapping as the power saver switch, gated only on isICE.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_htcsync_notification", 0) == 0);
        checkPreferencee.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencee.setSummary(R.string.not_ice);
                checkPreferencee.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_mtp_notification");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferenceg = (SwitchPreference) findPreference("tweaks_mtp_notification");
        // Inverted like the other notification-hiding switches; the handler writes the matching 0
        // or 1.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_mtp_notification", 0) == 0);
        checkPreferenceg.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenceg.setSummary(R.string.not_ice);
                checkPreferenceg.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_hide_ime");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencet = (SwitchPreference) findPreference("tweaks_hide_ime");
        // Inverted: a missing key reads 0 and shows the switch on.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_ime", 0) == 0);
        checkPreferencet.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencet.setSummary(R.string.not_ice);
                checkPreferencet.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("heads_up_notifications_enabled");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencehead = (SwitchPreference) findPreference("heads_up_notifications_enabled");
        // Read from Settings.Global with default 1, so a missing key shows on; the click handler
        // writes back to Settings.Global, so both sides must keep using the same table.
        checked = (Settings.Global.getInt(getContext().getContentResolver(), "heads_up_notifications_enabled", 1) == 1);
        checkPreferencehead.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencehead.setSummary(R.string.not_ice);
                checkPreferencehead.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_expand_notifications");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferenceq = (SwitchPreference) findPreference("tweaks_expand_notifications");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_expand_notifications", 0) == 1);
        checkPreferenceq.setChecked(checked);
        // Only a version gate applies; this switch has no device or isICE check.
        if (androidVersion < Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(findPreference("tweaks_expand_notifications"));
        }

        filterPref = findPreference("tweaks_hide_boomsound");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencey = (SwitchPreference) findPreference("tweaks_hide_boomsound");
        // Inverted mapping, gated on isICE only.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_boomsound", 0) == 0);
        checkPreferencey.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencey.setSummary(R.string.not_ice);
                checkPreferencey.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_hide_gps");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencez = (SwitchPreference) findPreference("tweaks_hide_gps");
        // Inverted, and gated in two steps: the isHTC10 flag first with the not_device text, then
        // isICE with not_ice.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_gps", 0) == 0);
        checkPreferencez.setChecked(checked);
        if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencez.setSummary(R.string.not_device);
                checkPreferencez.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencez.setSummary(R.string.not_ice);
                checkPreferencez.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_hide_wificalling");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferenceza = (SwitchPreference) findPreference("tweaks_hide_wificalling");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_wificalling", 0) == 0);
        checkPreferenceza.setChecked(checked);
        if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenceza.setSummary(R.string.not_device);
                checkPreferenceza.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenceza.setSummary(R.string.not_ice);
                checkPreferenceza.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (androidVersion < Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(filterPref);
        }

        filterPref = findPreference("tweaks_hide_nightmode");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencezz = (SwitchPreference) findPreference("tweaks_hide_nightmode");
        // Same three-step gate as the Wi-Fi calling switch: device flag, then isICE, then removal
        // below N.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_nightmode", 0) == 0);
        checkPreferencezz.setChecked(checked);
        if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencezz.setSummary(R.string.not_device);
                checkPreferencezz.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencezz.setSummary(R.string.not_ice);
                checkPreferencezz.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (androidVersion < Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(filterPref);
        }

        filterPref = findPreference("led_during_charge");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferenceuse = (SwitchPreference) findPreference("led_during_charge");
        // Loaded through TweaksHelper.readAccBoolean, the same reader the click handler uses to
        // derive the new value.
        if (TweaksHelper.readAccBoolean("Android_App_Framework", "NMS_feature_flashlight_during_charging")) {
            checkPreferenceuse.setChecked(true);
        } else {
            checkPreferenceuse.setChecked(false);
        }
        // The version check comes first, so on N or newer the entry is removed before any device
        // or root check; below N it is gated on isHTCDevice and then on root.
        if (androidVersion >= Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTCDevice) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenceuse.setSummary(R.string.not_ice);
                checkPreferenceuse.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isDeviceRooted) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenceuse.setSummary(R.string.not_rooted);
                checkPreferenceuse.setSummaryOn(R.string.not_rooted);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        // Registered for clicks only; it holds no state and is never gated, and its click opens
        // another activity.
        filterPref = findPreference("systemui_tuner");
        filterPref.setOnPreferenceClickListener(this);

        filterPref = findPreference("tweaks_brightness_slider");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencezy = (SwitchPreference) findPreference("tweaks_brightness_slider");
        // Inverted mapping, gated on isHTC10 and then isICE; its click also posts a reboot
        // notification.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_brightness_slider", 0) == 0);
        checkPreferencezy.setChecked(checked);
        if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencezy.setSummary(R.string.not_device);
                checkPreferencezy.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencezy.setSummary(R.string.not_ice);
                checkPreferencezy.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_small_tiles");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencetl = (SwitchPreference) findPreference("tweaks_small_tiles");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_small_tiles", 0) == 1);
        checkPreferencetl.setChecked(checked);
        // Removed on any version newer than M; on M or older it is gated on isHTC10 and then
        // isICE.
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencetl.setSummary(R.string.not_device);
                checkPreferencetl.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencetl.setSummary(R.string.not_ice);
                checkPreferencetl.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_4_columns");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencez4 = (SwitchPreference) findPreference("tweaks_4_columns");
        // Stored as a plain 1/0 with no inversion; gated like the small tiles switch.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_4_columns", 0) == 1);
        checkPreferencez4.setChecked(checked);
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencez4.setSummary(R.string.not_device);
                checkPreferencez4.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencez4.setSummary(R.string.not_ice);
                checkPreferencez4.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_tiles_columns");
        filterPref.setOnPreferenceChangeListener(this);
        mQsColumns = (ListPreference) findPreference("tweaks_tiles_columns");
        // Unlike the small tiles and four-column switches, the column list is removed only on
        // exactly M; other versions keep it, subject to isICE.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                // Lists have no summaryOn, so the plain summary alone carries the reason.
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_qs_color_enable");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefezbm = (SwitchPreference) findPreference("tweaks_qs_color_enable");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_qs_color_enable", 0) == 1);
        checkPrefezbm.setChecked(checked);
        // Removed only below M; no isICE check applies.
        if (androidVersion < Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(findPreference("tweaks_qs_color_enable"));
        }

        filterPref = findPreference("tweaks_tiles_rows");
        filterPref.setOnPreferenceChangeListener(this);
        mQsRows = (ListPreference) findPreference("tweaks_tiles_rows");
        // Same exact-M removal as the column list; both lists post a reboot notification when
        // changed.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_qs_color_pref");
        filterPref.setOnPreferenceClickListener(this);
        mQSColourPref = findPreference("tweaks_qs_color_pref");
        // The picker entry disappears on exactly M; on other versions it is gated on isICE.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_tile_color_off_pref");
        filterPref.setOnPreferenceClickListener(this);
        mQSTileColourOffPref = findPreference("tweaks_tile_color_off_pref");
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_qs_color_reset");
        filterPref.setOnPreferenceClickListener(this);
        // The reset entry has no isICE gate, so on other versions it stays usable even on a
        // non-ICE device.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        }

        filterPref = findPreference("tweaks_tile_color_enabled");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefw2m = (SwitchPreference) findPreference("tweaks_tile_color_enabled");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_tile_color_enabled", 0) == 1);
        checkPrefw2m.setChecked(checked);
        // Removed only on exactly M, with no device or isICE gate.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        }

        filterPref = findPreference("tweaks_tile_color_pref");
        filterPref.setOnPreferenceClickListener(this);
        mQSTileColourPref = findPreference("tweaks_tile_color_pref");
        // Tile colour picker is removed on exactly M and is otherwise always enabled.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        }

        filterPref = findPreference("tweaks_qs_pulldown");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefy2m = (SwitchPreference) findPreference("tweaks_qs_pulldown");
        // A missing key reads as 1, so this switch starts on unless the setting was explicitly
        // stored as 0.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_qs_pulldown", 1) == 1);
        checkPrefy2m.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefy2m.setSummary(R.string.not_ice);
                checkPrefy2m.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_pulldown_user");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencekkz = (SwitchPreference) findPreference("tweaks_pulldown_user");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_pulldown_user", 0) == 1);
        checkPreferencekkz.setChecked(checked);
        // Removed on versions newer than M, otherwise gated on isHTC10 then isICE, like the other
        // device-specific pulldown entries.
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencekkz.setSummary(R.string.not_device);
                checkPreferencekkz.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencekkz.setSummary(R.string.not_ice);
                checkPreferencekkz.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_hide_multi_user_switch");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencekkxaz= (SwitchPreference) findPreference("tweaks_hide_multi_user_switch");
        // Inverted mapping; removed on exactly M rather than on newer versions.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_multi_user_switch", 0) == 0);
        checkPreferencekkxaz.setChecked(checked);
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencekkxaz.setSummary(R.string.not_device);
                checkPreferencekkxaz.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencekkxaz.setSummary(R.string.not_ice);
                checkPreferencekkxaz.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_pulldown_percent");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencekk = (SwitchPreference) findPreference("tweaks_pulldown_percent");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_pulldown_percent", 0) == 1);
        checkPreferencekk.setChecked(checked);
        // Removed above M; on M or older only isICE gates it.
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencekk.setSummary(R.string.not_ice);
                checkPreferencekk.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_show_signal");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefa2m = (SwitchPreference) findPreference("tweaks_show_signal");
        // Plain 1/0 switch gated on isICE; its click posts a reboot notification.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_show_signal", 0) == 1);
        checkPrefa2m.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefa2m.setSummary(R.string.not_ice);
                checkPrefa2m.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_show_full_alarm");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencep2m = (SwitchPreference) findPreference("tweaks_show_full_alarm");
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_show_full_alarm", 0) == 1);
        checkPreferencep2m.setChecked(checked);
        // Version gate only, with no isICE check.
        if (androidVersion < Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(findPreference("tweaks_show_full_alarm"));
        }

        filterPref = findPreference("qs_location_advanced");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferenceg2m = (SwitchPreference) findPreference("qs_location_advanced");
        // Defaults to on when the key is missing, like the quick settings pulldown switch.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "qs_location_advanced", 1) == 1);
        checkPreferenceg2m.setChecked(checked);
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenceg2m.setSummary(R.string.not_device);
                checkPreferenceg2m.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferenceg2m.setSummary(R.string.not_ice);
                checkPreferenceg2m.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_clock_position");
        filterPref.setOnPreferenceChangeListener(this);
        mClock = (ListPreference) findPreference("tweaks_clock_position");
        // Position list: removed on exactly M, otherwise gated on isICE.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref= findPreference("tweaks_hide_clock");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefaze = (SwitchPreference) findPreference("tweaks_hide_clock");
        // Despite the "hide" in its key this switch is not inverted: stored 1 shows checked and a
        // checked click writes 1.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_clock", 0) == 1);
        checkPrefaze.setChecked(checked);
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefaze.setSummary(R.string.not_ice);
                checkPrefaze.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref= findPreference("tweaks_centre_clock");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPreferencenm = (SwitchPreference) findPreference("tweaks_centre_clock");
        // Plain 1/0 switch removed above M; its click posts a reboot notification.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_centre_clock", 0) == 1);
        checkPreferencenm.setChecked(checked);
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPreferencenm.setSummary(R.string.not_ice);
                checkPreferencenm.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref= findPreference("tweaks_clock_color");
        filterPref.setOnPreferenceClickListener(this);
        mClockColourPref = findPreference("tweaks_clock_color");
        // Clock colour picker follows the same exact-M removal as the quick settings picker.
        if (androidVersion == Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref= findPreference("tweaks_clock_color_reset");
        filterPref.setOnPreferenceClickListener(this);
        // Reset entry: removed on exactly M and never gated on isICE.
        if (androidVersion== Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        }

        filterPref= findPreference("tweaks_ampm_style");
        filterPref.setOnPreferenceChangeListener(this);
        mAmPm = (ListPreference) findPreference("tweaks_ampm_style");
        // The AM/PM list is gated on isICE only and has no version check.
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_battery_percent");
        filterPref.setOnPreferenceChangeListener(this);
        mBattery = findPreference("tweaks_battery_percent");
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref= findPreference("tweaks_hide_battery_icon_10");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefav = (SwitchPreference) findPreference("tweaks_hide_battery_icon_10");
        // Inverted mapping; a missing key shows the switch on, and each click posts a reboot
        // notification.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_battery_icon_10", 0) == 0);
        checkPrefav.setChecked(checked);
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefav.setSummary(R.string.not_device);
                checkPrefav.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefav.setSummary(R.string.not_ice);
                checkPrefav.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tuner_status_bar_show_battery_percent");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefau = (SwitchPreference) findPreference("tuner_status_bar_show_battery_percent");
        // Plain 1/0 switch with default 0, removed above M and gated on isHTC10 then isICE.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "tuner_status_bar_show_battery_percent", 0) == 1);
        checkPrefau.setChecked(checked);
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefau.setSummary(R.string.not_device);
                checkPrefau.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefau.setSummary(R.string.not_ice);
                checkPrefau.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("status_bar_show_battery_percent");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPrefa = (SwitchPreference) findPreference("status_bar_show_battery_percent");
        // A missing key reads as 1, so this switch starts on; gated on isICE only.
        checked = (Settings.System.getInt(getContext().getContentResolver(), "status_bar_show_battery_percent", 1) == 1);
        checkPrefa.setChecked(checked);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPrefa.setSummary(R.string.not_ice);
                checkPrefa.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        // Category removals run last; removing a category takes every entry inside it. isICE
        // decides which set goes: an ICE device loses only "hiddenoptions", any other device loses
        // the three feature categories.
        if (isICE) getPreferenceScreen().removePreference(findPreference("hiddenoptions"));
        if (!isICE) getPreferenceScreen().removePreference(findPreference("qs_mods_cat"));
        if (!isICE) getPreferenceScreen().removePreference(findPreference("clock_cat"));
        if (!isICE) getPreferenceScreen().removePreference(findPreference("bat_cat"));
    }

    /**
     * Dispatches on the key through a run of independent if blocks; keys are distinct, so at most
     * one block runs per click. The framework toggles a switch before calling this listener, so
     * isChecked() already gives the new state.
     */
    public boolean onPreferenceClick(Preference preference) {
        // getKey() is safe to compare here only for entries found by key in onCreate, since those
        // all carry a key.
        if (preference.getKey().equals("traffic_color_pref")) {
            // Colour entries vibrate and open a picker seeded with the stored colour; the listener
            // passed in is what writes the chosen value.
            phoneVibe.vibrate(HapticVal);
            // If the colour was never stored, the picker starts from white.
            ColorPickerDialog cp = new ColorPickerDialog(
                    getContext(),
                    mColorChangeListener,
                    Settings.System.getInt(getContext().getContentResolver(), "tweaks_traffic_color", Color.WHITE));
            cp.show();
        }
        if (preference.getKey().equals("battery_bar_color_pref")) {
            phoneVibe.vibrate(HapticVal);
            ColorPickerDialog cp = new ColorPickerDialog(
                    getContext(),
                    mBatColorChangeListener,
                    Settings.System.getInt(getContext().getContentResolver(), "battery_bar_color", Color.WHITE));
            cp.show();
        }
        if (preference.getKey().equals("status_bar_brightness_control")) {
            // Standard switch branch: checked becomes 1, unchecked 0, and the value is written to
            // the key of the same name. Vibration and toast run only if the write returns without
            // throwing.
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "status_bar_brightness_control", value);
                phoneVibe.vibrate(HapticVal);
                // Toast text is the title, a space and the written number, for example the title
                // followed by " 1" after switching on.
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_qs_vibrate")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_qs_vibrate", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_traffic_view")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_traffic_view", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tuner_status_bar_show_battery_percent")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tuner_status_bar_show_battery_percent", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("status_bar_show_battery_percent")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "status_bar_show_battery_percent", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("battery_bar_style")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "battery_bar_style", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_hide_powersaver")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            // Inverted write that matches the ==0 read in onCreate: checked writes 0, unchecked
            // writes 1.
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_powersaver", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_tile_color_enabled")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_tile_color_enabled", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                // The reboot notification is posted only when tile colouring is switched off
                // (value 0), not when it is switched on.
                if (value == 0) tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_qs_color_enable")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_qs_color_enable", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_battery_icon_10")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            // Inverted write paired with the ==0 read; a reboot notification follows every change.
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_battery_icon_10", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_centre_clock")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_centre_clock", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                // Centre clock, hide clock and user pulldown each post a reboot notification after
                // a successful write.
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_clock")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_clock", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_pulldown_user")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_pulldown_user", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_multi_user_switch")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            // Inverted: checked writes 0, matching the ==0 read used to set the switch.
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_multi_user_switch", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_ime")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_ime", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_expand_notifications")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_expand_notifications", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_boomsound")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_boomsound", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_gps")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_gps", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_wificalling")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            // Same inverted write as the GPS switch; no reboot notification is posted.
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_wificalling", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_hide_nightmode")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
           int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_hide_nightmode", value);
               phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
               tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_qs_color_reset")) {
            try {
                // Writes 0 instead of deleting the key, so the next time the picker opens it
                // starts from 0, not from the white default used for a missing key.
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_qs_color", 0);
                phoneVibe.vibrate(HapticVal);
                // The toast always ends in 0 because this entry has no switch state.
                tweaksHelper.MakeToast(preference.getTitle() + " " + 0);

                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
               tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_clock_color_reset")) {
            try {
                // Clock colour reset works like the quick settings reset: it stores 0, toasts and
                // posts a reboot notification.
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_clock_color", 0);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + 0);

                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_brightness_slider")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            // Inverted write followed by a reboot notification.
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_brightness_slider", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_htcsync_notification")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_htcsync_notification", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_mtp_notification")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_mtp_notification", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("heads_up_notifications_enabled")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                // Written to Settings.Global, matching the table read in onCreate.
                Settings.Global.putInt(getContext().getContentResolver(), "heads_up_notifications_enabled", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_small_tiles")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            final int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_small_tiles", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                // After the write succeeds, a dialog offers to restart SystemUI right away instead
                // of posting a reboot notification.
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getContext());
                alertDialog2.setTitle(getResources().getString(R.string.app_name));
                alertDialog2.setMessage(getResources().getString(R.string.sysui_restart));
                alertDialog2.setIcon(R.drawable.app_icon);
                alertDialog2.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Restart SystemUI through a root shell so the new tile size takes effect
                        command = new Command(0, new String[] { "pkill com.android.systemui" });
                        try {
                            // getShell(true) asks for a root shell; a refused or timed-out request
                            // raises one of the caught exceptions, which are only printed, so the
                            // setting stays written without a restart.
                            RootTools.getShell(true).add(command);
                            // The root shell is closed straight after the command is queued.
                            RootTools.closeShell(true);
                        } catch (IOException | RootDeniedException | TimeoutException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Only a positive button is set, so dismissing the dialog leaves the new value
                // stored and SystemUI running.
                alertDialog2.show();

            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_4_columns")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_4_columns", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                // Column count changes post a reboot notification rather than offering the
                // SystemUI restart used for small tiles.
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_qs_pulldown")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_qs_pulldown", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_pulldown_percent")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_pulldown_percent", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("qs_location_advanced")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
           int value = checked ? 1 : 0;
            try {
                // Plain 1/0 write for a switch whose read defaults to 1.
                Settings.System.putInt(getContext().getContentResolver(), "qs_location_advanced", value);
               phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
               tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_show_signal")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_show_signal", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_show_full_alarm")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_show_full_alarm", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // The new value is derived from the value stored now, read again here, rather than from
        // the switch's checked state; TweaksHelper.returnSwitch turns the old string into the new
        // one before RootUtils.setAcc applies it.
        if (preference.getKey().equals("led_during_charge")) {
            phoneVibe.vibrate(HapticVal);
            String accFile = "Android_App_Framework";
            String valueType = "boolean";
            String accKey = "NMS_feature_flashlight_during_charging";
            // Boolean.toString yields "true" or "false", so setAcc receives the old and new values
            // as those strings along with the "boolean" type.
            String oldstring = Boolean.toString(TweaksHelper.readAccBoolean(accFile, accKey));
            String newstring = TweaksHelper.returnSwitch(oldstring);
            try {
                RootUtils.setAcc(valueType, accKey, oldstring, newstring);
                tweaksHelper.MakeToast(preference.getTitle() + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("nfc_show_icon")) {
            phoneVibe.vibrate(HapticVal);
            String accFile = "Android_Core_Framework";
            String valueType = "integer";
            String accKey = "nfc_show_icon";
            // Integer variant of the previous branch: the stored number, such as 1, becomes the
            // string "1" before returnSwitch and setAcc run with the "integer" type.
            String oldstring = Integer.toString(TweaksHelper.readAccInteger(accFile, accKey));
            String newstring = TweaksHelper.returnSwitch(oldstring);
            try {
                RootUtils.setAcc(valueType, accKey, oldstring, newstring);
                tweaksHelper.MakeToast(preference.getTitle() + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_adb_notification")) {
            phoneVibe.vibrate(HapticVal);
            SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
            // Root is checked again from the cached flag at click time instead of relying on the
            // entry having been disabled in onCreate.
            boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
            if (isDeviceRooted) {
                // The property is read again here, so the new value comes from the current
                // property, not the state captured when the screen was built. setProp is not
                // inside a try block, so anything it throws leaves this handler.
                String newstring = TweaksHelper.returnSwitch(SystemProperties.get(USBD));
                RootUtils.setProp(USBD, newstring);
                tweaksHelper.MakeToast(USBD + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } else {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("systemui_tuner")) {
            phoneVibe.vibrate(HapticVal);
            try {
                Intent intent = new Intent();
                // unflattenFromString takes "package/class", and a class starting with a dot is
                // resolved against the package name.
                intent.setComponent(ComponentName.unflattenFromString("com.android.systemui/.tuner.TunerActivity"));
                startActivity(intent);
            } catch (Exception e) {
                tweaksHelper.MakeToastLong("Make sure System Tuner is activated first by long pressing status bar wheel till a wrench icon appears next to it");
            }
        }


        if (preference.getKey().equals("tweaks_tile_color_pref")) {
            phoneVibe.vibrate(HapticVal);
            ColorPickerDialog cp = new ColorPickerDialog(
                    getContext(),
                    mQSTileChangeListener,
                    Settings.System.getInt(getContext().getContentResolver(), "tweaks_tile_color_on", Color.WHITE));
            cp.show();
        }

        if (preference.getKey().equals("tweaks_tile_color_off_pref")) {
            phoneVibe.vibrate(HapticVal);
            ColorPickerDialog cp = new ColorPickerDialog(
                    getContext(),
                    mQSTileOffChangeListener,
                    Settings.System.getInt(getContext().getContentResolver(), "tweaks_tile_color_off", Color.WHITE));
            cp.show();
        }

        if (preference.getKey().equals("tweaks_qs_color_pref")) {
            phoneVibe.vibrate(HapticVal);
            ColorPickerDialog cp = new ColorPickerDialog(
                    getContext(),
                    mQSChangeListener,
                    Settings.System.getInt(getContext().getContentResolver(), "tweaks_qs_color", Color.WHITE));
            cp.show();
        }

        if (preference.getKey().equals("tweaks_clock_color")) {
            phoneVibe.vibrate(HapticVal);
            ColorPickerDialog cp = new ColorPickerDialog(
                    getContext(),
                    mClockColorListener,
                    Settings.System.getInt(getContext().getContentResolver(), "tweaks_clock_color", Color.WHITE));
            cp.show();
        }
        // No branch consumes the click, so false lets the framework carry on with its default
        // click handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mBatheight) {
            phoneVibe.vibrate(HapticVal);
            // Starts at 0, so if no entry value matches the new value, the first entry is written
            // instead.
            int index = 0;
            CharSequence[] entries = ((ListPreference) preference).getEntryValues();
            for (int i = 0; i < entries.length; i++) {
                // CharSequence.equals on the entry compares against newValue, which a
                // ListPreference passes as a String.
                if (entries[i].equals(newValue)) {
                    index = i;
                    break;
                }
            }
            // The matched entry equals newValue, so this parses the chosen string; for example,
            // entry values "2","4","6" with "4" chosen stop the loop at i = 1 and write 4. A
            // non-numeric entry throws NumberFormatException, which is not caught here.
            int newint = Integer.parseInt("" + entries[index]);
            Settings.System.putInt(getContext().getContentResolver(), "battery_bar_height", newint);
        return true;
        } else if (preference == mQsColumns) {
            phoneVibe.vibrate(HapticVal);
            int index = 0;
            CharSequence[] entries = ((ListPreference) preference).getEntryValues();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(newValue)) {
                    index = i;
                    break;
                }
            }
            int newint = Integer.parseInt("" + entries[index]);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_tiles_columns", newint);
            // Column, row, clock position, AM/PM and battery percentage changes all post a reboot
            // notification; battery bar height does not.
            tweaksHelper.createRebootNotification();
            return true;
        } else if (preference == mQsRows) {
            phoneVibe.vibrate(HapticVal);
            int index = 0;
            CharSequence[] entries = ((ListPreference) preference).getEntryValues();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(newValue)) {
                    index = i;
                    break;
                }
            }
            int newint = Integer.parseInt("" + entries[index]);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_tiles_rows", newint);
            tweaksHelper.createRebootNotification();
            return true;
        } else if (preference == mClock) {
            phoneVibe.vibrate(HapticVal);
            int index = 0;
            CharSequence[] entries = ((ListPreference) preference).getEntryValues();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(newValue)) {
                    index = i;
                    break;
                }
            }
            int newint = Integer.parseInt("" + entries[index]);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_clock_position", newint);
            tweaksHelper.createRebootNotification();
            return true;
        } else if (preference == mAmPm) {
            phoneVibe.vibrate(HapticVal);
            int index = 0;
            CharSequence[] entries = ((ListPreference) preference).getEntryValues();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(newValue)) {
                    index = i;
                    break;
                }
            }
            int newint = Integer.parseInt("" + entries[index]);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_ampm_style", newint);
            // An extra warning toast precedes the reboot notification for the AM/PM style.
            tweaksHelper.MakeToast(getResources().getString(R.string.toast_warm_clock));
            tweaksHelper.createRebootNotification();
            return true;
        } else if (preference == mBattery) {
            phoneVibe.vibrate(HapticVal);
            int index = 0;
            // The cast relies on the XML declaring this entry as a ListPreference, since the field
            // itself is typed as Preference.
            CharSequence[] entries = ((ListPreference) preference).getEntryValues();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(newValue)) {
                    index = i;
                    break;
                }
            }
            int newint = Integer.parseInt("" + entries[index]);
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_battery_percent", newint);
            tweaksHelper.createRebootNotification();
            return true;
        }
        // Only the six registered lists reach the branches above; for any other preference, false
        // rejects the change and nothing is stored.
        return false;
    }
}
