/*
 * Builds a settings screen of network, call and SMS switches from R.xml.net_prefs and writes each
 * switch's change back to the device. Flags cached in the "TweaksSettings" preferences, plus the
 * stored Android version, decide for each switch whether it stays, is greyed out with a reason, or
 * is removed. onCreate sets each switch from its current backing value: a Settings.System integer,
 * a system property read through SystemProperties, or a value from TweaksHelper.readAccBoolean.
 * onPreferenceClick writes the new state back to that same store. Settings.System switches are
 * written directly; property and readAcc switches go through RootUtils and then post a reboot
 * notification.
 */
package com.ice.tweaks.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.ice.tweaks.R;
import com.ice.tweaks.Utility.RootUtils;
import com.ice.tweaks.Utility.SystemProperties;
import com.ice.tweaks.Utility.TweaksHelper;

/**
 * Acts as its own click listener, so every switch registered in onCreate reports back to
 * onPreferenceClick.
 */
public class Network extends PreferenceFragment
implements Preference.OnPreferenceClickListener {

    /**
     * Reused for each preference in turn; it points at the same object as the local checkPref cast
     * to SwitchPreference.
     */
    private Preference filterPref;
    private TweaksHelper tweaksHelper;
    private Vibrator phoneVibe;
    /**
     * Read once when the fragment is constructed, before onCreate runs, and used as the vibration
     * length for every click.
     */
    private final int HapticVal = TweaksHelper.readAccInteger("system",
            "vibration_duration");
    /**
     * Not final because onCreate replaces it on versions above M; both the read in onCreate and
     * the write in onPreferenceClick use whichever name is set then.
     */
    private String SQUARE_CALL = "ice.squared.caller";
    private final String FAST_DORM = "ro.ril.fast.dormancy.rule";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tweaksHelper = new TweaksHelper(getContext());
        // Missing keys fall back to false, and the version falls back to M. With nothing stored,
        // every switch gated on isICE, isHTCDevice or isDeviceRooted is disabled or removed.
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        boolean hideUnavailable = sharedPref.getBoolean("hideUnavailable", false);
        boolean isHTCDevice = sharedPref.getBoolean("isHTCDevice", false);
        boolean isICE = sharedPref.getBoolean("isICE", false);
        boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
        int androidVersion = sharedPref.getInt("androidVersion", Build.VERSION_CODES.M);
        // Must run before the squared caller switch is read below, or the wrong property name
        // would be used.
        if(androidVersion > Build.VERSION_CODES.M){
            SQUARE_CALL = "tweaks.squared.caller";
        }

        phoneVibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Must precede every findPreference call, which would otherwise return null and fail at
        // the next setOnPreferenceClickListener.
        addPreferencesFromResource(R.xml.net_prefs);

        filterPref = findPreference("tweaks_lte_mixedmode");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref = (SwitchPreference) findPreference("tweaks_lte_mixedmode");
        // A missing setting reads as 0, so the switch starts unchecked.
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_lte_mixedmode", 0) == 1);
        // Shared pattern for gated switches: if hideUnavailable is false, the switch stays visible
        // but disabled. Both summary and summaryOn get the reason, so it shows whether the switch
        // is checked or not, unless an off summary is set elsewhere.
        if(!isICE){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_ice);
                checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_auto_rec_income");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_auto_rec_income");
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_auto_rec_income", 0) == 1);
        // Call recording switches exist only up to M. For example, a stored version of 24 is
        // greater than M (23), so this switch is removed without checking isICE.
        if(androidVersion > Build.VERSION_CODES.M){
            getPreferenceScreen().removePreference(filterPref);
        } else {
            if(!isICE){
                if(!hideUnavailable){
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_ice);
                    checkPref.setSummaryOn(R.string.not_ice);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        filterPref = findPreference("tweaks_auto_rec_outgo");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_auto_rec_outgo");
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_auto_rec_outgo", 0) == 1);
        if(androidVersion > Build.VERSION_CODES.M){
            getPreferenceScreen().removePreference(filterPref);
        } else {
            if(!isICE){
                if(!hideUnavailable){
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_ice);
                    checkPref.setSummaryOn(R.string.not_ice);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        filterPref = findPreference("tweaks_sms_to_mms");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_sms_to_mms");
        // This setting is stored inverted: 0 means the switch is on
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_sms_to_mms", 0) == 0);
        if(!isICE){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_ice);
                checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_sms_wake");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_sms_wake");
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_sms_wake", 0) == 1);
        // Same version cut as call recording: on N and above this switch is dropped outright.
        if(androidVersion > Build.VERSION_CODES.M){
            getPreferenceScreen().removePreference(filterPref);
        } else {
            if(!isICE){
                if(!hideUnavailable){
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_ice);
                    checkPref.setSummaryOn(R.string.not_ice);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        filterPref = findPreference("tweaks_squared_caller_phone");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_squared_caller_phone");
        // Reads the same Settings.System key that onPreferenceClick writes for this switch, which
        // is separate from the SQUARE_CALL system property.
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks.squared.caller", 0) == 1);
        // The reverse of the call recording check, so exactly one of the two groups can appear for
        // a given stored version.
        if(androidVersion < Build.VERSION_CODES.N){
            getPreferenceScreen().removePreference(filterPref);
        } else {
            if(!isICE){
                if(!hideUnavailable){
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_ice);
                    checkPref.setSummaryOn(R.string.not_ice);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        filterPref = findPreference("tweaks_squared_caller");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_squared_caller");
        final String squareProp = SystemProperties.get(SQUARE_CALL);
        assert squareProp != null;
        // Only the exact string "1" shows as on; any other value shows as off.
        if (squareProp.equals("1")) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }
        // Needs both flags. When isICE is false, the not_ice reason wins and the root check is
        // skipped.
        if(!isICE){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_ice);
                checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if(!isDeviceRooted){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_rooted);
                checkPref.setSummaryOn(R.string.not_rooted);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("tweaks_hide_photo_mask");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_hide_photo_mask");
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_hide_photo_mask", 0) == 1);
        if(!isICE){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_ice);
                checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("4g_for_lte");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("4g_for_lte");
        // Unlike the other switches, this one is gated on isHTCDevice and root rather than isICE.
        if (TweaksHelper.readAccBoolean("SystemUI", "show_4g_for_lte")) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }
        if(!isHTCDevice){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_htc);
                checkPref.setSummaryOn(R.string.not_htc);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else if(!isDeviceRooted){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_rooted);
                checkPref.setSummaryOn(R.string.not_rooted);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        filterPref = findPreference("fast_dormancy");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("fast_dormancy");
        final String dormProp = SystemProperties.get(FAST_DORM);
        assert dormProp != null;
        // Inverted test compared with the squared caller: only "0" shows as off, and any other
        // value, such as "1", shows as on.
        if (dormProp.equals("0")) {
            checkPref.setChecked(false);
        } else {
            checkPref.setChecked(true);
        }
        // Gated only on root, so it can show on devices where isICE is false.
        if(!isDeviceRooted){
            if(!hideUnavailable){
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_rooted);
                checkPref.setSummaryOn(R.string.not_rooted);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        // The hiddenoptions entry is shown only when isICE is false.
        if(isICE){
            getPreferenceScreen().removePreference(findPreference("hiddenoptions"));
        }

        // net_call survives only when isICE is true and the stored version is at most M; otherwise
        // it is removed.
        if(!isICE){
            getPreferenceScreen().removePreference(findPreference("net_call"));
        } else {
            if(androidVersion > Build.VERSION_CODES.M){
                getPreferenceScreen().removePreference(findPreference("net_call"));
            }
        }


        if(!isICE){
            getPreferenceScreen().removePreference(findPreference("net_sms"));
        }

        if(!isICE){
            getPreferenceScreen().removePreference(findPreference("network_options"));
        }

    }
    /**
     * Called after the click has already flipped the SwitchPreference, so isChecked() gives the
     * new state. The keys are distinct, so at most one branch below acts. Returning false leaves
     * the click unconsumed, so the framework's default click handling still runs.
     */
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("tweaks_auto_rec_income")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            // The toast appends this number to the title, for example "Title 1" when switched on.
            int value = checked ? 1 : 0;
            try {
                // If this write throws, the catch skips both the vibration and the success toast
                // and shows the error toast instead.
                Settings.System.putInt(getContext().getContentResolver(),
                        "tweaks_auto_rec_income", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_auto_rec_outgo")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(),
                        "tweaks_auto_rec_outgo", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_sms_to_mms")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            // Writes 0 when checked, matching the inverted read in onCreate.
            int value = checked ? 0 : 1;
            try {
                Settings.System.putInt(getContext().getContentResolver(),
                        "tweaks_sms_to_mms", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_sms_wake")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(),
                        "tweaks_sms_wake", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_squared_caller_phone")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(),
                        "tweaks.squared.caller", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_lte_mixedmode")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(),
                        "tweaks_lte_mixedmode", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
                // The reboot notice is posted only when the write above did not throw.
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_hide_photo_mask")) {
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value = checked ? 1 : 0;
            try {
                Settings.System.putInt(getContext().getContentResolver(),
                        "tweaks_hide_photo_mask", value);
                phoneVibe.vibrate(HapticVal);
                tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("tweaks_squared_caller")) {
            // These three property/readAcc branches vibrate before the write, so feedback comes
            // even if the write then fails.
            phoneVibe.vibrate(HapticVal);
            // The new value comes from the property's current value, not from the switch's checked
            // state. If the two differ, the switch and the property can end up out of step.
            final String OldString = SystemProperties.get(SQUARE_CALL);
            final String NewString = TweaksHelper.returnSwitch(OldString);
            try {
                // Written under whichever name onCreate chose, so the value read back on the next
                // onCreate comes from the same property.
                RootUtils.setProp(SQUARE_CALL, NewString);
                tweaksHelper.MakeToast(SQUARE_CALL + " = " + NewString);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("4g_for_lte")) {
            phoneVibe.vibrate(HapticVal);
            final String type = "boolean";
            final String table = "SystemUI";
            final String key = "show_4g_for_lte";
            // Turns the stored boolean into "true" or "false", so returnSwitch and setAcc receive
            // it as text. setAcc also gets the old value and the type "boolean".
            final String OldString = Boolean.toString(TweaksHelper
                    .readAccBoolean(table, key));
            final String NewString = TweaksHelper.returnSwitch(OldString);
            try {
                RootUtils.setAcc(type, key, OldString, NewString);
                tweaksHelper.MakeToast(preference.getTitle() + " = " + NewString);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        if (preference.getKey().equals("fast_dormancy")) {
            phoneVibe.vibrate(HapticVal);
            // The new value is computed from the property value read at click time.
            final String OldString = SystemProperties.get(FAST_DORM);
            final String NewString = TweaksHelper.returnSwitch(OldString);
            try {
                RootUtils.setProp(FAST_DORM, NewString);
                tweaksHelper.MakeToast(FAST_DORM + " = " + NewString);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources()
                        .getString(R.string.toast_error_apply));
            }
        }
        // The result does not depend on which branch ran or whether a write failed.
        return false;
    }
}
