/*
 * Android preference screen for power and ambient-display tweaks that reads device flags from the
 * app's "TweaksSettings" preferences and system properties, then changes the device through root
 * helpers. onCreate loads the preference XML, sets each switch from the current property or file
 * state, and disables or removes items the stored flags rule out. onPreferenceClick either flips a
 * system property, renames the pnpmgr binary, or opens a SeekDialog whose seek bar, plus, minus
 * and apply controls are wired to listener fields. Each dialog shares one progress field and its
 * view fields with its listeners, so a dialog must be opened before its listeners can run.
 */
package com.ice.tweaks.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ice.tweaks.R;
import com.ice.tweaks.Utility.RootUtils;
import com.ice.tweaks.Utility.SeekDialog;
import com.ice.tweaks.Utility.SystemProperties;
import com.ice.tweaks.Utility.TweaksHelper;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootTools.RootTools;

/**
 * A preference fragment that is its own click listener for every preference it wires up. The
 * suppression covers the deprecated android.preference API it is built on.
 */
@SuppressWarnings("deprecation")
public class Power extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Progress fields hold seek-bar steps, not final values. Duration steps are 1000 ms, delay and
     * fade steps are 100 ms, brightness and haptic steps are raw values. Each is shared by one
     * dialog's seek listener, plus, minus and apply listeners.
     */
    private int VibrationProgress;
    private int Vibration2Progress;
    private int AmbientDisplayDurationProgress;
    private int AmbientDisplayBrightnessProgress;
    private int AmbientDisplayDelayProgress;
    private int AmbientDisplayFadeInProgress;
    private int AmbientDisplayFadeOutProgress;
    /**
     * Reused for each preference in turn in onCreate. After onCreate it holds the last one looked
     * up.
     */
    private Preference filterPref;
    /**
     * Dialog view fields are filled each time their dialog is opened in onPreferenceClick. The
     * listeners below read them, so they are only usable once that dialog has been shown.
     */
    private TextView vibeValue;
    private Button vibePlus;
    private Button vibeMinus;
    private Button vibeApply;
    private SeekBar vibeSeek;
    private TextView vibe2Value;
    private Button vibe2Plus;
    private Button vibe2Minus;
    private Button vibe2Apply;
    private SeekBar vibe2Seek;
    /**
     * Each dialog is rebuilt by SeekDialog on every click. The field keeps the latest one so its
     * apply listener can dismiss it.
     */
    private AlertDialog vibrationDialog;
    private AlertDialog vibration2Dialog;
    private AlertDialog ambientDisplayDurationDialog;
    private AlertDialog ambientDisplayBrightnessDialog;
    private AlertDialog ambientDisplayDelayDialog;
    private AlertDialog ambientDisplayFadeInDialog;
    private AlertDialog ambientDisplayFadeOutDialog;
    private SeekBar ambientDisplayDurationSeek;
    private TextView ambientDisplayDurationValue;
    private Button ambientDisplayDurationPlus;
    private Button ambientDisplayDurationMinus;
    private Button ambientDisplayDurationApply;
    private SeekBar ambientDisplayBrightnessSeek;
    private TextView ambientDisplayBrightnessValue;
    private Button ambientDisplayBrightnessPlus;
    private Button ambientDisplayBrightnessMinus;
    private Button ambientDisplayBrightnessApply;
    private SeekBar ambientDisplayDelaySeek;
    private TextView ambientDisplayDelayValue;
    private Button ambientDisplayDelayPlus;
    private Button ambientDisplayDelayMinus;
    private Button ambientDisplayDelayApply;
    private SeekBar ambientDisplayFadeInSeek;
    private TextView ambientDisplayFadeInValue;
    private Button ambientDisplayFadeInPlus;
    private Button ambientDisplayFadeInMinus;
    private Button ambientDisplayFadeInApply;
    private SeekBar ambientDisplayFadeOutSeek;
    private TextView ambientDisplayFadeOutValue;
    private Button ambientDisplayFadeOutPlus;
    private Button ambientDisplayFadeOutMinus;
    private Button ambientDisplayFadeOutApply;
    /**
     * Haptic bars go from 0 to 25, read as milliseconds.
     */
    private final int vibeSeekMax = 25;
    private final int vibe2SeekMax = 25;
    /**
     * 25 steps of 1000 ms, so the duration dialog tops out at 25000 ms.
     */
    private final int ambientDisplayDurationSeekMax = 25;
    /**
     * Brightness is written as the raw step, so the range is 0 to 235 with no scaling.
     */
    private final int ambientDisplayBrightnessSeekMax = 235;
    /**
     * Delay, fade-in and fade-out all use 100 ms steps, so 30 steps reach 3000 ms.
     */
    private final int ambientDisplayDelaySeekMax = 30;
    private final int ambientDisplayFadeInSeekMax = 30;
    private final int ambientDisplayFadeOutSeekMax = 30;
    /**
     * Gives tactile feedback on clicks, with durations taken from the haptic values or the current
     * progress.
     */
    private Vibrator phoneVibe;
    private TweaksHelper tweaksHelper;
    /**
     * Not final because onCreate may switch it to the "tweaks." name.
     */
    private String AMBIENT = "ice.doze.enabled";
    /**
     * Ambient-display property keys. Each holds a decimal string that the dialogs read and write
     * through SystemProperties and RootUtils.setProp.
     */
    private final String AMBIENTD = "doze.pulse.duration.visible";
    private final String AMBIENTB = "doze.pulse.brightness";
    private final String AMBIENTSIG = "doze.pulse.sigmotion";
    private final String AMBIENTSIGV = "doze.vibrate.sigmotion";
    private final String AMBIENTIN = "doze.pulse.duration.in";
    private final String AMBIENTOUT = "doze.pulse.duration.out";
    private final String AMBIENTDELAY = "doze.pulse.delay.in";
    /**
     * The PNP toggle renames the binary between these two paths. The existing path tells which
     * state it is in.
     */
    private final String PNP_MGR = "/system/bin/pnpmgr";
    private final String PNP_BAK = "/system/bin/pnpmgr.bak";
    /**
     * Not final for the same reason as AMBIENT.
     */
    private String SMOOTH_BRIGHTNESS = "ice.smooth.brightness";
    /**
     * Unlike AMBIENT and SMOOTH_BRIGHTNESS, this key is the same for every stored Android version.
     */
    private final String TWILIGHT = "persist.power.usetwilightadj";
    /**
     * Both haptic values are read once when the fragment is built. Each Apply then keeps its
     * value, so a second Apply in the same fragment passes the value the file now holds as oldVal.
     */
    private int HapticVal = TweaksHelper.readAccInteger("system",
            "vibration_duration");
    private int HapticVal2 = TweaksHelper.readAccInteger("system",
            "vibration_duration_2");
    /**
     * Builds the shared seek-dialog layout for a given SeekEnum. Every dialog it returns has the
     * same view ids, seekbar1, seek1Value, minus1, add1 and apply.
     */
    private SeekDialog seekDialog;
    /**
     * Holds the most recent mv command sent by the PNP toggle.
     */
    private Command command;

    /**
     * Builds the screen, sets initial switch states and applies availability rules. The version
     * check must run before any property read, and the XML must be loaded before any
     * findPreference call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Global prefs
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        // All flags default to false, so with nothing stored every device-gated item is treated as
        // unavailable.
        final boolean isHTCDevice = sharedPref.getBoolean("isHTCDevice", false);
        final boolean isHTC10 = sharedPref.getBoolean("isHTC10", false);
        final boolean isICE = sharedPref.getBoolean("isICE", false);
        final boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
        final boolean hideUnavailable = sharedPref.getBoolean("hideUnavailable", false);

        // Reading "androidVersion" defaults to M, so only a stored value above M switches the
        // two toggle properties to their "tweaks." names. Everything later that reads AMBIENT or
        // SMOOTH_BRIGHTNESS depends on this running first.
        if (sharedPref.getInt("androidVersion", Build.VERSION_CODES.M) > Build.VERSION_CODES.M) {
            AMBIENT = "tweaks.doze.enabled";
            SMOOTH_BRIGHTNESS = "tweaks.smooth.brightness";
        }

        /// Load prefs
        addPreferencesFromResource(R.xml.power_prefs);
        // The vibrator, helper and dialog builder are created here because the click listeners use
        // all three.
        phoneVibe = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        tweaksHelper = new TweaksHelper(getContext());
        seekDialog = new SeekDialog(getContext());

        // PNP Manager
        filterPref = findPreference("toggle_pnpmgr");
        // filterPref and checkPref point at the same switch. The cast gives access to setChecked
        // and setSummaryOn.
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref = (SwitchPreference) findPreference("toggle_pnpmgr");
        // The switch is on while the binary sits at its normal path. After a disable it has been
        // renamed to the .bak path, so the switch reads off.
        if (RootTools.exists(PNP_MGR)) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }
        // Gating pattern used below: if the device flag fails, or the device passes but is not
        // rooted, the item is disabled with an explaining summary, or removed from the screen when
        // hideUnavailable is set. A rooted matching device keeps the item enabled.
        if (!isHTCDevice) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                // Both summaries are set so the message shows whether the switch is on or off.
                checkPref.setSummary(R.string.not_htc);
                checkPref.setSummaryOn(R.string.not_htc);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            if (!isDeviceRooted) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_rooted);
                    checkPref.setSummaryOn(R.string.not_rooted);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        // Vibration
        filterPref = findPreference("tweaks_vibration");
        // Vibration 1 is gated on isHTCDevice. Vibration 2 below is gated on the narrower isHTC10
        // flag.
        filterPref.setOnPreferenceClickListener(this);
        if (!isHTCDevice) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_htc);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            if (!isDeviceRooted) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    filterPref.setSummary(R.string.not_rooted);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        // Vibration 2
        filterPref = findPreference("tweaks_vibration2");
        filterPref.setOnPreferenceClickListener(this);
        // Uses the not_device message rather than not_htc.
        if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            if (!isDeviceRooted) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    filterPref.setSummary(R.string.not_rooted);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        // Smooth brightness
        filterPref = findPreference("tweaks_smooth_brightness");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_smooth_brightness");
        // Reads the version-dependent key chosen at the top of onCreate.
        String smoothBrightness = SystemProperties.get(SMOOTH_BRIGHTNESS);
        assert smoothBrightness != null;
        // Only the exact string "1" counts as on. An empty, "0" or any other value leaves the
        // switch off.
        if (smoothBrightness.equals("1")) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }
        // Gated on isHTC10, not isHTCDevice, even though it shares the switch code of the twilight
        // item.
        if (!isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_device);
                checkPref.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            if (!isDeviceRooted) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_rooted);
                    checkPref.setSummaryOn(R.string.not_rooted);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        // Use twilight adjust
        filterPref = findPreference("tweaks_twilight_adjust");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_twilight_adjust");
        String twilightAdjust = SystemProperties.get(TWILIGHT);
        assert twilightAdjust != null;
        // Same rule: only "1" checks the switch.
        if (twilightAdjust.equals("1")) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }
        // Twilight uses the broader isHTCDevice flag, like PNP and vibration 1.
        if (!isHTCDevice) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_htc);
                checkPref.setSummaryOn(R.string.not_htc);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            if (!isDeviceRooted) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_rooted);
                    checkPref.setSummaryOn(R.string.not_rooted);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }

        // Ambient
        filterPref = findPreference("tweaks_ambient");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_ambient");
        String ambient = SystemProperties.get(AMBIENT);
        assert ambient != null;
        // The checked state is set before gating, so a disabled switch still shows the current
        // property.
        if (ambient.equals("1")) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }
        // The switch itself is only checked against isICE here. The rooted check comes with the
        // category block further down.
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_ice);
                checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

        // Sig Motion Display
        filterPref = findPreference("tweaks_ambient_sigmotion");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_ambient_sigmotion");
        // The two sig-motion switches have no gating of their own. Their state is read, but
        // availability is left to the category rules below.
        String sigmotion = SystemProperties.get(AMBIENTSIG);
        assert sigmotion != null;
        if (sigmotion.equals("1")) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }

        // Sig Motion Vibrate
        filterPref = findPreference("tweaks_ambient_sigmotion_vibra");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_ambient_sigmotion_vibra");
        String sigmotionVibra = SystemProperties.get(AMBIENTSIGV);
        assert sigmotionVibra != null;
        if (sigmotionVibra.equals("1")) {
            checkPref.setChecked(true);
        } else {
            checkPref.setChecked(false);
        }

        // Ambient Duration
        filterPref = findPreference("tweaks_ambient_duration");
        // The five ambient dialog items only get a click listener. Their values are read from the
        // properties each time a dialog opens.
        filterPref.setOnPreferenceClickListener(this);

        // Ambient Brightness
        filterPref = findPreference("tweaks_ambient_brightness");
        filterPref.setOnPreferenceClickListener(this);

        // Ambient Delay
        filterPref = findPreference("tweaks_ambient_delay");
        filterPref.setOnPreferenceClickListener(this);

        // Ambient Fade In
        filterPref = findPreference("tweaks_ambient_fadein");
        filterPref.setOnPreferenceClickListener(this);

        // Ambient Fade Out
        filterPref = findPreference("tweaks_ambient_fadeout");
        filterPref.setOnPreferenceClickListener(this);

        // Hide Unavailable Preferences
        if (!isICE) {
            if (!hideUnavailable) {
                findPreference("category_power_ambient").setEnabled(false);
                findPreference("tweaks_ambient").setEnabled(false);
            } else {
                getPreferenceScreen().removePreference(findPreference("category_power_ambient"));
            }
        } else {
            if (!isDeviceRooted) {
                if (!hideUnavailable) {
                    findPreference("category_power_ambient").setEnabled(false);
                    findPreference("tweaks_ambient").setEnabled(false);
                } else {
                    getPreferenceScreen().removePreference(findPreference("category_power_ambient"));
                }
            }
        }
        // The power category is only touched when unavailable items are hidden. Without
        // hideUnavailable the per-item rules above stand alone.
        if (!isICE) {
            if (hideUnavailable) {
                getPreferenceScreen().removePreference(findPreference("category_power_power"));
            }
        }
        // On ICE builds the hidden-options entry is always removed, regardless of root or
        // hideUnavailable.
        if (isICE) {
            getPreferenceScreen().removePreference(findPreference("hiddenoptions"));
        }
    }

    /**
     * Compares the clicked key against each known key in separate if blocks, and only one can
     * match. Toggle and PNP branches fall through to the final return false. Dialog branches
     * return true once the dialog is fully wired, and fall through to false if any step throws.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // AMBIENT
        if (preference.getKey().equals("tweaks_ambient")) {
            // Feedback uses the haptic value read or last applied, as a duration in milliseconds.
            phoneVibe.vibrate(HapticVal);
            try {
                // Reads the current value of the property and writes back what returnSwitch
                // derives from it. The toast shows the key and the new value so the user sees
                // which name was used.
                String newstring = TweaksHelper.returnSwitch(SystemProperties.get(AMBIENT));
                RootUtils.setProp(AMBIENT, newstring);
                tweaksHelper.MakeToast(AMBIENT + " = " + newstring);
                // Each successful toggle posts the reboot notification.
                tweaksHelper.createRebootNotification();
            } catch (Exception ignored) {
                // Any exception from the read, the root write or the toast ends here with the same
                // message. The switch's checked state is not reset.
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // SMOOTH BRIGHTNESS
        if (preference.getKey().equals("tweaks_smooth_brightness")) {
            phoneVibe.vibrate(HapticVal);
            try {
                // Uses the version-dependent key chosen in onCreate, the same one used to set the
                // switch.
                String newstring = TweaksHelper.returnSwitch(SystemProperties.get(SMOOTH_BRIGHTNESS));
                RootUtils.setProp(SMOOTH_BRIGHTNESS, newstring);
                tweaksHelper.MakeToast(SMOOTH_BRIGHTNESS + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // TWILIGHT ADJUST
        if (preference.getKey().equals("tweaks_twilight_adjust")) {
            phoneVibe.vibrate(HapticVal);
            try {
                // Always the persist.power key, whatever the stored Android version.
                String newstring = TweaksHelper.returnSwitch(SystemProperties.get(TWILIGHT));
                RootUtils.setProp(TWILIGHT, newstring);
                tweaksHelper.MakeToast(TWILIGHT + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // SIG MOTION DISPLAY
        if (preference.getKey().equals("tweaks_ambient_sigmotion")) {
            try {
                // In this and the following branches the feedback vibration sits inside the try,
                // so a failure to vibrate also leads to the toast.
                phoneVibe.vibrate(HapticVal);
                String newstring = TweaksHelper.returnSwitch(SystemProperties.get(AMBIENTSIG));
                RootUtils.setProp(AMBIENTSIG, newstring);
                tweaksHelper.MakeToast(AMBIENTSIG + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // SIG MOTION VIBRATE
        if (preference.getKey().equals("tweaks_ambient_sigmotion_vibra")) {
            try {
                phoneVibe.vibrate(HapticVal);
                String newstring = TweaksHelper.returnSwitch(SystemProperties.get(AMBIENTSIGV));
                RootUtils.setProp(AMBIENTSIGV, newstring);
                tweaksHelper.MakeToast(AMBIENTSIGV + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // AMBIENT DURATION
        if (preference.getKey().equals("tweaks_ambient_duration")) {
            try {
                phoneVibe.vibrate(HapticVal);
                // A new dialog is built on each click. show runs before the lookups so the
                // dialog's views exist when findViewById looks them up.
                ambientDisplayDurationDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAmbientD);
                ambientDisplayDurationDialog.show();

                // The same ids are used in every seek dialog, so only which dialog is searched
                // tells the controls apart.
                ambientDisplayDurationSeek = (SeekBar) ambientDisplayDurationDialog.findViewById(R.id.seekbar1);
                ambientDisplayDurationValue = (TextView) ambientDisplayDurationDialog.findViewById(R.id.seek1Value);
                ambientDisplayDurationMinus = (Button) ambientDisplayDurationDialog.findViewById(R.id.minus1);
                ambientDisplayDurationPlus = (Button) ambientDisplayDurationDialog.findViewById(R.id.add1);
                ambientDisplayDurationApply = (Button) ambientDisplayDurationDialog.findViewById(R.id.apply);

                // The max is set before the progress so the progress is placed within the new
                // range.
                ambientDisplayDurationSeek.setMax(ambientDisplayDurationSeekMax);
                // An empty property is first seeded with 5000 ms so the parse below has a number
                // to read.
                if (SystemProperties.get(AMBIENTD).equals("")) {
                    RootUtils.setProp(AMBIENTD, "5000");
                }
                try {
                    // Integer division by 1000: "5000" gives 5 and "7500" gives 7. If parsing
                    // fails, the field keeps its previous value, which is 0 the first time.
                    AmbientDisplayDurationProgress = Integer.parseInt(SystemProperties.get(AMBIENTD)) / 1000;
                } catch (Exception e) {
                    System.out.println("Error: AMBIENTD Reader " + e.getMessage());
                }
                // The seek listener is attached after this call, so the initial setProgress does
                // not go through it and the field keeps the parsed value.
                ambientDisplayDurationSeek.setProgress(AmbientDisplayDurationProgress);
                ambientDisplayDurationValue.setText("Ambient Duration = " + String.valueOf(AmbientDisplayDurationProgress * 1000) + "ms");
                ambientDisplayDurationSeek.setOnSeekBarChangeListener(ambientDisplayDurationSeekListener);
                ambientDisplayDurationPlus.setOnClickListener(ambientDisplayDurationPlusListener);
                ambientDisplayDurationMinus.setOnClickListener(ambientDisplayDurationMinusListener);
                ambientDisplayDurationApply.setOnClickListener(ambientDisplayDurationApplyListener);
                // Reached only when every step succeeded, telling the framework the click was
                // handled.
                return true;
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // AMBIENT BRIGHTNESS
        if (preference.getKey().equals("tweaks_ambient_brightness")) {
            try {
                phoneVibe.vibrate(HapticVal);
                ambientDisplayBrightnessDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAmbientB);
                ambientDisplayBrightnessDialog.show();

                ambientDisplayBrightnessSeek = (SeekBar) ambientDisplayBrightnessDialog.findViewById(R.id.seekbar1);
                ambientDisplayBrightnessValue = (TextView) ambientDisplayBrightnessDialog.findViewById(R.id.seek1Value);
                ambientDisplayBrightnessMinus = (Button) ambientDisplayBrightnessDialog.findViewById(R.id.minus1);
                ambientDisplayBrightnessPlus = (Button) ambientDisplayBrightnessDialog.findViewById(R.id.add1);
                ambientDisplayBrightnessApply = (Button) ambientDisplayBrightnessDialog.findViewById(R.id.apply);

                ambientDisplayBrightnessSeek.setMax(ambientDisplayBrightnessSeekMax);
                if (SystemProperties.get(AMBIENTB).equals("")) {
                    // The brightness default is 17, stored and read with no unit scaling.
                    RootUtils.setProp(AMBIENTB, "17");
                }
                try {
                    AmbientDisplayBrightnessProgress = Integer.parseInt(SystemProperties.get(AMBIENTB));
                } catch (Exception e) {
                    System.out.println("Error: AMBIENTB Reader " + e.getMessage());
                }
                ambientDisplayBrightnessSeek.setProgress(AmbientDisplayBrightnessProgress);
                ambientDisplayBrightnessValue.setText("Brightness Value = " + String.valueOf(AmbientDisplayBrightnessProgress));
                ambientDisplayBrightnessSeek.setOnSeekBarChangeListener(ambientDisplayBrightnessSeekListener);
                ambientDisplayBrightnessPlus.setOnClickListener(ambientDisplayBrightnessPlusListener);
                ambientDisplayBrightnessMinus.setOnClickListener(ambientDisplayBrightnessMinusListener);
                ambientDisplayBrightnessApply.setOnClickListener(ambientDisplayBrightnessApplyListener);
                return true;
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // AMBIENT DELAY
        if (preference.getKey().equals("tweaks_ambient_delay")) {
            try {
                phoneVibe.vibrate(HapticVal);
                ambientDisplayDelayDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAmbientDelay);
                ambientDisplayDelayDialog.show();

                ambientDisplayDelaySeek = (SeekBar) ambientDisplayDelayDialog.findViewById(R.id.seekbar1);
                ambientDisplayDelayValue = (TextView) ambientDisplayDelayDialog.findViewById(R.id.seek1Value);
                ambientDisplayDelayMinus = (Button) ambientDisplayDelayDialog.findViewById(R.id.minus1);
                ambientDisplayDelayPlus = (Button) ambientDisplayDelayDialog.findViewById(R.id.add1);
                ambientDisplayDelayApply = (Button) ambientDisplayDelayDialog.findViewById(R.id.apply);

                ambientDisplayDelaySeek.setMax(ambientDisplayDelaySeekMax);
                if (SystemProperties.get(AMBIENTDELAY).equals("")) {
                    // Default 200 ms, which reads back as 2 steps.
                    RootUtils.setProp(AMBIENTDELAY, "200");
                }
                try {
                    // Division by 100: "250" gives 2, so the dialog starts at 200 ms.
                    AmbientDisplayDelayProgress = Integer.parseInt(SystemProperties.get(AMBIENTDELAY)) / 100;
                } catch (Exception e) {
                    System.out.println("Error: AMBIENTDELAY Reader " + e.getMessage());
                }
                ambientDisplayDelaySeek.setProgress(AmbientDisplayDelayProgress);
                ambientDisplayDelayValue.setText("Ambient Delay = " + String.valueOf(AmbientDisplayDelayProgress * 100) + "ms");
                ambientDisplayDelaySeek.setOnSeekBarChangeListener(ambientDisplayDelaySeekListener);
                ambientDisplayDelayPlus.setOnClickListener(ambientDisplayDelayPlusListener);
                ambientDisplayDelayMinus.setOnClickListener(ambientDisplayDelayMinusListener);
                ambientDisplayDelayApply.setOnClickListener(ambientDisplayDelayApplyListener);
                return true;
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // AMBIENT FADE IN
        if (preference.getKey().equals("tweaks_ambient_fadein")) {
            try {
                phoneVibe.vibrate(HapticVal);
                ambientDisplayFadeInDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAmbientIn);
                ambientDisplayFadeInDialog.show();

                ambientDisplayFadeInSeek = (SeekBar) ambientDisplayFadeInDialog.findViewById(R.id.seekbar1);
                ambientDisplayFadeInValue = (TextView) ambientDisplayFadeInDialog.findViewById(R.id.seek1Value);
                ambientDisplayFadeInMinus = (Button) ambientDisplayFadeInDialog.findViewById(R.id.minus1);
                ambientDisplayFadeInPlus = (Button) ambientDisplayFadeInDialog.findViewById(R.id.add1);
                ambientDisplayFadeInApply = (Button) ambientDisplayFadeInDialog.findViewById(R.id.apply);

                ambientDisplayFadeInSeek.setMax(ambientDisplayFadeInSeekMax);
                if (SystemProperties.get(AMBIENTIN).equals("")) {
                    // Default 900 ms, or 9 steps.
                    RootUtils.setProp(AMBIENTIN, "900");
                }
                try {
                    AmbientDisplayFadeInProgress = Integer.parseInt(SystemProperties.get(AMBIENTIN)) / 100;
                } catch (Exception e) {
                    System.out.println("Error: AMBIENTIN Reader " + e.getMessage());
                }
                ambientDisplayFadeInSeek.setProgress(AmbientDisplayFadeInProgress);
                ambientDisplayFadeInValue.setText("Ambient In Duration = " + String.valueOf(AmbientDisplayFadeInProgress * 100) + "ms");
                ambientDisplayFadeInSeek.setOnSeekBarChangeListener(ambientDisplayFadeInSeekListener);
                ambientDisplayFadeInPlus.setOnClickListener(ambientDisplayFadeInPlusListener);
                // Apply is wired before minus here. The order does not change behaviour, since all
                // four are set before return.
                ambientDisplayFadeInApply.setOnClickListener(ambientDisplayFadeInApplyListener);
                ambientDisplayFadeInMinus.setOnClickListener(ambientDisplayFadeInMinusListener);
                return true;
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // AMBIENT FADE OUT
        if (preference.getKey().equals("tweaks_ambient_fadeout")) {
            try {
                phoneVibe.vibrate(HapticVal);
                ambientDisplayFadeOutDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAmbientOut);
                ambientDisplayFadeOutDialog.show();

                ambientDisplayFadeOutSeek = (SeekBar) ambientDisplayFadeOutDialog.findViewById(R.id.seekbar1);
                ambientDisplayFadeOutValue = (TextView) ambientDisplayFadeOutDialog.findViewById(R.id.seek1Value);
                ambientDisplayFadeOutMinus = (Button) ambientDisplayFadeOutDialog.findViewById(R.id.minus1);
                ambientDisplayFadeOutPlus = (Button) ambientDisplayFadeOutDialog.findViewById(R.id.add1);
                ambientDisplayFadeOutApply = (Button) ambientDisplayFadeOutDialog.findViewById(R.id.apply);

                ambientDisplayFadeOutSeek.setMax(ambientDisplayFadeOutSeekMax);
                if (SystemProperties.get(AMBIENTOUT).equals("")) {
                    // Default 600 ms, or 6 steps.
                    RootUtils.setProp(AMBIENTOUT, "600");
                }
                try {
                    AmbientDisplayFadeOutProgress = Integer.parseInt(SystemProperties.get(AMBIENTOUT)) / 100;
                } catch (Exception e) {
                    System.out.println("Error: AMBIENTOUT Reader " + e.getMessage());
                }
                ambientDisplayFadeOutSeek.setProgress(AmbientDisplayFadeOutProgress);
                ambientDisplayFadeOutValue.setText("Ambient Out Duration = " + String.valueOf(AmbientDisplayFadeOutProgress * 100) + "ms");
                ambientDisplayFadeOutSeek.setOnSeekBarChangeListener(ambientDisplayFadeOutSeekListener);
                ambientDisplayFadeOutPlus.setOnClickListener(ambientDisplayFadeOutPlusListener);
                ambientDisplayFadeOutMinus.setOnClickListener(ambientDisplayFadeOutMinusListener);
                ambientDisplayFadeOutApply.setOnClickListener(ambientDisplayFadeOutApplyListener);
                return true;
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
            }
        }

        // HTC Power Manager
        if (preference.getKey().equals("toggle_pnpmgr")) {
            try {
                phoneVibe.vibrate(HapticVal);
                // /system is remounted read-write for the rename and read-only afterwards.
                RootUtils.mountSystemRW(true);
                // The direction is chosen by whether the backup exists, not by the switch state. A
                // present .bak is moved back to enable, otherwise the live binary is moved aside
                // to disable.
                if (RootTools.exists(PNP_BAK)) {
                    command = new Command(0, "mv " + PNP_BAK + " " + PNP_MGR);
                    // Queues the mv on the root shell, then closes that shell.
                    RootTools.getShell(true).add(command);
                    RootTools.closeShell(true);
                    tweaksHelper.MakeToast("HTC Power Manager Enabled");
                    tweaksHelper.createRebootNotification();
                } else {
                    command = new Command(0, "mv " + PNP_MGR + " " + PNP_BAK);
                    RootTools.getShell(true).add(command);
                    RootTools.closeShell(true);
                    tweaksHelper.MakeToast("HTC Power Manager Disabled");
                    tweaksHelper.createRebootNotification();
                }
                RootUtils.mountSystemRW(false);
            } catch (Exception ignored) {
                // The failure toast here is the HTC message, not the ICE one used by the property
                // toggles.
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_htc));
            }
        }

        // Vibration
        if (preference.getKey().equals("tweaks_vibration")) {
            try {
                phoneVibe.vibrate(HapticVal);
                vibrationDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eVibration);
                vibrationDialog.show();

                vibeSeek = (SeekBar) vibrationDialog.findViewById(R.id.seekbar1);
                vibeValue = (TextView) vibrationDialog.findViewById(R.id.seek1Value);
                vibeMinus = (Button) vibrationDialog.findViewById(R.id.minus1);
                vibePlus = (Button) vibrationDialog.findViewById(R.id.add1);
                vibeApply = (Button) vibrationDialog.findViewById(R.id.apply);

                vibeSeek.setMax(vibeSeekMax);
                // The haptic dialog starts from the last value read or applied, held to what the
                // seek bar can show.
                VibrationProgress = Math.min(HapticVal, vibeSeekMax);
                // Starts the bar from the clamped value. For example, a stored 40 opens at 25.
                vibeSeek.setProgress(VibrationProgress);
                vibeValue.setText("Haptic Feedback Duration = " + String.valueOf(VibrationProgress) + "ms");
                vibeSeek.setOnSeekBarChangeListener(vibeSeekListener);
                vibePlus.setOnClickListener(vibePlusListener);
                vibeMinus.setOnClickListener(vibeMinusListener);
                vibeApply.setOnClickListener(vibeApplyListener);
                return true;
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_htc));
            }
        }

        // Vibration 2
        if (preference.getKey().equals("tweaks_vibration2")) {
            try {
                // Feedback here uses the second haptic value, not HapticVal.
                phoneVibe.vibrate(HapticVal2);
                vibration2Dialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eVibration2);
                vibration2Dialog.show();

                vibe2Seek = (SeekBar) vibration2Dialog.findViewById(R.id.seekbar1);
                vibe2Value = (TextView) vibration2Dialog.findViewById(R.id.seek1Value);
                vibe2Minus = (Button) vibration2Dialog.findViewById(R.id.minus1);
                vibe2Plus = (Button) vibration2Dialog.findViewById(R.id.add1);
                vibe2Apply = (Button) vibration2Dialog.findViewById(R.id.apply);

                vibe2Seek.setMax(vibe2SeekMax);
                // Clamped the same way: a stored 30 opens at 25 ms.
                Vibration2Progress = Math.min(HapticVal2, vibe2SeekMax);
                vibe2Seek.setProgress(Vibration2Progress);
                vibe2Value.setText("Haptic Feedback Duration 2 = " + String.valueOf(Vibration2Progress) + "ms");
                vibe2Seek.setOnSeekBarChangeListener(vibe2SeekListener);
                vibe2Plus.setOnClickListener(vibe2PlusListener);
                vibe2Minus.setOnClickListener(vibe2MinusListener);
                vibe2Apply.setOnClickListener(vibe2ApplyListener);
                return true;
            } catch (Exception ignored) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_htc));
            }
        }

        // Reached for the toggle and PNP branches, for failed dialog branches, and for unknown
        // keys.
        return false;
    }

    /**
     * Returning false rejects any value change passed here.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Keeps VibrationProgress equal to the bar on every change, whether it comes from a drag or
     * from setProgress in the plus and minus listeners.
     */
    private final SeekBar.OnSeekBarChangeListener vibeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            vibeValue.setText("Haptic Feedback Duration = " + String.valueOf(progress) + "ms");
            VibrationProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Plus also plays a vibration at the new length so the user can feel it, even when already at
     * the cap.
     */
    private final View.OnClickListener vibePlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The +/- buttons stop at the matching SeekMax field and at 0. Their only job is to
            // keep the field and the seek bar in step.
            if (VibrationProgress != vibeSeekMax) {
                VibrationProgress++;
                vibeValue.setText("Haptic Feedback Duration = " + String.valueOf(VibrationProgress) + "ms");
                vibeSeek.setProgress(VibrationProgress);
            }
            // At the cap this still vibrates, at 25 ms.
            phoneVibe.vibrate(VibrationProgress);
        }
    };
    /**
     * Mirror of plus, stopping at 0. At 0 it calls vibrate with a zero duration.
     */
    private final View.OnClickListener vibeMinusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (VibrationProgress != 0) {
                VibrationProgress--;
                vibeValue.setText("Haptic Feedback Duration = " + String.valueOf(VibrationProgress) + "ms");
                vibeSeek.setProgress(VibrationProgress);
            }
            phoneVibe.vibrate(VibrationProgress);
        }
    };
    /**
     * Writes the chosen haptic value through setAcc with /system mounted read-write, records it,
     * and closes the dialog. The mount is released after the dialog is dismissed.
     */
    private final View.OnClickListener vibeApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /// Set Value
            RootUtils.mountSystemRW(true);
            // The value comes from the shared progress field, so it reflects the last drag or
            // plus/minus click.
            int newVal = VibrationProgress;
            int oldVal = HapticVal;
            // Reads androidVersion again from preferences with the same M default, rather than
            // using a value kept from onCreate.
            int androidVersion = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).getInt("androidVersion", Build.VERSION_CODES.M);
            // setAcc gets the old and the new value as strings; oldVal is the value read at
            // construction time or the last one applied.
            RootUtils.setAcc("integer", "vibration_duration", Integer.toString(oldVal),
                    Integer.toString(newVal));
            // The same "androidVersion > M" rule adds the "vk_" variant of the key, with the same
            // old and new values.
            if (androidVersion > Build.VERSION_CODES.M) {
                RootUtils.setAcc("integer", "vk_vibration_duration", Integer.toString(oldVal),
                        Integer.toString(newVal));
            }
            // Updating HapticVal makes it the oldVal of the next apply and the start value of the
            // next open.
            HapticVal = newVal;
            tweaksHelper.MakeToast("Haptic Feedback Duration = " + String.valueOf(VibrationProgress) + "ms");
            vibrationDialog.dismiss();
            RootUtils.mountSystemRW(false);
            tweaksHelper.createRebootNotification();
        }
    };
    /**
     * Same pattern as the first haptic seek listener, for the second value.
     */
    private final SeekBar.OnSeekBarChangeListener vibe2SeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            vibe2Value.setText("Haptic Feedback Duration 2 = " + String.valueOf(progress) + "ms");
            Vibration2Progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Plus and minus for the second value mirror the first pair, capped at 25 and floored at 0.
     */
    private final View.OnClickListener vibe2PlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Vibration2Progress != vibe2SeekMax) {
                Vibration2Progress++;
                vibe2Value.setText("Haptic Feedback Duration 2 = " + String.valueOf(Vibration2Progress) + "ms");
                vibe2Seek.setProgress(Vibration2Progress);
            }
            phoneVibe.vibrate(Vibration2Progress);
        }
    };
    private final View.OnClickListener vibe2MinusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Vibration2Progress != 0) {
                Vibration2Progress--;
                vibe2Value.setText("Haptic Feedback Duration 2 = " + String.valueOf(Vibration2Progress) + "ms");
                vibe2Seek.setProgress(Vibration2Progress);
            }
            phoneVibe.vibrate(Vibration2Progress);
        }
    };
    /**
     * Same flow as vibeApplyListener for the "_2" keys, except the values are read before /system
     * is mounted rather than after.
     */
    private final View.OnClickListener vibe2ApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /// Set Value
            int newVal = Vibration2Progress;
            int oldVal = HapticVal2;
            int androidVersion = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE).getInt("androidVersion", Build.VERSION_CODES.M);
            RootUtils.mountSystemRW(true);
            RootUtils.setAcc("integer", "vibration_duration_2", Integer.toString(oldVal),
                    Integer.toString(newVal));
            if (androidVersion > Build.VERSION_CODES.M) {
                RootUtils.setAcc("integer", "vk_vibration_duration_2", Integer.toString(oldVal),
                        Integer.toString(newVal));
            }
            // Becomes the oldVal for the next apply of the second value.
            HapticVal2 = newVal;
            tweaksHelper.MakeToast("Haptic Feedback Duration 2 = " + String.valueOf(Vibration2Progress) + "ms");
            vibration2Dialog.dismiss();
            RootUtils.mountSystemRW(false);
            tweaksHelper.createRebootNotification();
        }
    };
    /**
     * Unlike the haptic pair, the ambient plus and minus listeners give no vibration of their own.
     */
    private final View.OnClickListener ambientDisplayDurationPlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayDurationProgress != ambientDisplayDurationSeekMax) {
                AmbientDisplayDurationProgress++;
                // The label shows milliseconds, so step 6 reads as 6000ms.
                ambientDisplayDurationValue.setText("Ambient Duration = " + String.valueOf(AmbientDisplayDurationProgress * 1000) + "ms");
                ambientDisplayDurationSeek.setProgress(AmbientDisplayDurationProgress);
            }
        }
    };
    private final View.OnClickListener ambientDisplayDurationMinusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayDurationProgress != 0) {
                AmbientDisplayDurationProgress--;
                ambientDisplayDurationValue.setText("Ambient Duration = " + String.valueOf(AmbientDisplayDurationProgress * 1000) + "ms");
                ambientDisplayDurationSeek.setProgress(AmbientDisplayDurationProgress);
            }
        }
    };
    /**
     * Writes the steps back as milliseconds: 12 steps become "12000". Unlike the haptic apply,
     * there is no remount around this write.
     */
    private final View.OnClickListener ambientDisplayDurationApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /// Set Value
            RootUtils.setProp(AMBIENTD, Integer.toString(AmbientDisplayDurationProgress * 1000));
            tweaksHelper.MakeToast("Ambient Duration = " + String.valueOf(AmbientDisplayDurationProgress * 1000) + "ms");
            ambientDisplayDurationDialog.dismiss();
            tweaksHelper.createRebootNotification();
        }
    };
    /**
     * Keeps AmbientDisplayDurationProgress equal to the bar. setProgress calls from plus and minus
     * also pass through here.
     */
    private final SeekBar.OnSeekBarChangeListener ambientDisplayDurationSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ambientDisplayDurationValue.setText("Ambient Duration = " + String.valueOf(progress * 1000) + "ms");
            AmbientDisplayDurationProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Raw brightness steps, capped at ambientDisplayBrightnessSeekMax.
     */
    private final View.OnClickListener ambientDisplayBrightnessPlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayBrightnessProgress != ambientDisplayBrightnessSeekMax) {
                AmbientDisplayBrightnessProgress++;
                ambientDisplayBrightnessValue.setText("Brightness Value = " + String.valueOf(AmbientDisplayBrightnessProgress));
                ambientDisplayBrightnessSeek.setProgress(AmbientDisplayBrightnessProgress);
            }
        }
    };
    /**
     * The value is shown and stored as the raw progress, with no multiplier.
     */
    private final SeekBar.OnSeekBarChangeListener ambientDisplayBrightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ambientDisplayBrightnessValue.setText("Brightness Value = " + String.valueOf(progress));
            AmbientDisplayBrightnessProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Floors at 0 like the other minus listeners.
     */
    private final View.OnClickListener ambientDisplayBrightnessMinusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayBrightnessProgress != 0) {
                AmbientDisplayBrightnessProgress--;
                ambientDisplayBrightnessValue.setText("Brightness Value = " + String.valueOf(AmbientDisplayBrightnessProgress));
                ambientDisplayBrightnessSeek.setProgress(AmbientDisplayBrightnessProgress);
            }
        }
    };
    /**
     * Stores the raw step, so progress 40 is written as "40".
     */
    private final View.OnClickListener ambientDisplayBrightnessApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /// Set Value
            RootUtils.setProp(AMBIENTB, Integer.toString(AmbientDisplayBrightnessProgress));
            tweaksHelper.MakeToast("Brightness Value = " + String.valueOf(AmbientDisplayBrightnessProgress));
            ambientDisplayBrightnessDialog.dismiss();
            tweaksHelper.createRebootNotification();
        }
    };
    private final View.OnClickListener ambientDisplayDelayPlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The SeekMax of 30 is 3000 ms at 100 ms per step.
            if (AmbientDisplayDelayProgress != ambientDisplayDelaySeekMax) {
                AmbientDisplayDelayProgress++;
                ambientDisplayDelayValue.setText("Ambient Delay = " + String.valueOf(AmbientDisplayDelayProgress * 100) + "ms");
                ambientDisplayDelaySeek.setProgress(AmbientDisplayDelayProgress);
            }
        }
    };
    /**
     * Labels delay in milliseconds at 100 per step: progress 7 shows 700ms.
     */
    private final SeekBar.OnSeekBarChangeListener ambientDisplayDelaySeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ambientDisplayDelayValue.setText("Ambient Delay = " + String.valueOf(progress * 100) + "ms");
            AmbientDisplayDelayProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Step-down counterpart of the delay plus listener, floored at 0.
     */
    private final View.OnClickListener ambientDisplayDelayMinusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayDelayProgress != 0) {
                AmbientDisplayDelayProgress--;
                ambientDisplayDelayValue.setText("Ambient Delay = " + String.valueOf(AmbientDisplayDelayProgress * 100) + "ms");
                ambientDisplayDelaySeek.setProgress(AmbientDisplayDelayProgress);
            }
        }
    };
    /**
     * Progress 15 is written as "1500".
     */
    private final View.OnClickListener ambientDisplayDelayApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /// Set Value
            RootUtils.setProp(AMBIENTDELAY, Integer.toString(AmbientDisplayDelayProgress * 100));
            tweaksHelper.MakeToast("Ambient Delay = " + String.valueOf(AmbientDisplayDelayProgress * 100) + "ms");
            ambientDisplayDelayDialog.dismiss();
            tweaksHelper.createRebootNotification();
        }
    };
    /**
     * Fade-in plus, capped at 30 steps, or 3000 ms.
     */
    private final View.OnClickListener ambientDisplayFadeInPlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayFadeInProgress != ambientDisplayFadeInSeekMax) {
                AmbientDisplayFadeInProgress++;
                ambientDisplayFadeInValue.setText("Ambient In Duration = " + String.valueOf(AmbientDisplayFadeInProgress * 100) + "ms");
                ambientDisplayFadeInSeek.setProgress(AmbientDisplayFadeInProgress);
            }
        }
    };
    /**
     * Shows progress times 100 ms and stores the step.
     */
    private final SeekBar.OnSeekBarChangeListener ambientDisplayFadeInSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ambientDisplayFadeInValue.setText("Ambient In Duration = " + String.valueOf(progress * 100) + "ms");
            AmbientDisplayFadeInProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Fade-in minus, floored at 0.
     */
    private final View.OnClickListener ambientDisplayFadeInMinusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayFadeInProgress != 0) {
                AmbientDisplayFadeInProgress--;
                ambientDisplayFadeInValue.setText("Ambient In Duration = " + String.valueOf(AmbientDisplayFadeInProgress * 100) + "ms");
                ambientDisplayFadeInSeek.setProgress(AmbientDisplayFadeInProgress);
            }
        }
    };
    /**
     * Progress 9 is written as "900", matching the default seeded on open.
     */
    private final View.OnClickListener ambientDisplayFadeInApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /// Set Value
            RootUtils.setProp(AMBIENTIN, Integer.toString(AmbientDisplayFadeInProgress * 100));
            tweaksHelper.MakeToast("Ambient In Duration = " + String.valueOf(AmbientDisplayFadeInProgress * 100) + "ms");
            ambientDisplayFadeInDialog.dismiss();
            tweaksHelper.createRebootNotification();
        }
    };
    /**
     * Fade-out plus has no vibration of its own. The setProgress call reaches the seek listener
     * below, which vibrates.
     */
    private final View.OnClickListener ambientDisplayFadeOutPlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AmbientDisplayFadeOutProgress != ambientDisplayFadeOutSeekMax) {
                AmbientDisplayFadeOutProgress++;
                ambientDisplayFadeOutValue.setText("Ambient Out Duration = " + String.valueOf(AmbientDisplayFadeOutProgress * 100) + "ms");
                ambientDisplayFadeOutSeek.setProgress(AmbientDisplayFadeOutProgress);
            }
        }
    };
    /**
     * This listener vibrates on every change, including those made through setProgress by plus and
     * minus, so dragging gives repeated feedback.
     */
    private final SeekBar.OnSeekBarChangeListener ambientDisplayFadeOutSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            phoneVibe.vibrate(HapticVal);
            ambientDisplayFadeOutValue.setText("Ambient Out Duration = " + String.valueOf(progress * 100) + "ms");
            AmbientDisplayFadeOutProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Vibrates here first. When the value changes, setProgress triggers the seek listener, which
     * vibrates again.
     */
    private final View.OnClickListener ambientDisplayFadeOutMinusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phoneVibe.vibrate(HapticVal);
            if (AmbientDisplayFadeOutProgress != 0) {
                AmbientDisplayFadeOutProgress--;
                ambientDisplayFadeOutValue.setText("Ambient Out Duration = " + String.valueOf(AmbientDisplayFadeOutProgress * 100) + "ms");
                ambientDisplayFadeOutSeek.setProgress(AmbientDisplayFadeOutProgress);
            }
        }
    };
    /**
     * Same write as the other 100 ms apply listeners, with a feedback vibration first: progress 6
     * is written as "600".
     */
    private final View.OnClickListener ambientDisplayFadeOutApplyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /// Set Value
            phoneVibe.vibrate(HapticVal);
            RootUtils.setProp(AMBIENTOUT, Integer.toString(AmbientDisplayFadeOutProgress * 100));
            tweaksHelper.MakeToast("Ambient Out Duration = " + String.valueOf(AmbientDisplayFadeOutProgress * 100) + "ms");
            ambientDisplayFadeOutDialog.dismiss();
            tweaksHelper.createRebootNotification();
        }
    };
}
