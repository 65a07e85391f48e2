/*
 * Builds a settings screen from the ui_prefs XML. Each switch's state is read either from
 * Settings.System keys or through TweaksHelper's acc reads, and the user's changes are written
 * back the same way. onCreate uses device flags cached in the app's TweaksSettings file to decide,
 * for each preference, whether it is shown, disabled with a not_ice or not_rooted summary, or
 * removed. onPreferenceClick dispatches on the preference key: plain switches store 1 or 0,
 * acc-backed switches are flipped through RootUtils.setAcc, and the three trigger entries open a
 * SeekDialog whose listeners write percentages live. onPreferenceChange confirms the app whitelist
 * and stores the chosen package names joined with "|". Turning the circle bar on or off, or
 * clearing the whitelist, replaces this fragment with a new instance so that onCreate runs again
 * against the new state.
 */
package com.ice.tweaks.Fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ice.tweaks.R;
import com.ice.tweaks.Utility.RootUtils;
import com.ice.tweaks.Utility.SeekDialog;
import com.ice.tweaks.Utility.TweaksHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is the click listener for every switch and trigger entry, and the change listener
 * for the whitelist. Both callbacks therefore receive preferences wired up in onCreate and must
 * tell them apart, by key in onPreferenceClick and by identity in onPreferenceChange.
 */
public class UI extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Read once, when each instance is constructed, from the acc value system/vibration_duration.
     * It is passed to Vibrator.vibrate as the length in milliseconds for every haptic tap on this
     * screen. A fragment rebuilt through the back stack reads the value again.
     */
    private final int HapticVal = TweaksHelper.readAccInteger("system", "vibration_duration" );

    /**
     * Holds the whitelist preference. onPreferenceChange compares against it by identity. The
     * background thread started in onCreate fills in its choices later, on the UI thread.
     */
    private MultiSelectListPreference circleAppList;

    /**
     * Scratch reference that onCreate points at each preference in turn, only to attach a listener
     * and apply the availability rules; after onCreate it refers to the whitelist entry.
     */
    private Preference filterPref;

    private Vibrator phoneVibe;
    private TweaksHelper tweaksHelper;
    private SeekDialog seekDialog;
    /**
     * Each trigger dialog is created anew on every click. The field keeps the latest one so that
     * its Apply listener can dismiss it.
     */
    private AlertDialog ACHeightDialog;
    private AlertDialog ACWidthDialog;
    private AlertDialog ACPositionDialog;
    /**
     * These progress values mirror the seek bars and are what each Apply listener writes. They are
     * loaded from Settings when a dialog opens, then changed by the seek, plus and minus
     * listeners.
     */
    private int ACHeightProgress;
    private int ACWidthProgress;
    private int ACPositionProgress;
    private SeekBar ACHeightSeek;
    private SeekBar ACWidthSeek;
    private SeekBar ACPositionSeek;
    private TextView ACHeightValue;
    private TextView ACWidthValue;
    private TextView ACPositionValue;
    private Button ACHeightMinus;
    private Button ACHeightPlus;
    private Button ACHeightApply;
    private Button ACWidthMinus;
    private Button ACWidthPlus;
    private Button ACWidthApply;
    private Button ACPositionMinus;
    private Button ACPositionPlus;
    private Button ACPositionApply;
    /**
     * These maximums give each seek bar the range 0..99. The plus listeners stop at these values
     * and the minus listeners stop at 0.
     */
    private final int ACHeightSeekMax = 99;
    private final int ACWidthSeekMax = 99;
    private final int ACPositionSeekMax = 99;

    /**
     * Returns "" for a null or empty iterable. Otherwise it joins the String.valueOf of each
     * element, with separator between elements only, so ["a","b"] with "|" gives "a|b" and ["a"]
     * gives "a".
     */
    private static String join(Iterable<?> iterable, String separator) {

        Iterator<?> oIter;
        // The iterator is created inside the condition, and only after the null check has passed,
        // because the || short-circuits.
        if (iterable == null || (!(oIter = iterable.iterator()).hasNext()))
            return "";
        StringBuilder oBuilder = new StringBuilder(String.valueOf(oIter.next()));
        while (oIter.hasNext())
            oBuilder.append(separator).append(oIter.next());
        return oBuilder.toString();

    }

    /**
     * Inflates ui_prefs, then handles each preference in the same steps: attach this fragment as
     * listener, load the current state into the switch, then apply the availability rules based on
     * the cached flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These device flags come from the app's own "TweaksSettings" file, not from the system. A
        // missing flag reads as false, and a missing androidVersion reads as M.
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        // When true, preferences that cannot apply to this device are removed; when false they
        // stay visible but disabled, with a summary giving the reason.
        boolean hideUnavailable = sharedPref.getBoolean("hideUnavailable", false);
        boolean isHTCDevice = sharedPref.getBoolean("isHTCDevice", false);
        boolean isHTC10 = sharedPref.getBoolean("isHTC10", false);
        sharedPref.getBoolean("isHTC9", false);
        boolean isHTC8 = sharedPref.getBoolean("isHTC8", false);
        boolean isICE = sharedPref.getBoolean("isICE", false);
        boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
        boolean checked;
        // Only the custom menu rule below consults this value.
        int androidVersion = sharedPref.getInt("androidVersion", Build.VERSION_CODES.M);

        // Must run before any findPreference call, since the preferences exist only after
        // inflation.
        addPreferencesFromResource(R.xml.ui_prefs);

        phoneVibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // TweaksHelper and SeekDialog both take the fragment's context; every toast, notification
        // and trigger dialog below goes through these two instances.
        tweaksHelper = new TweaksHelper(getContext());
        seekDialog = new SeekDialog(getContext());

        filterPref = findPreference("tweaks_custom_menu");
        filterPref.setOnPreferenceClickListener(this);
        // This is the same object as filterPref, found again by key. The cast requires that the
        // XML entry be a SwitchPreference.
        SwitchPreference checkPref = (SwitchPreference) findPreference("tweaks_custom_menu");
        // Reads with default 0, so a key that was never written shows as off; only an exact 1
        // counts as on, so a stored 2 would also show as off.
        checked = Settings.System.getInt(getContext().getContentResolver(), "tweaks_custom_menu", 0) == 1;
        checkPref.setChecked(checked);
        // Non-ICE devices get the usual disable-or-remove treatment. On ICE, the entry is removed
        // outright, whatever hideUnavailable says, when the device is an HTC 10 on Android N or
        // later.
        if(!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_ice);
                // summaryOn is set too, because a SwitchPreference shows summaryOn instead of
                // summary while checked, and the not_ice text would otherwise vanish for a checked
                // switch.
                checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if(androidVersion >= Build.VERSION_CODES.N && isHTC10) {
            getPreferenceScreen().removePreference(filterPref);
        }

        // Same wiring and non-ICE rule as the custom menu, without the version check.
        filterPref = findPreference("tweak_prism_landscape");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref1 = (SwitchPreference) findPreference("tweak_prism_landscape");
        checked = Settings.System.getInt(getContext().getContentResolver(), "tweak_prism_landscape", 0) == 1;
        checkPref1.setChecked(checked);
        if(!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref1.setSummary(R.string.not_ice);
                checkPref1.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_all_rotations");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref2 = (SwitchPreference) findPreference("tweaks_all_rotations");
        checked = Settings.System.getInt(getContext().getContentResolver(), "tweaks_all_rotations", 0) == 1;
        checkPref2.setChecked(checked);
        if(!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref2.setSummary(R.string.not_ice);
                checkPref2.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_infinite_folder");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref3 = (SwitchPreference) findPreference("tweaks_infinite_folder");
        checked = Settings.System.getInt(getContext().getContentResolver(), "tweaks_infinite_folder", 0) == 1;
        checkPref3.setChecked(checked);
        if(!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref3.setSummary(R.string.not_ice);
                checkPref3.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_apm");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref4 = (SwitchPreference) findPreference("tweaks_apm");
        // Unlike the other switches, the default here is 1, so tweaks_apm shows as on until the
        // key is written.
        checked = Settings.System.getInt(getContext().getContentResolver(), "tweaks_apm", 1) == 1;
        checkPref4.setChecked(checked);
        if(!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref4.setSummary(R.string.not_ice);
                checkPref4.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_new_recentapps");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref5 = (SwitchPreference) findPreference("tweaks_new_recentapps");
        // The state comes from the acc value support_new_recent_apps_feature rather than from
        // Settings.System, and a click flips it through RootUtils, not through putInt.
        if (TweaksHelper.readAccBoolean("system", "support_new_recent_apps_feature" ))
            checkPref5.setChecked(true);
        else
            checkPref5.setChecked(false);
        if(!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref5.setSummary(R.string.not_ice);
                checkPref5.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("support_china_sense_feature");
        filterPref.setOnPreferenceClickListener(this);
        // checkPref5 is reused here for a different key and again later for the circle bar switch.
        checkPref5 = (SwitchPreference) findPreference("support_china_sense_feature");
        if (TweaksHelper.readAccBoolean("system", "support_china_sense_feature" ))
            checkPref5.setChecked(true);
        else
            checkPref5.setChecked(false);
        // This entry depends on the HTC and root flags rather than on isICE. A non-HTC device gets
        // the not_ice summary, and the root check is reached only on HTC devices.
        if(!isHTCDevice) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref5.setSummary(R.string.not_ice);
                checkPref5.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if(!isDeviceRooted) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref5.setSummary(R.string.not_rooted);
                checkPref5.setSummaryOn(R.string.not_rooted);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }


        filterPref = findPreference("tweaks_brightness_slider");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref6 = (SwitchPreference) findPreference("tweaks_brightness_slider");
        checked = Settings.System.getInt(getContext().getContentResolver(), "tweaks_brightness_slider", 0) == 1;
        checkPref6.setChecked(checked);
        if(!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref6.setSummary(R.string.not_ice);
                checkPref6.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if (!isHTC8) {
                getPreferenceScreen().removePreference(filterPref);
        }



        filterPref = findPreference("enable_app_circle_bar");
        filterPref.setOnPreferenceClickListener(this);
        checkPref5 = (SwitchPreference) findPreference("enable_app_circle_bar");
        // From here on, checked holds the circle bar setting; the not_ice summaries near the end
        // of onCreate rely on it.
        checked = Settings.System.getInt(getContext().getContentResolver(),"enable_app_circle_bar", 0) == 1;
        checkPref5.setChecked(checked);

        filterPref = findPreference("app_circle_bar_trigger_height");
        filterPref.setOnPreferenceClickListener(this);
        // The trigger entries live inside the app_circle_bar group, so they must be removed from
        // that group, not from the screen. Because toggling the bar rebuilds the fragment, they
        // reappear once the setting becomes 1.
        if(Settings.System.getInt(getContext().getContentResolver(),"enable_app_circle_bar", 0) == 0) {
            ((PreferenceGroup) findPreference("app_circle_bar")).removePreference(findPreference("app_circle_bar_trigger_height"));
        }

        filterPref = findPreference("app_circle_bar_trigger_width");
        filterPref.setOnPreferenceClickListener(this);
        if(Settings.System.getInt(getContext().getContentResolver(),"enable_app_circle_bar", 0) == 0) {
            ((PreferenceGroup) findPreference("app_circle_bar")).removePreference(findPreference("app_circle_bar_trigger_width"));
        }

        filterPref = findPreference("app_circle_bar_trigger_top");
        filterPref.setOnPreferenceClickListener(this);
        if(Settings.System.getInt(getContext().getContentResolver(),"enable_app_circle_bar", 0) == 0) {
            ((PreferenceGroup) findPreference("app_circle_bar")).removePreference(findPreference("app_circle_bar_trigger_top"));
        }


        filterPref = findPreference("whitelist_app_circle_bar");
        filterPref.setOnPreferenceChangeListener(this);
        circleAppList = (MultiSelectListPreference) findPreference("whitelist_app_circle_bar");
        if(Settings.System.getInt(getContext().getContentResolver(),"enable_app_circle_bar", 0) == 0) {
            ((PreferenceGroup) findPreference("app_circle_bar")).removePreference(findPreference("whitelist_app_circle_bar"));
        } else {
                // Until the scan below is done the whitelist offers no apps, so a tap shows an
                // empty list rather than failing.
                circleAppList.setEntries(new CharSequence[0]);
                circleAppList.setEntryValues(new CharSequence[0]);
                // Fill the whitelist choices with the installed apps in the background
                new Thread() {
                public void run() {
                    // Runs off the UI thread, so the package query and the label loading do not
                    // block the screen.
                    PackageManager pm = getContext().getPackageManager();
                    // Flag 0 asks for every installed application, without extra metadata.
                    List<ApplicationInfo> appListInfo = pm.getInstalledApplications(0);
                    // Sorting by display label puts the choices in alphabetical order by name; the
                    // two arrays below follow that same order.
                    Collections.sort(appListInfo, new ApplicationInfo.DisplayNameComparator(pm));
                    // entries[i] is the label shown and entryValues[i] is the package name kept
                    // for the same app; getValues later returns these package names.
                    final CharSequence[] entries = new CharSequence[appListInfo.size()];
                    final CharSequence[] entryValues = new CharSequence[appListInfo.size()];
                    // If loadLabel throws, the loop stops, and the remaining slots of both arrays
                    // stay null; the arrays are still handed over below.
                    try {
                        int i = 0;
                        for (ApplicationInfo p : appListInfo) {
                            entries[i] = p.loadLabel(pm);
                            entryValues[i] = p.packageName;
                            i++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The list is handed over on the UI thread, so a tap sees all of it or none.
                    getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    circleAppList.setEntries(entries);
                    circleAppList.setEntryValues(entryValues);
                    // The whitelist dialog's buttons, icon and title are also set only once the
                    // list is ready.
                    circleAppList.setNegativeButtonText("Cancel");
                    circleAppList.setPositiveButtonText("Continue");
                    circleAppList.setDialogIcon(R.drawable.app_icon);
                    circleAppList.setDialogTitle(getResources().getString(R.string.select_apps));
                    }
                    });
                }
            }.start();
        }
        // Group-level rule: on non-ICE devices the whole app_circle_bar group is either removed,
        // or disabled together with all its children.
        if(!isICE && hideUnavailable) {
            getPreferenceScreen().removePreference(findPreference("app_circle_bar"));
        } else if(!isICE) {
            findPreference("app_circle_bar").setEnabled(false);
            findPreference("enable_app_circle_bar").setSummary(R.string.not_ice);
            // Here checked is the circle bar setting read above. When it is 1, the trigger and
            // whitelist entries were not removed, so setting their summaries finds them.
            if (checked) findPreference("app_circle_bar_trigger_height").setSummary(R.string.not_ice);
            if (checked) findPreference("app_circle_bar_trigger_width").setSummary(R.string.not_ice);
            if (checked) findPreference("app_circle_bar_trigger_top").setSummary(R.string.not_ice);
            if (checked) findPreference("whitelist_app_circle_bar").setSummary(R.string.not_ice);
        }


        // Exactly one of hiddenoptions and hidden_features is removed, depending on isICE.
        if(isICE) {
            getPreferenceScreen().removePreference(findPreference("hiddenoptions"));
        }
        if(!isICE) {
            getPreferenceScreen().removePreference(findPreference("hidden_features"));
        }
    }

    /**
     * Every key check runs in turn, with no else, against the clicked preference. The trigger
     * branches return early on success; all other paths end in the final return true, marking the
     * click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equals("enable_app_circle_bar")) {

            phoneVibe.vibrate(HapticVal);
            int value;
            // isChecked already holds the new state, because a SwitchPreference toggles before its
            // click listener is called.
            boolean checked = ((SwitchPreference) preference).isChecked();
            if (checked)
                value = 1;
            else
                value = 0;

            try {
                Settings.System.putInt(getContext().getContentResolver(), "enable_app_circle_bar", value);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);

                // Replacing the fragment with a new UI runs onCreate again, which keeps or removes
                // the trigger and whitelist entries to match the value just written. The back
                // stack entry lets Back return to the previous instance.
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.container, new UI()).addToBackStack(null).commit();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("app_circle_bar_trigger_height")) {

            try {
                // The trigger overlay is shown while the dialog is open so that changes can be
                // seen live. Each Apply listener, or closing the dialog without it, sets it back
                // to 0.
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_show_trigger", 1);
                phoneVibe.vibrate(HapticVal);

                // The dialog is shown before its views are looked up, because an AlertDialog
                // installs its content only when it is shown.
                ACHeightDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAppBarHeight);
                ACHeightDialog.setOnCancelListener(hideTriggerListener);
                ACHeightDialog.show();

                ACHeightSeek = (SeekBar) ACHeightDialog.findViewById(R.id.seekbar1);
                ACHeightValue = (TextView) ACHeightDialog.findViewById(R.id.seek1Value);
                ACHeightMinus = (Button) ACHeightDialog.findViewById(R.id.minus1);
                ACHeightPlus = (Button) ACHeightDialog.findViewById(R.id.add1);
                ACHeightApply = (Button) ACHeightDialog.findViewById(R.id.apply);

                // The max is set before the progress, and the listener is attached after it, so
                // loading the stored value writes nothing back. A stored value above 99 is clamped
                // on the bar, while the label still shows the stored number.
                ACHeightSeek.setMax(ACHeightSeekMax);
                ACHeightProgress = Settings.System.getInt(getContext().getContentResolver(),"app_circle_bar_trigger_height", 0);
                ACHeightSeek.setProgress(ACHeightProgress);
                ACHeightValue.setText("Height = " + String.valueOf(ACHeightProgress) + "%");
                ACHeightSeek.setOnSeekBarChangeListener(ACHeightSeekListener);
                ACHeightPlus.setOnClickListener(ACHeightPlusListener);
                ACHeightMinus.setOnClickListener(ACHeightMinusListener);
                ACHeightApply.setOnClickListener(ACHeightApplyListener);

                // Returning here skips the remaining key checks. If any step above throws, the
                // toast is shown and control falls through to the final return true.
                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // Same flow as height, for app_circle_bar_trigger_width.
        if (preference.getKey().equals("app_circle_bar_trigger_width")) {

            try {
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_show_trigger", 1);
                phoneVibe.vibrate(HapticVal);

                ACWidthDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAppBarWidth);
                ACWidthDialog.setOnCancelListener(hideTriggerListener);
                ACWidthDialog.show();

                ACWidthSeek = (SeekBar) ACWidthDialog.findViewById(R.id.seekbar1);
                ACWidthValue = (TextView) ACWidthDialog.findViewById(R.id.seek1Value);
                ACWidthMinus = (Button) ACWidthDialog.findViewById(R.id.minus1);
                ACWidthPlus = (Button) ACWidthDialog.findViewById(R.id.add1);
                ACWidthApply = (Button) ACWidthDialog.findViewById(R.id.apply);

                ACWidthSeek.setMax(ACWidthSeekMax);
                ACWidthProgress = Settings.System.getInt(getContext().getContentResolver(),"app_circle_bar_trigger_width", 0);
                ACWidthSeek.setProgress(ACWidthProgress);
                ACWidthValue.setText("Width = " + String.valueOf(ACWidthProgress) + "%");
                ACWidthSeek.setOnSeekBarChangeListener(ACWidthSeekListener);
                ACWidthPlus.setOnClickListener(ACWidthPlusListener);
                ACWidthMinus.setOnClickListener(ACWidthMinusListener);
                ACWidthApply.setOnClickListener(ACWidthApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // Same flow as height, for app_circle_bar_trigger_top, labelled "From Top".
        if (preference.getKey().equals("app_circle_bar_trigger_top")) {

            try {
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_show_trigger", 1);
                phoneVibe.vibrate(HapticVal);

                ACPositionDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAppBarPosition);
                ACPositionDialog.setOnCancelListener(hideTriggerListener);
                ACPositionDialog.show();

                ACPositionSeek = (SeekBar) ACPositionDialog.findViewById(R.id.seekbar1);
                ACPositionValue = (TextView) ACPositionDialog.findViewById(R.id.seek1Value);
                ACPositionMinus = (Button) ACPositionDialog.findViewById(R.id.minus1);
                ACPositionPlus = (Button) ACPositionDialog.findViewById(R.id.add1);
                ACPositionApply = (Button) ACPositionDialog.findViewById(R.id.apply);

                ACPositionSeek.setMax(ACPositionSeekMax);
                ACPositionProgress = Settings.System.getInt(getContext().getContentResolver(),"app_circle_bar_trigger_top", 0);
                ACPositionSeek.setProgress(ACPositionProgress);
                ACPositionValue.setText("From Top = " + String.valueOf(ACPositionProgress) + "%");
                ACPositionSeek.setOnSeekBarChangeListener(ACPositionSeekListener);
                ACPositionPlus.setOnClickListener(ACPositionPlusListener);
                ACPositionMinus.setOnClickListener(ACPositionMinusListener);
                ACPositionApply.setOnClickListener(ACPositionApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }


        // Stores 1 or 0, then posts the notification from createPrismNotification. If the write
        // throws, the error toast is shown and no notification is posted.
        if (preference.getKey().equals("tweaks_custom_menu")) {
            int value;
            boolean checked = ((SwitchPreference) preference).isChecked();
            if (checked)
                value = 1;
            else
                value = 0;

            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_custom_menu", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createPrismNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // Same pattern as the custom menu, also followed by createPrismNotification.
        if (preference.getKey().equals("tweak_prism_landscape")) {
            int value;
            boolean checked = ((SwitchPreference) preference).isChecked();
            if (checked)
                value = 1;
            else
                value = 0;

            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweak_prism_landscape", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createPrismNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        if (preference.getKey().equals("tweaks_infinite_folder")) {
            int value;
            boolean checked = ((SwitchPreference) preference).isChecked();
            if (checked)
                value = 1;
            else
                value = 0;

            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_infinite_folder", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createPrismNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // Same pattern, but no notification is posted after the write.
        if (preference.getKey().equals("tweaks_apm")) {
            int value;
            boolean checked = ((SwitchPreference) preference).isChecked();
            if (checked)
                value = 1;
            else
                value = 0;

            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_apm", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // Same pattern, followed by createRebootNotification instead.
        if (preference.getKey().equals("tweaks_all_rotations")) {
            int value;
            boolean checked = ((SwitchPreference) preference).isChecked();
            if (checked)
                value = 1;
            else
                value = 0;

            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_all_rotations", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // Same pattern, followed by createSystemUINotification.
        if (preference.getKey().equals("tweaks_brightness_slider")) {
            int value;
            boolean checked = ((SwitchPreference) preference).isChecked();
            if (checked)
                value = 1;
            else
                value = 0;

            try {
                Settings.System.putInt(getContext().getContentResolver(), "tweaks_brightness_slider", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                tweaksHelper.createSystemUINotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // The new value is derived from the current acc value, not from the switch's checked
        // state. readAccBoolean gives "true" or "false", returnSwitch derives the new string from
        // it, and setAcc receives both the old and new strings with type "boolean".
        if (preference.getKey().equals("support_china_sense_feature")) {
            phoneVibe.vibrate(HapticVal);
            String section = "system";
            String type = "boolean";
            String key = "support_china_sense_feature";
            String oldstring = Boolean.toString(TweaksHelper.readAccBoolean(section,key));
            String newstring = TweaksHelper.returnSwitch(oldstring);

            try {
                RootUtils.setAcc(type, key, oldstring, newstring);
                tweaksHelper.MakeToast(preference.getTitle() + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        // The preference key differs from the acc key: the tweaks_new_recentapps entry flips
        // support_new_recent_apps_feature.
        if (preference.getKey().equals("tweaks_new_recentapps")) {
            phoneVibe.vibrate(HapticVal);
            String section = "system";
            String type = "boolean";
            String key = "support_new_recent_apps_feature";
            String oldstring = Boolean.toString(TweaksHelper.readAccBoolean(section,key));
            String newstring = TweaksHelper.returnSwitch(oldstring);

            try {
                RootUtils.setAcc(type, key, oldstring, newstring);
                tweaksHelper.MakeToast(preference.getTitle() + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }

        return true;
    }

    // Back or a tap outside closes a trigger dialog without Apply; the overlay is hidden then too.
    private final DialogInterface.OnCancelListener hideTriggerListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Only show_trigger is reset. Values already written live by the seek, plus and minus
            // listeners stay in Settings, even though Apply was not pressed.
            Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_show_trigger", 0);
        }
    };

    /**
     * Fires for user drags and also for setProgress calls from the plus and minus listeners. Each
     * reported progress is written to Settings at once, so the trigger overlay follows the bar.
     */
    private final SeekBar.OnSeekBarChangeListener ACHeightSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ACHeightProgress = progress;
            ACHeightValue.setText("Height = " + String.valueOf(ACHeightProgress) + "%");
            android.provider.Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_height", ACHeightProgress);
        }
    };

    private final View.OnClickListener ACHeightMinusListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            // Lower bound 0: at 0 the click changes nothing but still vibrates. Otherwise, 42
            // becomes 41, and setProgress fires the seek listener, which writes 41 again.
            if (ACHeightProgress != 0) {
                ACHeightProgress = ACHeightProgress - 1;
                ACHeightValue.setText("Height = " + String.valueOf(ACHeightProgress) + "%");
                ACHeightSeek.setProgress(ACHeightProgress);
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_height", ACHeightProgress);
                phoneVibe.vibrate(HapticVal);
            }

            phoneVibe.vibrate(HapticVal);
        }
    };

    private final View.OnClickListener ACHeightPlusListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            // Upper bound is ACHeightSeekMax: at 99 the click changes nothing; 98 becomes 99.
            if (ACHeightProgress != ACHeightSeekMax) {
                ACHeightProgress = ACHeightProgress + 1;
                ACHeightValue.setText("Height = " + String.valueOf(ACHeightProgress) + "%");
                ACHeightSeek.setProgress(ACHeightProgress);
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_height", ACHeightProgress);
                phoneVibe.vibrate(HapticVal);
            }

            phoneVibe.vibrate(HapticVal);
        }
    };

    /**
     * The value was already written live; Apply writes it once more, hides the trigger overlay,
     * confirms with a toast, then dismisses.
     */
    private final View.OnClickListener ACHeightApplyListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_height", ACHeightProgress);
            phoneVibe.vibrate(HapticVal);

            // Closing the dialog any other way resets show_trigger through hideTriggerListener.
            Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_show_trigger", 0);
            phoneVibe.vibrate(HapticVal);
            // The height string is followed directly by the number and "%", so progress 42 appends
            // "42%".
            tweaksHelper.MakeToast(getResources().getString(R.string.height) + String.valueOf(ACHeightProgress) + "%");
            // dismiss does not fire the cancel listener, so the show_trigger reset above must
            // happen here.
            ACHeightDialog.dismiss();

        }
    };

    /**
     * Width counterpart of the height seek listener, writing app_circle_bar_trigger_width on every
     * change.
     */
    private final SeekBar.OnSeekBarChangeListener ACWidthSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ACWidthProgress = progress;
            ACWidthValue.setText("Width = " + String.valueOf(ACWidthProgress) + "%");
            android.provider.Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_width", ACWidthProgress);
        }
    };

    /**
     * Width decrement, stopping at 0; setProgress also triggers the width seek listener.
     */
    private final View.OnClickListener ACWidthMinusListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            if (ACWidthProgress != 0) {
                ACWidthProgress = ACWidthProgress - 1;
                ACWidthValue.setText("Width = " + String.valueOf(ACWidthProgress) + "%");
                ACWidthSeek.setProgress(ACWidthProgress);
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_width", ACWidthProgress);
                phoneVibe.vibrate(HapticVal);
            }

            phoneVibe.vibrate(HapticVal);
        }
    };

    /**
     * Width increment, stopping at ACWidthSeekMax.
     */
    private final View.OnClickListener ACWidthPlusListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            if (ACWidthProgress != ACWidthSeekMax) {
                ACWidthProgress = ACWidthProgress + 1;
                ACWidthValue.setText("Width = " + String.valueOf(ACWidthProgress) + "%");
                ACWidthSeek.setProgress(ACWidthProgress);
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_width", ACWidthProgress);
                phoneVibe.vibrate(HapticVal);
            }

            phoneVibe.vibrate(HapticVal);
        }
    };

    /**
     * Width Apply: same order as height Apply — store, hide the overlay, toast, dismiss.
     */
    private final View.OnClickListener ACWidthApplyListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_width", ACWidthProgress);
            phoneVibe.vibrate(HapticVal);

            Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_show_trigger", 0);
            phoneVibe.vibrate(HapticVal);
            tweaksHelper.MakeToast(getResources().getString(R.string.width) + String.valueOf(ACWidthProgress) + "%");
            ACWidthDialog.dismiss();

        }
    };

    /**
     * Position counterpart, writing app_circle_bar_trigger_top on every change.
     */
    private final SeekBar.OnSeekBarChangeListener ACPositionSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ACPositionProgress = progress;
            ACPositionValue.setText("From Top = " + String.valueOf(ACPositionProgress) + "%");
            android.provider.Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_top", ACPositionProgress);
        }
    };

    /**
     * Position decrement, stopping at 0.
     */
    private final View.OnClickListener ACPositionMinusListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            if (ACPositionProgress != 0) {
                ACPositionProgress = ACPositionProgress - 1;
                ACPositionValue.setText("From Top = " + String.valueOf(ACPositionProgress) + "%");
                ACPositionSeek.setProgress(ACPositionProgress);
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_top", ACPositionProgress);
                phoneVibe.vibrate(HapticVal);
            }

            phoneVibe.vibrate(HapticVal);
        }
    };

    /**
     * Position increment, stopping at ACPositionSeekMax.
     */
    private final View.OnClickListener ACPositionPlusListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {

            if (ACPositionProgress != ACPositionSeekMax) {
                ACPositionProgress = ACPositionProgress + 1;
                ACPositionValue.setText("From Top = " + String.valueOf(ACPositionProgress) + "%");
                ACPositionSeek.setProgress(ACPositionProgress);
                Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_top", ACPositionProgress);
                phoneVibe.vibrate(HapticVal);
            }

            phoneVibe.vibrate(HapticVal);
        }
    };

    /**
     * Position Apply: same order as height Apply.
     */
    private final View.OnClickListener ACPositionApplyListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_trigger_top", ACPositionProgress);
            phoneVibe.vibrate(HapticVal);

            Settings.System.putInt(getContext().getContentResolver(), "app_circle_bar_show_trigger", 0);
            phoneVibe.vibrate(HapticVal);
            tweaksHelper.MakeToast(getResources().getString(R.string.top) + String.valueOf(ACPositionProgress) + "%");
            ACPositionDialog.dismiss();

        }
    };
    /**
     * Acts only for the whitelist. It returns true right away, so the framework stores the new
     * selection in the default SharedPreferences before the user answers the confirm dialog.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == circleAppList) {
            phoneVibe.vibrate(HapticVal);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(getResources().getString(R.string.app_circle_bar_title));
            alertDialog.setMessage(getResources().getString(R.string.app_circle_bar_message));
            alertDialog.setIcon(R.drawable.app_icon);
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    phoneVibe.vibrate(HapticVal);
                    // By the time Yes is pressed, getValues already returns the new selection. The
                    // set {a.b, c.d} is stored as "a.b|c.d", and the toast lists it as
                    // "a.b,\nc.d", in the set's iteration order.
                    String newstring = join(circleAppList.getValues(), "|");
                    String packageList = join(circleAppList.getValues(), ",\n");
                    Settings.System.putString(getContext().getContentResolver(),"whitelist_app_circle_bar", newstring);
                    tweaksHelper.MakeToast(getResources().getString(R.string.app_circle_bar_toast) + packageList);

                }
            });
            alertDialog.setNeutralButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    phoneVibe.vibrate(HapticVal);
                    // The default SharedPreferences is where the whitelist preference kept the
                    // selection. Removing its key, writing an empty Settings string and rebuilding
                    // the fragment makes the list show no apps selected.
                    SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = mySPrefs.edit();
                    editor.remove("whitelist_app_circle_bar");
                    editor.apply();
                    Settings.System.putString(getContext().getContentResolver(),"whitelist_app_circle_bar", "");
                    dialog.dismiss();
                    dialog.cancel();
                    FragmentManager fm = getFragmentManager();
                    fm.beginTransaction().replace(R.id.container, new UI()).addToBackStack(null).commit();
                }
            });
            alertDialog.show();
        }
        return true;
    }
}
