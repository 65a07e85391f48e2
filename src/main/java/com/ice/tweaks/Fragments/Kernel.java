/*
 * Builds the kernel-tweaks preference screen and, on rooted devices, keeps only the entries whose
 * sysfs nodes exist, setting switch and list states from what those nodes hold. Switch clicks and
 * sweep-list changes write a new value through a root shell. Slider entries open a seek dialog
 * whose plus, minus, seek and apply listeners share one progress field per setting. Apply, switch
 * and list writes also rewrite a small per-setting shell script under /system that repeats the
 * same echo, with RootUtils.mountSystemRW called before and after. onCreate must run first,
 * because it creates the vibrator, dialog factory and helper that every handler uses.
 */
package com.ice.tweaks.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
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
import com.ice.tweaks.Utility.Tools;
import com.ice.tweaks.Utility.TweaksHelper;
import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootTools.RootTools;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * One fragment serves as both the click listener for switches and slider entries and the change
 * listener for the sweep list. For each slider setting it keeps a group of fields: the dialog, its
 * seek bar, label and three buttons, plus an int progress value. Those fields are filled when the
 * dialog opens and are read later by that setting's anonymous listeners. The listeners are final
 * fields created at construction, so they exist before any dialog does and stay attached to each
 * new dialog instance.
 */
public class Kernel extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Each INIT_ constant is the path of a script that its write path overwrites with a shebang
     * line and one echo of the new value, then marks executable. Every setting has its own script
     * path, so applying one setting never truncates another setting's script, including the two
     * separate dimmer scripts.
     */
    private final String INIT_FPVIB = "/system/etc/init.d/40fpvib";
    private final String INIT_DT2S = "/system/etc/init.d/40dt2s";
    private final String INIT_LED_INTENSE = "/system/etc/init.d/40ledintense";
    private final String INIT_COLOR_BATTERY = "/system/etc/init.d/40ledcolor";
    private final String INIT_LED_PULSE = "/system/etc/init.d/40ledpulse";
    private final String INIT_BLN = "/system/etc/init.d/40bln";
    private final String INIT_SYVIB = "/system/etc/init.d/40syvib";
    private final String INIT_S2S = "/system/etc/init.d/40s2s";
    private final String INIT_BLN_TIMES = "/system/etc/init.d/40blntimes";
    private final String INIT_BLN_LEVEL = "/system/etc/init.d/40blnlevel";
    private final String INIT_DIMMER = "/system/etc/init.d/40dimmer";
    private final String INIT_DIMMER_LEV = "/system/etc/init.d/40dimmerlev";
    private final String INIT_DT2SL_SPEED = "/system/etc/init.d/40dt2slatency";
    private final String INIT_BLN_SPEED = "/system/etc/init.d/40blnspeed";
    private final String INIT_GPU_BOOST = "/system/etc/init.d/40gpuboost";
    private final String INIT_FAST_CHARGE = "/system/etc/init.d/40fastcharge";
    /**
     * The two audio scripts go under /system/su.d with a .sh suffix rather than under init.d.
     * Otherwise they are built exactly like the init.d scripts.
     */
    private final String INIT_AUDIO_GAIN = "/system/su.d/40audiogain.sh";
    private final String INIT_ANALOG_AUDIO_GAIN = "/system/su.d/40analoggain.sh";

    /**
     * Kernel nodes the switches and sliders read and write. Their presence, checked in onCreate,
     * decides whether an entry stays on the screen. Switch nodes are read as text: most treat "0"
     * as off, but the dimmer node treats "N" as off.
     */
    private  final String H10_FASTCHARGE = "/sys/kernel/fast_charge/force_fast_charge";
    private  final String H10_BLN = "/sys/class/leds/button-backlight/bln";
    private  final String H10_DIMMER = "/sys/module/mdss_fb/parameters/backlight_dimmer";
    private  final String H10_COLOR_BATTERY = "/sys/class/leds/button-backlight/bln_rgb_batt_colored";
    private  final String H10_LED_PULSE = "/sys/class/leds/button-backlight/bln_rgb_pulse";
    private  final String H10_LED_INTENSE = "/sys/class/leds/button-backlight/bln_rgb_blink_light_level";
    private  final String H10_GPU_BOOST = "/sys/class/kgsl/kgsl-3d0/devfreq/adrenoboost";

    /**
     * DT2SL_SPEED_MAX and BLN_TIMES_MAX are read only once, during field initialization, to size
     * their sliders. Later changes to those nodes take effect only in a new fragment instance.
     */
    private  final String DT2SL_SPEED = "/sys/fpf/fpf_dt_wait_period";
    private  final String DT2SL_SPEED_MAX = "/sys/fpf/fpf_dt_wait_period_max";
    private  final String BLN_TIMES_MAX = "/sys/class/leds/button-backlight/bln_number_max";
    private  final String BLN_SPEED = "/sys/class/leds/button-backlight/bln_speed";
    private  final String BLN_TIMES = "/sys/class/leds/button-backlight/bln_number";
    private  final String BLN_LEVEL = "/sys/class/leds/button-backlight/bln_light_level";

    /**
     * Minimum backlight node written by the dimmer slider. Its presence alone keeps the
     * dimmer-level entry on screen.
     */
    private  final String DIMMER_VALUE = "/sys/backlight_dimmer/backlight_min";

    /**
     * The slider works in hundreds of the value this node holds. Reads divide the digits by 100,
     * and writes multiply the progress by 100.
     */
    private  final String SY_VIBRATION = "/sys/devices/virtual/timed_output/vibrator/voltage_level";

    /**
     * Both gain nodes are written as two space-separated copies of the same number, and only the
     * first two characters of the line are parsed back.
     */
    private  final String AUDIO_GAIN = "/sys/kernel/sound_control/headphone_gain";
    private  final String ANALOG_AUDIO_GAIN = "/sys/kernel/sound_control/headphone_pa_gain";

    /**
     * The quotes around # stop the shell from reading the rest of the echo argument as a comment,
     * so the echo puts a #!/system/bin/sh line at the top of the script. A single > is used with
     * it, so it truncates any previous script contents first.
     */
    private final String SH = "'#'!/system/bin/sh";
    /**
     * Run on each script after it is written so that it carries 0755 permissions, that is
     * read/write/execute for the owner and read/execute for everyone else.
     */
    private final String CH_EXE = "chmod 0755";

    /**
     * Obtained in onCreate and used by nearly every handler for haptic feedback. Handlers that run
     * before onCreate would find it null.
     */
    private Vibrator phoneVibe;
    /**
     * Shared by every write path: each handler builds a fresh Command, stores it here and hands it
     * to the root shell right away. No handler reads the previous value.
     */
    private Command command;
    private TweaksHelper tweaksHelper;
    private Preference filterPref;
    /**
     * Set only in the rooted branch of onCreate. onPreferenceChange compares preferences against
     * it by identity, so while it is null no change is handled.
     */
    private ListPreference mSweepsleep;
    /**
     * Factory for every slider dialog. The dialog layout is picked by the SeekEnum value passed
     * in.
     */
    private SeekDialog seekDialog;
    /**
     * Not a compile-time constant, so it must stay declared above GPUBoostSeekMax. Java runs
     * instance field initializers in textual order, and GPU_BOOST_MAX would otherwise call
     * contains on a null string.
     */
    private final String checkkernel = System.getProperty("os.version");
    /**
     * System property read in onCreate. When it reads "0", the double-tap-to-sleep switch is
     * forced off and disabled.
     */
    private final String HAS_NAV = "qemu.hw.mainkeys";

    /**
     * Vibration length in milliseconds for feedback on clicks and button presses. It is read once
     * when the fragment is constructed, so a later change to the underlying setting is not picked
     * up by this instance.
     */
    private final int HapticVal = TweaksHelper.readAccInteger("system", "vibration_duration");
    //////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Seek Max Values
    private final int AudioGainSeekMax = 20;
    /**
     * Fixed upper bounds passed to setMax and compared in the plus listeners. The lower bound is
     * 0, the seek bar's own minimum, except for the dimmer minus button, which stops at 10.
     */
    private final int AudioAnalogGainSeekMax = 20;
    private final int FPvibeSeekMax = 60;
    /**
     * A progress of 31 here is written out as 31 * 100, as the SY listeners multiply by 100 before
     * every write.
     */
    private final int SYvibeSeekMax = 31;
    private final int BLNSpeedSeekMax = 9;
    private final int LEDIntenseSeekMax = 20;
    /**
     * Computed from the kernel version string when the fragment is built. Depending on the kernel,
     * the slider's top is 3, 50000 or 1.
     */
    private final int GPUBoostSeekMax = GPU_BOOST_MAX();
    /**
     * These two calls read sysfs during construction. If a present max node holds a line that
     * Integer.parseInt rejects, the exception escapes field initialization.
     */
    private final int BLNTimesSeekMax = BLN_TIMES_MAX1 ();
    /**
     * The BLN level and backlight dimmer maxima stay fixed whatever the hardware reports, unlike
     * the two computed maxima around them.
     */
    private final int BLNLevelSeekMax = 20;
    private final int BDIMMERSeekMax = 150;
    private final int DT2SLSpeedSeekMax = DT2SL_SPEED_MAX1 ();
    //////////////////////////////////////////////////////////////////////////////////////////////
    // dt2s Speed
    private  int DT2SL_SPEED_MAX1 () {
        // Returns the kernel's own upper bound for the second-tap wait when the max node exists.
        // For example, a node holding 500 gives a slider from 0 to 500. When the node is absent
        // the slider gets a max of 1, though the DT2SL entry is then removed anyway unless
        // DT2SL_SPEED itself exists.
        return Tools.existFile(DT2SL_SPEED_MAX, true)
                ? Integer.parseInt(Tools.readOneLine(DT2SL_SPEED_MAX))
                : 1;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLN times
    private  int BLN_TIMES_MAX1 () {
        // Same pattern as the DT2SL max, but with a fallback of 50 when the BLN max node is
        // missing. For example, a node line of 10 gives a 0 to 10 slider, and no node gives 0 to
        // 50.
        return Tools.existFile(BLN_TIMES_MAX, true)
                ? Integer.parseInt(Tools.readOneLine(BLN_TIMES_MAX))
                : 50;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    // GPU Boost Values
    private int GPU_BOOST_MAX() {
        // The version string is checked for the first marker, then the second, in that order. A
        // string containing the first gives 3, one containing only the second gives 50000, and
        // anything else gives 1. If both markers appear, the first one wins.
        return checkkernel.contains("cleanslate")
                ? 3 : checkkernel.contains("ElementalX")
                ? 50000 : 1;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    // DT2S
    private String DT2S_PATH() {
        // Prefers the first node when it exists and otherwise returns the fallback path without
        // checking it. Callers test existFile on the result before relying on it. The check runs
        // again on every call, so the choice can change if the first node appears or disappears.
        return Tools.existFile("/sys/fpf/fpf", true)
                ? "/sys/fpf/fpf" : "/sys/homebutton/enable";
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    // FP Vibrate
    private String FPVIB_PATH() {
        // Same preference order as DT2S_PATH: the first vib_strength node if present, else the
        // fallback. The apply listener calls this again at write time, so it writes wherever the
        // node is found at that moment.
        return Tools.existFile("/sys/fpf/vib_strength", true)
                ? "/sys/fpf/vib_strength" : "/sys/homebutton/vib_strength";
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Sweep to Sleep Values
    private String S2S_PATH() {
        // Each call does its own existence check. onCreate, onPreferenceChange and the category
        // test each call it anew rather than caching the chosen path.
        return Tools.existFile("/sys/sweep2sleep/sweep2sleep", true)
                ? "/sys/sweep2sleep/sweep2sleep"
                : "/sys/android_touch/sweep2sleep";
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Audio Gain
    private AlertDialog AudioGainDialog;
    /**
     * The view fields below are reassigned each time the dialog opens. AudioGainProgress is the
     * value that the plus, minus and seek listeners change and that the apply listener writes.
     */
    private SeekBar AudioGainSeek;
    private TextView AudioGainValue;
    private Button AudioGainPlus;
    private Button AudioGainApply;
    private Button AudioGainMinus;
    private int AudioGainProgress;
    // Analog ones
    private AlertDialog AudioAnalogGainDialog;
    /**
     * Mirrors the audio-gain group but drives the analog gain node and its own su.d script.
     */
    private SeekBar AudioAnalogGainSeek;
    private TextView AudioAnalogGainValue;
    private Button AudioAnalogGainPlus;
    private Button AudioAnalogGainApply;
    private Button AudioAnalogGainMinus;
    private int AudioAnalogGainProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Finger Print Vibration
    private AlertDialog FPvibrationDialog;
    /**
     * FPVibrationProgress is both the value written to the node and the vibration length in
     * milliseconds used by the plus and minus buttons.
     */
    private SeekBar FPvibeSeek;
    private TextView FPvibeValue;
    private Button FPvibePlus;
    private Button FPvibeApply;
    private Button FPvibeMinus;
    private int FPVibrationProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Vibrator Voltage
    private AlertDialog SYvibrationDialog;
    /**
     * The voltage dialog's views. Unlike the other sliders, its plus and minus buttons write to
     * the node immediately.
     */
    private SeekBar SYvibeSeek;
    private TextView SYvibeValue;
    private Button SYvibePlus;
    private Button SYvibeApply;
    private Button SYvibeMinus;
    /**
     * Held in hundreds. A node value of 2850 is loaded as 28, shown as 2800 and written back as
     * 2800.
     */
    private int SYVibrationProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLN Speed
    private AlertDialog BLNSpeedDialog;
    /**
     * BLN speed views and value, bounded 0 to BLNSpeedSeekMax.
     */
    private SeekBar BLNSpeedSeek;
    private TextView BLNSpeedValue;
    private Button BLNSpeedPlus;
    private Button BLNSpeedApply;
    private Button BLNSpeedMinus;
    private int BLNSpeedProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // LED Intensity
    private AlertDialog LEDIntenseDialog;
    /**
     * LED blink-level views and value, written to H10_LED_INTENSE on apply.
     */
    private SeekBar LEDIntenseSeek;
    private TextView LEDIntenseValue;
    private Button LEDIntensePlus;
    private Button LEDIntenseApply;
    private Button LEDIntenseMinus;
    private int LEDIntenseProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // GPU Boost
    private AlertDialog GPUBoostDialog;
    /**
     * GPU boost views. The slider's top comes from GPU_BOOST_MAX, so it varies with the running
     * kernel.
     */
    private SeekBar GPUBoostSeek;
    private TextView GPUBoostValue;
    private Button GPUBoostPlus;
    private Button GPUBoostApply;
    private Button GPUBoostMinus;
    /**
     * Read from the adreno boost node when the dialog opens and written back unchanged on apply.
     */
    private int GPUBoostProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLN Times
    private AlertDialog BLNTimesDialog;
    /**
     * BLN repeat-count views. The top comes from the kernel's max node, or 50 when that node is
     * absent.
     */
    private SeekBar BLNTimesSeek;
    private TextView BLNTimesValue;
    private Button BLNTimesPlus;
    private Button BLNTimesApply;
    private Button BLNTimesMinus;
    private int BLNTimesProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLN Level
    private AlertDialog BLNLevelDialog;
    /**
     * BLN light-level views, bounded 0 to 20.
     */
    private SeekBar BLNLevelSeek;
    private TextView BLNLevelValue;
    private Button BLNLevelPlus;
    private Button BLNLevelApply;
    private Button BLNLevelMinus;
    private int BLNLevelProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Dimmer Level
    private AlertDialog BDIMMERDialog;
    /**
     * Minimum-backlight views. Unlike the other minus buttons, this one does not go below 10.
     */
    private SeekBar BDIMMERSeek;
    private TextView BDIMMERValue;
    private Button BDIMMERPlus;
    private Button BDIMMERApply;
    private Button BDIMMERMinus;
    /**
     * Read from DIMMER_VALUE on open. It can reach 150 through the plus button or the seek bar.
     */
    private int BDIMMERProgress;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // DT2SL Speed
    private AlertDialog DT2SLSpeedDialog;
    /**
     * Second-tap wait views, bounded by the kernel's max node read at construction.
     */
    private SeekBar DT2SLSpeedSeek;
    private TextView DT2SLSpeedValue;
    private Button DT2SLSpeedPlus;
    private Button DT2SLSpeedApply;
    private Button DT2SLSpeedMinus;
    private int DT2SLSpeedProgress;

    /**
     * Builds the screen once per fragment creation. Branch order matters: root status decides
     * whether per-node checks run at all. The warning and root categories are then handled outside
     * those branches, so they are decided for every device.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The preference tree has to be inflated before any findPreference call below; without it
        // each lookup would return null.
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.kernel_prefs);

        // Created here rather than as field initializers because getContext() returns a usable
        // Context only once the fragment is attached.
        tweaksHelper = new TweaksHelper(getContext());
        phoneVibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        seekDialog = new SeekDialog(getContext());

        // Flags come from a private preferences file that this class only reads. Every missing key
        // defaults to false, so a device with no stored flags is handled as unrooted.
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        boolean hideUnavailable = sharedPref.getBoolean("hideUnavailable", false);
        boolean isHTC10 = sharedPref.getBoolean("isHTC10", false);
        boolean isStockKernel = sharedPref.getBoolean("isStockKernel", false);
        boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);

        // This assignment is overwritten before filterPref is used again. Later code reuses
        // filterPref for each entry in turn.
        filterPref = findPreference("kernel_version");

        // Kernel Version / uname
        Preference kernel = findPreference("kernel_version");
        // The kernel entry is informational only. Making it unselectable keeps clicks from
        // reaching onPreferenceClick.
        kernel.setSelectable(false);
        // The summary stacks the JVM's os.version value, a blank line, and the output of running
        // uname -a.
        kernel.setSummary(System.getProperty("os.version") + "\n\n" + Tools.readCommandOutput("uname -a"));

        // Unrooted devices with the hide option set lose all six feature categories at once, with
        // no per-node checks. The warning and root categories are handled after this if/else.
        if (!isDeviceRooted && hideUnavailable) {
            getPreferenceScreen().removePreference(findPreference("buttons_category"));
            getPreferenceScreen().removePreference(findPreference("dimmer_category"));
            getPreferenceScreen().removePreference(findPreference("bln_category"));
            getPreferenceScreen().removePreference(findPreference("led_category"));
            getPreferenceScreen().removePreference(findPreference("audio_category"));
            getPreferenceScreen().removePreference(findPreference("misc_category"));
        } else if (!isDeviceRooted) {
            // Unrooted without the hide option, the same six categories stay visible but disabled,
            // so their children cannot be clicked.
            getPreferenceScreen().findPreference("buttons_category").setEnabled(false);
            getPreferenceScreen().findPreference("dimmer_category").setEnabled(false);
            getPreferenceScreen().findPreference("bln_category").setEnabled(false);
            getPreferenceScreen().findPreference("led_category").setEnabled(false);
            getPreferenceScreen().findPreference("audio_category").setEnabled(false);
            getPreferenceScreen().findPreference("misc_category").setEnabled(false);
        } else {
            // Rooted devices take this branch. Each feature registers this fragment as its
            // listener, then either keeps the entry, syncing its state from the node, or removes
            // it from its category when the node is absent.
            filterPref = findPreference("tweaks_sweep_sleep");
            filterPref.setOnPreferenceChangeListener(this);

            // Shared scratch variables reused by each feature block below.
            String line;
            PreferenceCategory mCategory;
            CharSequence[] entries;
            // Sweep2Sleep
            mSweepsleep = (ListPreference) findPreference("tweaks_sweep_sleep");
            // When the sweep node exists, its current value selects the matching list entry. When
            // it doesn't, the entry is removed from the buttons category.
            if (Tools.existFile(S2S_PATH(), true)) {
                line = Tools.readOneLine(S2S_PATH());
                entries = mSweepsleep.getEntryValues();
                // Walks the list's entry values looking for an exact string match with the node's
                // line. For example, if the values are 0, 1, 2 and the node reads 2, index 2 is
                // selected. A node value matching nothing leaves the list's stored value
                // untouched.
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i].equals(line)) {
                        mSweepsleep.setValueIndex(i);
                        break;
                    }
                }
            } else {
                mCategory = (PreferenceCategory) findPreference("buttons_category");
                mCategory.removePreference(findPreference("tweaks_sweep_sleep"));
            }
            // Finger Print Vibration
            filterPref = findPreference("tweaks_fp_vib");
            // For this and other slider entries, the empty branch means keep the entry. Only the
            // else branch acts, removing the entry when its node is missing.
            filterPref.setOnPreferenceClickListener(this);
            if (Tools.existFile(FPVIB_PATH(), true) || Tools.existFile(FPVIB_PATH(), true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("buttons_category");
                mCategory.removePreference(findPreference("tweaks_fp_vib"));
            }
            // Double Tap to Sleep
            filterPref = findPreference("tweaks_fp_dt2s");
            filterPref.setOnPreferenceClickListener(this);
            // checkPref is reused below for each switch in turn. This first cast must succeed,
            // because the navbar check after the DT2S block uses it whether or not the DT2S entry
            // was removed.
            SwitchPreference checkPref = (SwitchPreference) findPreference("tweaks_fp_dt2s");
            if (Tools.existFile(DT2S_PATH(), true)) {
                String dt2s = Tools.readOneLine(DT2S_PATH());
                // Node "2" checks the switch, and "1" or "0" leave it unchecked. For example, if
                // the node reads 2, setChecked(true) runs, which matches the click handler writing
                // 1 when the node reads 2.
                if (!dt2s.equals("1") && !dt2s.equals("0")) { // 1 on or 2 gesture?
                    checkPref.setChecked(true);
                } else {
                    checkPref.setChecked(false);
                }
            } else {
                mCategory = (PreferenceCategory) findPreference("buttons_category");
                mCategory.removePreference(findPreference("tweaks_fp_dt2s"));
            }
            // Double Tap to Sleep with SoftNavBar
            String mainKeys = SystemProperties.get(HAS_NAV);
            assert mainKeys != null;
            if (mainKeys.equals("0")) {
                checkPref.setChecked(false);
                checkPref.setEnabled(false);
                checkPref.setSummaryOff("Please disable navbar if you want to use this option");
                checkPref.setSummaryOn("Please disable navbar if you want to use this option");
            }
            // Double Tap to Sleep w/ Latency
            filterPref = findPreference("tweaks_fp_dt2sl");
            filterPref.setOnPreferenceClickListener(this);
            // The latency slider appears only when the wait-period node exists. Its max node was
            // already read at construction.
            if (Tools.existFile(DT2SL_SPEED, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("buttons_category");
                mCategory.removePreference(findPreference("tweaks_fp_dt2sl"));
            }
            // The whole buttons category is dropped only when none of the four nodes exist. With
            // at least one present, the empty branch keeps it, while absent entries were already
            // removed one by one above.
            if (Tools.existFile(S2S_PATH(), true)
                    || Tools.existFile(FPVIB_PATH(), true)
                    || Tools.existFile(DT2S_PATH(), true)
                    || Tools.existFile(DT2SL_SPEED, true)) {
            } else {
                getPreferenceScreen().removePreference(findPreference("buttons_category"));
            }

            // Dimmer Kill
            filterPref = findPreference("tweaks_dimmer");
            filterPref.setOnPreferenceClickListener(this);
            checkPref = (SwitchPreference) findPreference("tweaks_dimmer");
            // This node uses "N" for off: "N" unchecks the switch and any other value, such as
            // "Y", checks it.
            if (Tools.existFile(H10_DIMMER, true)) {
                String dimmer_value = Tools.readOneLine(H10_DIMMER);
                if (dimmer_value.equals("N")) {
                    checkPref.setChecked(false);
                } else {
                    checkPref.setChecked(true);
                }
            } else {
                mCategory = (PreferenceCategory) findPreference("dimmer_category");
                mCategory.removePreference(findPreference("tweaks_dimmer"));
            }
            // Backlight Dimmer Value
            filterPref = findPreference("tweaks_dimmer_value");
            filterPref.setOnPreferenceClickListener(this);
            // The dimmer-level slider entry stays only when the minimum-backlight node exists.
            if (Tools.existFile(DIMMER_VALUE, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("dimmer_category");
                mCategory.removePreference(findPreference("tweaks_dimmer_value"));
            }
            // The dimmer category is removed only when both the kill switch node and the level
            // node are absent.
            if (Tools.existFile(H10_DIMMER, true)
                    || Tools.existFile(DIMMER_VALUE, true)) {
            } else {
                getPreferenceScreen().removePreference(findPreference("dimmer_category"));
            }

            // BLN
            filterPref = findPreference("tweaks_bln");
            filterPref.setOnPreferenceClickListener(this);
            checkPref = (SwitchPreference) findPreference("tweaks_bln");
            // BLN uses "0" for off. Any other line, for example "1", checks the switch.
            if (Tools.existFile(H10_BLN, true)) {
                String bln_value = Tools.readOneLine(H10_BLN);
                if (bln_value.equals("0")) {
                    checkPref.setChecked(false);
                } else {
                    checkPref.setChecked(true);
                }
            } else {
                mCategory = (PreferenceCategory) findPreference("bln_category");
                mCategory.removePreference(findPreference("tweaks_bln"));
            }
            // BLN Speed
            filterPref = findPreference("tweaks_bln_speed");
            filterPref.setOnPreferenceClickListener(this);
            // The next three BLN slider entries each check their own node, so any subset of them
            // can remain.
            if (Tools.existFile(BLN_SPEED, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("bln_category");
                mCategory.removePreference(findPreference("tweaks_bln_speed"));
            }
            // BLN Times
            filterPref = findPreference("tweaks_bln_times");
            filterPref.setOnPreferenceClickListener(this);
            // The BLN times entry depends only on BLN_TIMES. Its slider max came from
            // BLN_TIMES_MAX at construction, or 50.
            if (Tools.existFile(BLN_TIMES, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("bln_category");
                mCategory.removePreference(findPreference("tweaks_bln_times"));
            }
            // BLN Level
            filterPref = findPreference("tweaks_bln_level");
            filterPref.setOnPreferenceClickListener(this);
            // The BLN level entry is kept when the light-level node exists.
            if (Tools.existFile(BLN_LEVEL, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("bln_category");
                mCategory.removePreference(findPreference("tweaks_bln_level"));
            }
            // The BLN category survives if any of the four BLN nodes exist.
            if (Tools.existFile(H10_BLN, true)
                    || Tools.existFile(BLN_SPEED, true)
                    || Tools.existFile(BLN_TIMES, true)
                    || Tools.existFile(BLN_LEVEL, true)) {
            } else {
                getPreferenceScreen().removePreference(findPreference("bln_category"));
            }

            // Color on Low Battery
            filterPref = findPreference("tweaks_color_battery");
            filterPref.setOnPreferenceClickListener(this);
            checkPref = (SwitchPreference) findPreference("tweaks_color_battery");
            // "0" unchecks the low-battery colour switch. Any other value checks it.
            if (Tools.existFile(H10_COLOR_BATTERY, true)) {
                String color_battery_value = Tools.readOneLine(H10_COLOR_BATTERY);
                if (color_battery_value.equals("0")) {
                    checkPref.setChecked(false);
                } else {
                    checkPref.setChecked(true);
                }
            } else {
                mCategory = (PreferenceCategory) findPreference("led_category");
                mCategory.removePreference(findPreference("tweaks_color_battery"));
            }
            // LED Intense (blink level)
            filterPref = findPreference("tweaks_led_bright");
            filterPref.setOnPreferenceClickListener(this);
            // The LED intensity slider entry stays when the blink light level node exists.
            if (Tools.existFile(H10_LED_INTENSE, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("led_category");
                mCategory.removePreference(findPreference("tweaks_led_bright"));
            }
            // Pulse LED
            filterPref = findPreference("tweaks_led_pulse");
            filterPref.setOnPreferenceClickListener(this);
            checkPref = (SwitchPreference) findPreference("tweaks_led_pulse");
            // The pulse switch follows the same "0" is off rule as the other LED switches.
            if (Tools.existFile(H10_LED_PULSE, true)) {
                String pulse_value = Tools.readOneLine(H10_LED_PULSE);
                if (pulse_value.equals("0")) {
                    checkPref.setChecked(false);
                } else {
                    checkPref.setChecked(true);
                }
            } else {
                mCategory = (PreferenceCategory) findPreference("led_category");
                mCategory.removePreference(findPreference("tweaks_led_pulse"));
            }
            // The LED category is removed only when all three LED nodes are missing.
            if (Tools.existFile(H10_LED_PULSE, true)
                    || Tools.existFile(H10_LED_INTENSE, true)
                    || Tools.existFile(H10_COLOR_BATTERY, true)) {
            } else {
                getPreferenceScreen().removePreference(findPreference("led_category"));
            }

            // Audio Gain
            filterPref = findPreference("tweaks_audio_gain");
            filterPref.setOnPreferenceClickListener(this);
            // Audio gain and analog gain are independent: either entry can stay while the other is
            // removed.
            if (Tools.existFile(AUDIO_GAIN, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("audio_category");
                mCategory.removePreference(findPreference("tweaks_audio_gain"));
            }
            // Analog Audio Gain
            filterPref = findPreference("tweaks_analog_audio_gain");
            filterPref.setOnPreferenceClickListener(this);
            if (Tools.existFile(ANALOG_AUDIO_GAIN, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("audio_category");
                mCategory.removePreference(findPreference("tweaks_analog_audio_gain"));
            }
            // The audio category stays if either gain node exists.
            if (Tools.existFile(ANALOG_AUDIO_GAIN, true)
                    || Tools.existFile(AUDIO_GAIN, true)) {
            } else {
                getPreferenceScreen().removePreference(findPreference("audio_category"));
            }

            // Enable Fast Charge
            filterPref = findPreference("tweaks_fast_charge");
            filterPref.setOnPreferenceClickListener(this);
            checkPref = (SwitchPreference) findPreference("tweaks_fast_charge");
            // Fast charge uses "0" for off. Any other value checks the switch.
            if (Tools.existFile(H10_FASTCHARGE, true)) {
                String fc_value = Tools.readOneLine(H10_FASTCHARGE);
                if (fc_value.equals("0")) {
                    checkPref.setChecked(false);
                } else {
                    checkPref.setChecked(true);
                }
            } else {
                mCategory = (PreferenceCategory) findPreference("misc_category");
                mCategory.removePreference(findPreference("tweaks_fast_charge"));
            }
            // GPU Boost
            filterPref = findPreference("gpu_boost");
            filterPref.setOnPreferenceClickListener(this);
            // The GPU boost slider entry stays when the adreno boost node exists, whatever max the
            // kernel string produced.
            if (Tools.existFile(H10_GPU_BOOST, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("misc_category");
                mCategory.removePreference(findPreference("gpu_boost"));
            }
            // Vibrator Voltage
            filterPref = findPreference("tweaks_sy_vib");
            filterPref.setOnPreferenceClickListener(this);
            // The vibrator voltage slider entry stays when the timed_output voltage node exists.
            if (Tools.existFile(SY_VIBRATION, true)) {
                //slider
            } else {
                mCategory = (PreferenceCategory) findPreference("misc_category");
                mCategory.removePreference(findPreference("tweaks_sy_vib"));
            }
            // The misc category is removed only when GPU boost, fast charge and the vibrator
            // voltage are all absent.
            if (Tools.existFile(H10_GPU_BOOST, true) || Tools.existFile(H10_FASTCHARGE, true)
                    || Tools.existFile(SY_VIBRATION, true)) {
            } else {
                getPreferenceScreen().removePreference(findPreference("misc_category"));
            }
        }
        // The warning category stays only when both the stock-kernel and device flags are true.
        // For example, stock kernel true with the device flag false removes it.
        if (!isStockKernel || !isHTC10) {
            getPreferenceScreen().removePreference(findPreference("warn_category"));
        }

        // The root-request category is kept only for unrooted devices, since a rooted device has
        // no need for it.
        if (isDeviceRooted)
            getPreferenceScreen().removePreference(findPreference("root_category"));
    }

    /**
     * Matches the clicked key against a run of independent if blocks. Slider branches return true
     * once their dialog is set up. Switch branches, and slider branches that threw, fall through
     * the remaining checks, none of which match the same key, to the final return false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        //////////////////////////////////////////////////////////////////////////////////////////////
        // FP Vibrate slider
        if (preference.getKey().equals("tweaks_fp_vib")) {
            // Every slider branch follows this shape. It vibrates, creates and shows the dialog,
            // looks up its views, loads the node value into the progress field and seek bar, then
            // attaches listeners. Any exception goes to the error toast.
            try {
                phoneVibe.vibrate(HapticVal);

                // show() comes before the findViewById calls because an AlertDialog's content
                // views are created when it is shown, and looking them up earlier returns null.
                FPvibrationDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.FPeVibration);
                FPvibrationDialog.show();

                // Every slider dialog uses the same view ids (seekbar1, seek1Value, minus1, add1,
                // apply). Each group of fields therefore points at whichever dialog was opened
                // last for that setting.
                FPvibeSeek = (SeekBar) FPvibrationDialog.findViewById(R.id.seekbar1);
                FPvibeValue = (TextView) FPvibrationDialog.findViewById(R.id.seek1Value);

                FPvibeMinus = (Button) FPvibrationDialog.findViewById(R.id.minus1);
                FPvibePlus = (Button) FPvibrationDialog.findViewById(R.id.add1);
                FPvibeApply = (Button) FPvibrationDialog.findViewById(R.id.apply);

                // The max is set before the progress because SeekBar clamps progress to the
                // current max. Setting progress first could cut the loaded value down to the old
                // max.
                FPvibeSeek.setMax(FPvibeSeekMax);
                // The node line must be a bare integer. Anything else throws
                // NumberFormatException, which skips the return and shows the error toast, with
                // the dialog already shown.
                FPVibrationProgress = Integer.parseInt(Tools.readOneLine(FPVIB_PATH()));
                FPvibeSeek.setProgress(FPVibrationProgress);
                FPvibeValue.setText("FingerPrint Vibe Duration = " + String.valueOf(FPVibrationProgress) + "ms");
                // Listeners are attached after setProgress, so loading the value does not trigger
                // them. The label above is therefore set by hand.
                FPvibeSeek.setOnSeekBarChangeListener(FPvibeSeekListener);
                FPvibePlus.setOnClickListener(FPvibePlusListener);
                FPvibeMinus.setOnClickListener(FPvibeMinusListener);
                FPvibeApply.setOnClickListener(FPvibeApplyListener);

                // Returning true marks the click as handled. It is reached only when every step
                // above succeeded.
                return true;
            } catch (Exception e) {
                // A failure anywhere above leads here: missing node, unparsable line or missing
                // view. After the toast, control continues through the later key checks to return
                // false.
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////

        // Audio Gain slider
        if (preference.getKey().equals("tweaks_audio_gain")) {
            try {
                phoneVibe.vibrate(HapticVal);

                AudioGainDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAudioGain);
                AudioGainDialog.show();

                AudioGainSeek = (SeekBar) AudioGainDialog.findViewById(R.id.seekbar1);
                AudioGainValue = (TextView) AudioGainDialog.findViewById(R.id.seek1Value);

                AudioGainMinus = (Button) AudioGainDialog.findViewById(R.id.minus1);
                AudioGainPlus = (Button) AudioGainDialog.findViewById(R.id.add1);
                AudioGainApply = (Button) AudioGainDialog.findViewById(R.id.apply);

                AudioGainSeek.setMax(AudioGainSeekMax);
                // Takes only the first two characters of the line and strips whitespace before
                // parsing. For example, "5 5" becomes "5 ", then "5", giving 5; "12 12" becomes
                // "12". A line shorter than two characters makes substring throw, which leads to
                // the error toast.
                AudioGainProgress = Integer.parseInt(Tools.readOneLine(AUDIO_GAIN).substring(0, 2).replaceAll("\\s", ""));
                AudioGainSeek.setProgress(AudioGainProgress);
                AudioGainValue.setText("Audio Gain = +" + String.valueOf(AudioGainProgress));
                AudioGainSeek.setOnSeekBarChangeListener(AudioGainSeekListener);
                AudioGainPlus.setOnClickListener(AudioGainPlusListener);
                AudioGainMinus.setOnClickListener(AudioGainMinusListener);
                AudioGainApply.setOnClickListener(AudioGainApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // Analog Audio Gain slider
        if (preference.getKey().equals("tweaks_analog_audio_gain")) {
            try {
                phoneVibe.vibrate(HapticVal);

                AudioAnalogGainDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eAudioAnalogGain);
                AudioAnalogGainDialog.show();

                AudioAnalogGainSeek = (SeekBar) AudioAnalogGainDialog.findViewById(R.id.seekbar1);
                AudioAnalogGainValue = (TextView) AudioAnalogGainDialog.findViewById(R.id.seek1Value);

                AudioAnalogGainMinus = (Button) AudioAnalogGainDialog.findViewById(R.id.minus1);
                AudioAnalogGainPlus = (Button) AudioAnalogGainDialog.findViewById(R.id.add1);
                AudioAnalogGainApply = (Button) AudioAnalogGainDialog.findViewById(R.id.apply);

                AudioAnalogGainSeek.setMax(AudioAnalogGainSeekMax);
                // Same two-character parse as the headphone gain. For example, a line "8 8" loads
                // as 8.
                AudioAnalogGainProgress = Integer.parseInt(Tools.readOneLine(ANALOG_AUDIO_GAIN).substring(0, 2).replaceAll("\\s", ""));
                AudioAnalogGainSeek.setProgress(AudioAnalogGainProgress);
                AudioAnalogGainValue.setText("Analog Gain = +" + String.valueOf(AudioAnalogGainProgress));
                AudioAnalogGainSeek.setOnSeekBarChangeListener(AudioAnalogGainSeekListener);
                AudioAnalogGainPlus.setOnClickListener(AudioAnalogGainPlusListener);
                AudioAnalogGainMinus.setOnClickListener(AudioAnalogGainMinusListener);
                AudioAnalogGainApply.setOnClickListener(AudioAnalogGainApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////

        // DT2SL Speed slider
        if (preference.getKey().equals("tweaks_fp_dt2sl")) {
            try {
                phoneVibe.vibrate(HapticVal);

                DT2SLSpeedDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eDT2SLSpeed);
                DT2SLSpeedDialog.show();

                DT2SLSpeedSeek = (SeekBar) DT2SLSpeedDialog.findViewById(R.id.seekbar1);
                DT2SLSpeedValue = (TextView) DT2SLSpeedDialog.findViewById(R.id.seek1Value);

                DT2SLSpeedMinus = (Button) DT2SLSpeedDialog.findViewById(R.id.minus1);
                DT2SLSpeedPlus = (Button) DT2SLSpeedDialog.findViewById(R.id.add1);
                DT2SLSpeedApply = (Button) DT2SLSpeedDialog.findViewById(R.id.apply);

                // The DT2SL max comes from the kernel's max node read at construction, or 1 if it
                // was missing.
                DT2SLSpeedSeek.setMax(DT2SLSpeedSeekMax);
                // The wait-period node is parsed directly, so it must hold a plain integer.
                DT2SLSpeedProgress = Integer.parseInt(Tools.readOneLine(DT2SL_SPEED));
                DT2SLSpeedSeek.setProgress(DT2SLSpeedProgress);
                DT2SLSpeedValue.setText("DT2S 2nd Tap Delay (higher is longer) = " + String.valueOf(DT2SLSpeedProgress));
                DT2SLSpeedSeek.setOnSeekBarChangeListener(DT2SLSpeedSeekListener);
                DT2SLSpeedPlus.setOnClickListener(DT2SLSpeedPlusListener);
                DT2SLSpeedMinus.setOnClickListener(DT2SLSpeedMinusListener);
                DT2SLSpeedApply.setOnClickListener(DT2SLSpeedApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////

        // BLN Speed slider
        if (preference.getKey().equals("tweaks_bln_speed")) {
            try {
                phoneVibe.vibrate(HapticVal);

                BLNSpeedDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eBLNSpeed);
                BLNSpeedDialog.show();

                BLNSpeedSeek = (SeekBar) BLNSpeedDialog.findViewById(R.id.seekbar1);
                BLNSpeedValue = (TextView) BLNSpeedDialog.findViewById(R.id.seek1Value);

                BLNSpeedMinus = (Button) BLNSpeedDialog.findViewById(R.id.minus1);
                BLNSpeedPlus = (Button) BLNSpeedDialog.findViewById(R.id.add1);
                BLNSpeedApply = (Button) BLNSpeedDialog.findViewById(R.id.apply);

                BLNSpeedSeek.setMax(BLNSpeedSeekMax);
                // The BLN speed node is read as a plain integer and shown on a 0 to 9 slider.
                BLNSpeedProgress = Integer.parseInt(Tools.readOneLine(BLN_SPEED));
                BLNSpeedSeek.setProgress(BLNSpeedProgress);
                BLNSpeedValue.setText("BLN Speed (higher is faster) = " + String.valueOf(BLNSpeedProgress));
                BLNSpeedSeek.setOnSeekBarChangeListener(BLNSpeedSeekListener);
                BLNSpeedPlus.setOnClickListener(BLNSpeedPlusListener);
                BLNSpeedMinus.setOnClickListener(BLNSpeedMinusListener);
                BLNSpeedApply.setOnClickListener(BLNSpeedApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////

        // LED Intensity slider
        if (preference.getKey().equals("tweaks_led_bright")) {
            try {
                phoneVibe.vibrate(HapticVal);

                LEDIntenseDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eLEDIntense);
                LEDIntenseDialog.show();

                LEDIntenseSeek = (SeekBar) LEDIntenseDialog.findViewById(R.id.seekbar1);
                LEDIntenseValue = (TextView) LEDIntenseDialog.findViewById(R.id.seek1Value);

                LEDIntenseMinus = (Button) LEDIntenseDialog.findViewById(R.id.minus1);
                LEDIntensePlus = (Button) LEDIntenseDialog.findViewById(R.id.add1);
                LEDIntenseApply = (Button) LEDIntenseDialog.findViewById(R.id.apply);

                LEDIntenseSeek.setMax(LEDIntenseSeekMax);
                // The LED blink level is read as a plain integer and shown on a 0 to 20 slider.
                LEDIntenseProgress = Integer.parseInt(Tools.readOneLine(H10_LED_INTENSE));
                LEDIntenseSeek.setProgress(LEDIntenseProgress);
                LEDIntenseValue.setText("LED Intensity -" + String.valueOf(LEDIntenseProgress));
                LEDIntenseSeek.setOnSeekBarChangeListener(LEDIntenseSeekListener);
                LEDIntensePlus.setOnClickListener(LEDIntensePlusListener);
                LEDIntenseMinus.setOnClickListener(LEDIntenseMinusListener);
                LEDIntenseApply.setOnClickListener(LEDIntenseApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////

        // GPU Boost slider
        if (preference.getKey().equals("gpu_boost")) {
            try {
                phoneVibe.vibrate(HapticVal);

                GPUBoostDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eGPUBoost);
                GPUBoostDialog.show();

                GPUBoostSeek = (SeekBar) GPUBoostDialog.findViewById(R.id.seekbar1);
                GPUBoostValue = (TextView) GPUBoostDialog.findViewById(R.id.seek1Value);

                GPUBoostMinus = (Button) GPUBoostDialog.findViewById(R.id.minus1);
                GPUBoostPlus = (Button) GPUBoostDialog.findViewById(R.id.add1);
                GPUBoostApply = (Button) GPUBoostDialog.findViewById(R.id.apply);

                // The GPU max was fixed at construction from the kernel version string, so the
                // same node can get a 0 to 3, 0 to 50000 or 0 to 1 slider.
                GPUBoostSeek.setMax(GPUBoostSeekMax);
                GPUBoostProgress = Integer.parseInt(Tools.readOneLine(H10_GPU_BOOST));
                GPUBoostSeek.setProgress(GPUBoostProgress);
                GPUBoostValue.setText("0 - disabled, 3 - aggressive: " + String.valueOf(GPUBoostProgress));
                GPUBoostSeek.setOnSeekBarChangeListener(GPUBoostSeekListener);
                GPUBoostPlus.setOnClickListener(GPUBoostPlusListener);
                GPUBoostMinus.setOnClickListener(GPUBoostMinusListener);
                GPUBoostApply.setOnClickListener(GPUBoostApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // BLN Times slider
        if (preference.getKey().equals("tweaks_bln_times")) {
            try {
                phoneVibe.vibrate(HapticVal);

                BLNTimesDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eBLNTimes);
                BLNTimesDialog.show();

                BLNTimesSeek = (SeekBar) BLNTimesDialog.findViewById(R.id.seekbar1);
                BLNTimesValue = (TextView) BLNTimesDialog.findViewById(R.id.seek1Value);

                BLNTimesMinus = (Button) BLNTimesDialog.findViewById(R.id.minus1);
                BLNTimesPlus = (Button) BLNTimesDialog.findViewById(R.id.add1);
                BLNTimesApply = (Button) BLNTimesDialog.findViewById(R.id.apply);

                BLNTimesSeek.setMax(BLNTimesSeekMax);
                // The BLN repeat count is read as a plain integer.
                BLNTimesProgress = Integer.parseInt(Tools.readOneLine(BLN_TIMES));
                BLNTimesSeek.setProgress(BLNTimesProgress);
                BLNTimesValue.setText("BLN Times = " + String.valueOf(BLNTimesProgress));
                BLNTimesSeek.setOnSeekBarChangeListener(BLNTimesSeekListener);
                BLNTimesPlus.setOnClickListener(BLNTimesPlusListener);
                BLNTimesMinus.setOnClickListener(BLNTimesMinusListener);
                BLNTimesApply.setOnClickListener(BLNTimesApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////

        // BLN Level slider
        if (preference.getKey().equals("tweaks_bln_level")) {
            try {
                phoneVibe.vibrate(HapticVal);

                BLNLevelDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eBLNLevel);
                BLNLevelDialog.show();

                BLNLevelSeek = (SeekBar) BLNLevelDialog.findViewById(R.id.seekbar1);
                BLNLevelValue = (TextView) BLNLevelDialog.findViewById(R.id.seek1Value);

                BLNLevelMinus = (Button) BLNLevelDialog.findViewById(R.id.minus1);
                BLNLevelPlus = (Button) BLNLevelDialog.findViewById(R.id.add1);
                BLNLevelApply = (Button) BLNLevelDialog.findViewById(R.id.apply);

                // The BLN level slider runs from 0 to 20.
                BLNLevelSeek.setMax(BLNLevelSeekMax);
                BLNLevelProgress = Integer.parseInt(Tools.readOneLine(BLN_LEVEL));
                BLNLevelSeek.setProgress(BLNLevelProgress);
                BLNLevelValue.setText("BLN Level = " + String.valueOf(BLNLevelProgress));
                BLNLevelSeek.setOnSeekBarChangeListener(BLNLevelSeekListener);
                BLNLevelPlus.setOnClickListener(BLNLevelPlusListener);
                BLNLevelMinus.setOnClickListener(BLNLevelMinusListener);
                BLNLevelApply.setOnClickListener(BLNLevelApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // Dimmer Level slider
        if (preference.getKey().equals("tweaks_dimmer_value")) {
            try {
                phoneVibe.vibrate(HapticVal);

                BDIMMERDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eBDIMMER);
                BDIMMERDialog.show();

                BDIMMERSeek = (SeekBar) BDIMMERDialog.findViewById(R.id.seekbar1);
                BDIMMERValue = (TextView) BDIMMERDialog.findViewById(R.id.seek1Value);

                BDIMMERMinus = (Button) BDIMMERDialog.findViewById(R.id.minus1);
                BDIMMERPlus = (Button) BDIMMERDialog.findViewById(R.id.add1);
                BDIMMERApply = (Button) BDIMMERDialog.findViewById(R.id.apply);

                BDIMMERSeek.setMax(BDIMMERSeekMax);
                // The minimum backlight is read as a plain integer, and the slider allows 0 to
                // 150.
                BDIMMERProgress = Integer.parseInt(Tools.readOneLine(DIMMER_VALUE));
                BDIMMERSeek.setProgress(BDIMMERProgress);
                BDIMMERValue.setText("Backlight Dimmer = " + String.valueOf(BDIMMERProgress));
                BDIMMERSeek.setOnSeekBarChangeListener(BDIMMERSeekListener);
                BDIMMERPlus.setOnClickListener(BDIMMERPlusListener);
                BDIMMERMinus.setOnClickListener(BDIMMERMinusListener);
                BDIMMERApply.setOnClickListener(BDIMMERApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // SY Vibration slider
        if (preference.getKey().equals("tweaks_sy_vib")) {
            try {
                phoneVibe.vibrate(HapticVal);

                SYvibrationDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.SYeVibration);
                SYvibrationDialog.show();

                SYvibeSeek = (SeekBar) SYvibrationDialog.findViewById(R.id.seekbar1);
                SYvibeValue = (TextView) SYvibrationDialog.findViewById(R.id.seek1Value);

                SYvibeMinus = (Button) SYvibrationDialog.findViewById(R.id.minus1);
                SYvibePlus = (Button) SYvibrationDialog.findViewById(R.id.add1);
                SYvibeApply = (Button) SYvibrationDialog.findViewById(R.id.apply);

                // The slider top of 31 matches the scale of the /100 below.
                SYvibeSeek.setMax(SYvibeSeekMax);
                // Strips every non-digit character, including any minus sign, then divides by 100
                // with integer division. For example, a line "2850" gives 28, losing the 50. A
                // line with no digits at all leaves an empty string, which makes parseInt throw.
                SYVibrationProgress = Integer.parseInt(Tools.readOneLine(SY_VIBRATION).replaceAll("[\\D]", "")) / 100;
                SYvibeSeek.setProgress(SYVibrationProgress);
                // The label multiplies back by 100, so a loaded 28 shows as 2800mV.
                SYvibeValue.setText("Vibrator Voltage = " + String.valueOf(SYVibrationProgress * 100) + "mV");
                SYvibeSeek.setOnSeekBarChangeListener(SYvibeSeekListener);
                SYvibePlus.setOnClickListener(SYvibePlusListener);
                SYvibeMinus.setOnClickListener(SYvibeMinusListener);
                SYvibeApply.setOnClickListener(SYvibeApplyListener);

                return true;
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // DT2S set 1 or 2
        if (preference.getKey().equals("tweaks_fp_dt2s")) {
            // A two-way choice between 1 and 2 based only on the current node value, not on the
            // switch's checked state.
            try {
                String currentstring;
                phoneVibe.vibrate(HapticVal);

                // The path is resolved once and used for both the read and the write, so both
                // refer to the same node.
                String path = DT2S_PATH();
                // Node "2" writes 1, and anything else, for example "0" or "1", writes 2. The
                // toast then reports the value that was written.
                if (Tools.readOneLine(path).equals("2")) {
                    // /system is remounted writable only around the init.d writes, and returned to
                    // read-only after, also when the shell throws.
                    RootUtils.mountSystemRW(true);
                    // Four shell lines in order: set the live node, truncate the script and write
                    // the shebang, append one echo line repeating the same write, then make the
                    // script executable. With 1, the appended script line reads: echo '1' > node.
                    command = new Command(0, "echo 1 > " + path,
                            "echo " + SH + " > " + INIT_DT2S,
                            "echo echo \\'1\\' '>' " + path + " >> " + INIT_DT2S,
                            CH_EXE + " " + INIT_DT2S);
                    try {
                        RootTools.getShell(true).add(command);
                        RootTools.closeShell(true);
                    } finally {
                        RootUtils.mountSystemRW(false);
                    }
                    currentstring = "1";
                } else {
                    RootUtils.mountSystemRW(true);
                    command = new Command(0, "echo 2 > " + path,
                            "echo " + SH + " > " + INIT_DT2S,
                            "echo echo \\'2\\' '>' " + path + " >> " + INIT_DT2S,
                            CH_EXE + " " + INIT_DT2S);
                    try {
                        RootTools.getShell(true).add(command);
                        RootTools.closeShell(true);
                    } finally {
                        RootUtils.mountSystemRW(false);
                    }
                    currentstring = "2";
                }
                // The toast shows the resolved node path and the value that was written, for
                // example ".../fpf = 2".
                tweaksHelper.MakeToast(path + " = " + currentstring);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // BLN switch
        if (preference.getKey().equals("tweaks_bln")) {
            // The remaining switch branches share one pattern. Each reads the node, lets
            // TweaksHelper.returnSwitch produce the value to write, writes it and the matching
            // script in one root command, then toasts the node and value.
            try {
                phoneVibe.vibrate(HapticVal);
                String newstring;

                // The current node line goes through returnSwitch before the write. If the read
                // throws, nothing is mounted or written and the error toast shows.
                newstring = TweaksHelper.returnSwitch(Tools.readOneLine(H10_BLN));

                RootUtils.mountSystemRW(true);
                // The value is single-quoted in the live write. The escaped quotes in the third
                // line carry those quotes into the script, so with "1" the script line is echo '1'
                // > node.
                command = new Command(0, "echo '" + newstring + "' > " + H10_BLN,
                        "echo " + SH + " > " + INIT_BLN,
                        "echo echo \\'" + newstring + "\\' '>' " + H10_BLN + " >> " + INIT_BLN,
                        CH_EXE + " " + INIT_BLN);
                try {
                    RootTools.getShell(true).add(command);
                    RootTools.closeShell(true);
                } finally {
                    // /system goes back to read-only even when the shell throws.
                    RootUtils.mountSystemRW(false);
                }

                // Reached only when the shell calls didn't throw. The finally block has already
                // called mountSystemRW(false) by this point.
                tweaksHelper.MakeToast(H10_BLN + " = " + newstring);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // Color on Low Battery switch
        if (preference.getKey().equals("tweaks_color_battery")) {
            try {
                phoneVibe.vibrate(HapticVal);
                String newstring;

                // The low-battery colour node is read, passed through returnSwitch and written the
                // same way as BLN.
                newstring = TweaksHelper.returnSwitch(Tools.readOneLine(H10_COLOR_BATTERY));

                RootUtils.mountSystemRW(true);
                command = new Command(0, "echo '" + newstring + "' > " + H10_COLOR_BATTERY,
                        "echo " + SH + " > " + INIT_COLOR_BATTERY,
                        "echo echo \\'" + newstring + "\\' '>' " + H10_COLOR_BATTERY + " >> " + INIT_COLOR_BATTERY,
                        CH_EXE + " " + INIT_COLOR_BATTERY);
                try {
                    RootTools.getShell(true).add(command);
                    RootTools.closeShell(true);
                } finally {
                    // /system goes back to read-only even when the shell throws.
                    RootUtils.mountSystemRW(false);
                }

                tweaksHelper.MakeToast(H10_COLOR_BATTERY + " = " + newstring);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // Pulse LED switch
        if (preference.getKey().equals("tweaks_led_pulse")) {
            try {
                phoneVibe.vibrate(HapticVal);
                // Unlike the sibling switches, this branch remounts before reading the node; if
                // the read throws, the finally still remounts read-only.
                RootUtils.mountSystemRW(true);
                String newstring;

                newstring = TweaksHelper.returnSwitch(Tools.readOneLine(H10_LED_PULSE));

                command = new Command(0, "echo '" + newstring + "' > " + H10_LED_PULSE,
                        "echo " + SH + " > " + INIT_LED_PULSE,
                        "echo echo \\'" + newstring + "\\' '>' " + H10_LED_PULSE + " >> " + INIT_LED_PULSE,
                        CH_EXE + " " + INIT_LED_PULSE);
                // Here the shell calls sit directly in the outer try, so a shell failure goes
                // straight to the error toast and the outer finally.
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
                tweaksHelper.MakeToast(H10_LED_PULSE + " = " + newstring);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            } finally {
                // /system goes back to read-only even when a step above threw.
                RootUtils.mountSystemRW(false);
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // Fast Charge switch
        if (preference.getKey().equals("tweaks_fast_charge")) {
            try {
                phoneVibe.vibrate(HapticVal);
                String newstring;

                // Fast charge follows the shared switch pattern with its own init.d script.
                newstring = TweaksHelper.returnSwitch(Tools.readOneLine(H10_FASTCHARGE));

                RootUtils.mountSystemRW(true);
                command = new Command(0, "echo '" + newstring + "' > " + H10_FASTCHARGE,
                        "echo " + SH + " > " + INIT_FAST_CHARGE,
                        "echo echo \\'" + newstring + "\\' '>' " + H10_FASTCHARGE + " >> " + INIT_FAST_CHARGE,
                        CH_EXE + " " + INIT_FAST_CHARGE);
                try {
                    RootTools.getShell(true).add(command);
                    RootTools.closeShell(true);
                } finally {
                    // /system goes back to read-only even when the shell throws.
                    RootUtils.mountSystemRW(false);
                }

                tweaksHelper.MakeToast(H10_FASTCHARGE + " = " + newstring);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        // Dimmer Kill
        if (preference.getKey().equals("tweaks_dimmer")) {
            try {
                phoneVibe.vibrate(HapticVal);
                String newstring;

                // The dimmer switch writes whatever returnSwitch derives from the current line,
                // for example from "N" or "Y", into the dimmer parameter and its script.
                newstring = TweaksHelper.returnSwitch(Tools.readOneLine(H10_DIMMER));

                RootUtils.mountSystemRW(true);
                command = new Command(0, "echo '" + newstring + "' > " + H10_DIMMER,
                        "echo " + SH + " > " + INIT_DIMMER,
                        "echo echo \\'" + newstring + "\\' '>' " + H10_DIMMER + " >> " + INIT_DIMMER,
                        CH_EXE + " " + INIT_DIMMER);
                try {
                    RootTools.getShell(true).add(command);
                    RootTools.closeShell(true);
                } finally {
                    // /system goes back to read-only even when the shell throws.
                    RootUtils.mountSystemRW(false);
                }

                tweaksHelper.MakeToast(H10_DIMMER + " = " + newstring);
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
        //////////////////////////////////////////////////////////////////////////////////////////////
        return false;
    }

    // Audio Gain listeners
    private final View.OnClickListener AudioGainPlusListener = new View.OnClickListener() {
        // The plus buttons step the progress up by one and stop once it equals the max. For
        // example, 19 becomes 20 and 20 stays 20. setProgress then fires the seek listener, which
        // sets the same label and field again.
        public void onClick(View v) {
            if (AudioGainProgress != AudioGainSeekMax) {
                AudioGainProgress = AudioGainProgress + 1;
                AudioGainValue.setText("Audio Gain = +" + String.valueOf(AudioGainProgress));
                AudioGainSeek.setProgress(AudioGainProgress);
            }
            // Feedback vibration runs even when the value is already at the max and nothing
            // changed.
            phoneVibe.vibrate(HapticVal);
        }
    };

    private final SeekBar.OnSeekBarChangeListener AudioGainSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        // Seek listeners fire for both user drags and setProgress calls made by the buttons, so
        // the progress field always ends up matching the bar.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioGainValue.setText("Audio Gain = +" + String.valueOf(progress));
            AudioGainProgress = progress;
        }
    };

    private final View.OnClickListener AudioGainMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Stops at 0. For example, 1 becomes 0 and 0 stays 0.
            if (AudioGainProgress != 0) {
                AudioGainProgress = AudioGainProgress - 1;
                AudioGainValue.setText("Audio Gain = +" + String.valueOf(AudioGainProgress));
                AudioGainSeek.setProgress(AudioGainProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };

    /**
     * Each apply listener uses the same sequence. It calls mountSystemRW(true), runs one root
     * command writing the node and script, then calls mountSystemRW(false). Only after the shell
     * calls succeed does it toast the value and dismiss the dialog.
     */
    private final View.OnClickListener AudioGainApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = AudioGainProgress;
            String path = AUDIO_GAIN;
            RootUtils.mountSystemRW(true);
            // The same number is written twice into the gain node and into the su.d script. For
            // example, progress 7 produces echo '7 7' > node now, and the same line inside the
            // script.
            command = new Command(0, "echo '" + newVal + " " + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_AUDIO_GAIN,
                    "echo echo \\'" + newVal + " " + newVal + "\\' '>' " + path + " >> " + INIT_AUDIO_GAIN,
                    CH_EXE + " " + INIT_AUDIO_GAIN);
            // On a root failure the error toast shows and the dialog stays open.
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            // Success path: mountSystemRW(false) runs before the toast and the dismiss, matching
            // the call made in the catch above.
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("Audio Gain = +" + String.valueOf(AudioGainProgress));
            AudioGainDialog.dismiss();
            // Uses the outer instance's vibrator explicitly. This is the same field the other
            // listeners reach implicitly.
            Kernel.this.phoneVibe.vibrate(HapticVal);
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Analog Audio Gain listeners
    private final View.OnClickListener AudioAnalogGainPlusListener = new View.OnClickListener() {
        // Same stepping rules as the headphone gain buttons, bounded by AudioAnalogGainSeekMax.
        public void onClick(View v) {
            if (AudioAnalogGainProgress != AudioAnalogGainSeekMax) {
                AudioAnalogGainProgress = AudioAnalogGainProgress + 1;
                AudioAnalogGainValue.setText("Analog Gain = +" + String.valueOf(AudioAnalogGainProgress));
                AudioAnalogGainSeek.setProgress(AudioAnalogGainProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener AudioAnalogGainSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AudioAnalogGainValue.setText("Audio Gain = +" + String.valueOf(progress));
            // Only this field is read by the apply listener. The label text is for display.
            AudioAnalogGainProgress = progress;
        }
    };
    private final View.OnClickListener AudioAnalogGainMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (AudioAnalogGainProgress != 0) {
                AudioAnalogGainProgress = AudioAnalogGainProgress - 1;
                AudioAnalogGainValue.setText("Analog Gain = +" + String.valueOf(AudioAnalogGainProgress));
                AudioAnalogGainSeek.setProgress(AudioAnalogGainProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    /**
     * Writes the analog gain as two copies of the value to the node and to its su.d script. On a
     * root failure it calls mountSystemRW(false), toasts the error and returns with the dialog
     * still open.
     */
    private final View.OnClickListener AudioAnalogGainApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = AudioAnalogGainProgress;
            String path = ANALOG_AUDIO_GAIN;
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newVal + " " + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_ANALOG_AUDIO_GAIN,
                    "echo echo \\'" + newVal + " " + newVal + "\\' '>' " + path + " >> " + INIT_ANALOG_AUDIO_GAIN,
                    CH_EXE + " " + INIT_ANALOG_AUDIO_GAIN);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("Analog Gain = +" + String.valueOf(AudioAnalogGainProgress));
            AudioAnalogGainDialog.dismiss();
            Kernel.this.phoneVibe.vibrate(HapticVal);
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Finger Print Vibration listeners
    private final View.OnClickListener FPvibePlusListener = new View.OnClickListener() {
        // Bounded by FPvibeSeekMax, which is 60.
        public void onClick(View v) {
            if (FPVibrationProgress != FPvibeSeekMax) {
                FPVibrationProgress = FPVibrationProgress + 1;
                FPvibeValue.setText("FingerPrint Vibe Duration = " + String.valueOf(FPVibrationProgress) + "ms");
                FPvibeSeek.setProgress(FPVibrationProgress);
            }
            // Vibrates for the chosen value in milliseconds rather than HapticVal, so each press
            // lets the user feel the new duration. For example, at 25 the motor runs 25 ms, and at
            // 0 it runs for zero length.
            phoneVibe.vibrate(FPVibrationProgress);
        }
    };
    private final SeekBar.OnSeekBarChangeListener FPvibeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        // Dragging updates the field but does not vibrate. Only the buttons give a preview.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            FPvibeValue.setText("FingerPrint Vibe Duration = " + String.valueOf(progress) + "ms");
            FPVibrationProgress = progress;
        }
    };
    private final View.OnClickListener FPvibeMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (FPVibrationProgress != 0) {
                FPVibrationProgress = FPVibrationProgress - 1;
                FPvibeValue.setText("FingerPrint Vibe Duration = " + String.valueOf(FPVibrationProgress) + "ms");
                FPvibeSeek.setProgress(FPVibrationProgress);
            }
            // As with plus, the preview uses the current value, so a press at 0 requests a
            // zero-length vibration.
            phoneVibe.vibrate(FPVibrationProgress);
        }
    };
    private final View.OnClickListener FPvibeApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = FPVibrationProgress;
            String path;
            // The node path is resolved again at apply time, so the write goes to whichever
            // vib_strength node exists now.
            path = FPVIB_PATH();
            RootUtils.mountSystemRW(true);
            // Writes the value to the node and rebuilds the fpvib init.d script. Unlike the audio
            // apply listeners, this one gives no closing vibration.
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_FPVIB,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_FPVIB,
                    CH_EXE + " " + INIT_FPVIB);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("FingerPrint Vibe Duration = " + String.valueOf(FPVibrationProgress) + "ms");
            FPvibrationDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // SY Vibration listeners
    private final View.OnClickListener SYvibePlusListener = new View.OnClickListener() {
        // Unlike other sliders, each press here also writes the new level straight to the node, so
        // the user can feel it before applying.
        public void onClick(View v) {
            // The top of SYvibeSeekMax, 31, is 3100 mV once scaled.
            if (SYVibrationProgress != SYvibeSeekMax) {
                SYVibrationProgress = SYVibrationProgress + 1;
                SYvibeValue.setText("Vibrator Voltage = " + String.valueOf(SYVibrationProgress * 100) + "mV");
                SYvibeSeek.setProgress(SYVibrationProgress);
            }
            // The live write uses value * 100 and no script. For example, progress 12 writes 1200.
            // The second command writes 300 to the timed_output enable node to trigger a vibration
            // at the new level. /system is not remounted because no script is touched.
            command = new Command(0, "echo '" + Integer.toString(SYVibrationProgress * 100) + "' > " + SY_VIBRATION,
                    "echo '300' > /sys/class/timed_output/vibrator/enable");
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                // Failures here are only logged. There is no toast and no mount state to restore.
                e.printStackTrace();
            }
        }
    };
    private final SeekBar.OnSeekBarChangeListener SYvibeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SYvibeValue.setText("Vibrator Voltage = " + String.valueOf(progress * 100) + "mV");
            SYVibrationProgress = progress;
        }
    };
    /**
     * Stops at 0, then writes the level (0 * 100 is 0) and triggers the test vibration in the same
     * way as plus.
     */
    private final View.OnClickListener SYvibeMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (SYVibrationProgress != 0) {
                SYVibrationProgress = SYVibrationProgress - 1;
                SYvibeValue.setText("Vibrator Voltage = " + String.valueOf(SYVibrationProgress * 100) + "mV");
                SYvibeSeek.setProgress(SYVibrationProgress);
            }
            command = new Command(0, "echo '" + Integer.toString(SYVibrationProgress * 100) + "' > " + SY_VIBRATION,
                    "echo '300' > /sys/class/timed_output/vibrator/enable");
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
            }
        }
    };
    private final View.OnClickListener SYvibeApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = SYVibrationProgress;
            RootUtils.mountSystemRW(true);
            // Applies value * 100 to the node and to the syvib init.d script. For example,
            // progress 28 writes 2800 to both.
            command = new Command(0, "echo '" + Integer.toString(newVal * 100) + "' > " + SY_VIBRATION,
                    "echo " + SH + " > " + INIT_SYVIB,
                    "echo echo \\'" + Integer.toString(newVal * 100) + "\\' '>' " + SY_VIBRATION + " >> " + INIT_SYVIB,
                    CH_EXE + " " + INIT_SYVIB);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            // The toast repeats the scaled value, so a progress of 28 reports 2800mV.
            tweaksHelper.MakeToast("Vibrator Voltage = " + String.valueOf(SYVibrationProgress * 100) + "mV");
            SYvibrationDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLN Speed listeners
    private final View.OnClickListener BLNSpeedPlusListener = new View.OnClickListener() {
        // Bounded by 9. Steps are in the kernel's own speed units.
        public void onClick(View v) {
            if (BLNSpeedProgress != BLNSpeedSeekMax) {
                BLNSpeedProgress = BLNSpeedProgress + 1;
                BLNSpeedValue.setText("BLN Speed (higher is faster) = " + String.valueOf(BLNSpeedProgress));
                BLNSpeedSeek.setProgress(BLNSpeedProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener BLNSpeedSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BLNSpeedValue.setText("BLN Speed (higher is faster) = " + String.valueOf(progress));
            BLNSpeedProgress = progress;
        }
    };
    private final View.OnClickListener BLNSpeedMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (BLNSpeedProgress != 0) {
                BLNSpeedProgress = BLNSpeedProgress - 1;
                BLNSpeedValue.setText("BLN Speed (higher is faster) = " + String.valueOf(BLNSpeedProgress));
                BLNSpeedSeek.setProgress(BLNSpeedProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final View.OnClickListener BLNSpeedApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = BLNSpeedProgress;
            String path = BLN_SPEED;
            RootUtils.mountSystemRW(true);
            // Writes the speed as a single value to the BLN speed node and its script.
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_BLN_SPEED,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_BLN_SPEED,
                    CH_EXE + " " + INIT_BLN_SPEED);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("BLN Interval Duration = " + String.valueOf(BLNSpeedProgress));
            BLNSpeedDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // LED Intensity listeners
    private final View.OnClickListener LEDIntensePlusListener = new View.OnClickListener() {
        // Bounded by 20, like the LED seek bar.
        public void onClick(View v) {
            if (LEDIntenseProgress != LEDIntenseSeekMax) {
                LEDIntenseProgress = LEDIntenseProgress + 1;
                LEDIntenseValue.setText("LED Intensity -" + String.valueOf(LEDIntenseProgress));
                LEDIntenseSeek.setProgress(LEDIntenseProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener LEDIntenseSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LEDIntenseValue.setText("LED Intensity -" + String.valueOf(progress));
            LEDIntenseProgress = progress;
        }
    };
    private final View.OnClickListener LEDIntenseMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (LEDIntenseProgress != 0) {
                LEDIntenseProgress = LEDIntenseProgress - 1;
                LEDIntenseValue.setText("LED Intensity -" + String.valueOf(LEDIntenseProgress));
                LEDIntenseSeek.setProgress(LEDIntenseProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    /**
     * Writes the blink level to the LED intensity node and the ledintense script, then dismisses
     * on success.
     */
    private final View.OnClickListener LEDIntenseApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = LEDIntenseProgress;
            String path = H10_LED_INTENSE;
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_LED_INTENSE,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_LED_INTENSE,
                    CH_EXE + " " + INIT_LED_INTENSE);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("LED Intensity -" + String.valueOf(LEDIntenseProgress));
            LEDIntenseDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // GPU Boost listeners
    private final View.OnClickListener GPUBoostPlusListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Compares against the kernel-dependent max. On the kernel that yields 3, for example,
            // 3 is the last step.
            if (GPUBoostProgress != GPUBoostSeekMax) {
                GPUBoostProgress = GPUBoostProgress + 1;
                GPUBoostValue.setText("0 - disabled, 3 - aggressive: " + String.valueOf(GPUBoostProgress));
                GPUBoostSeek.setProgress(GPUBoostProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener GPUBoostSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            GPUBoostValue.setText("0 - disabled, 3 - aggressive: " + String.valueOf(progress));
            GPUBoostProgress = progress;
        }
    };
    private final View.OnClickListener GPUBoostMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (GPUBoostProgress != 0) {
                GPUBoostProgress = GPUBoostProgress - 1;
                GPUBoostValue.setText("0 - disabled, 3 - aggressive: " + String.valueOf(GPUBoostProgress));
                GPUBoostSeek.setProgress(GPUBoostProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    /**
     * Writes the boost level to the adreno boost node and the gpuboost script.
     */
    private final View.OnClickListener GPUBoostApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = GPUBoostProgress;
            String path = H10_GPU_BOOST;
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_GPU_BOOST,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_GPU_BOOST,
                    CH_EXE + " " + INIT_GPU_BOOST);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("GPU BOOST = " + String.valueOf(GPUBoostProgress));
            GPUBoostDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLN Times listeners
    private final View.OnClickListener BLNTimesPlusListener = new View.OnClickListener() {
        // Bounded by BLNTimesSeekMax, which was read from the kernel or fell back to 50 at
        // construction.
        public void onClick(View v) {
            if (BLNTimesProgress != BLNTimesSeekMax) {
                BLNTimesProgress = BLNTimesProgress + 1;
                BLNTimesValue.setText("BLN Times = " + String.valueOf(BLNTimesProgress));
                BLNTimesSeek.setProgress(BLNTimesProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener BLNTimesSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BLNTimesValue.setText("BLN Times =" + String.valueOf(progress));
            BLNTimesProgress = progress;
        }
    };
    private final View.OnClickListener BLNTimesMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (BLNTimesProgress != 0) {
                BLNTimesProgress = BLNTimesProgress - 1;
                BLNTimesValue.setText("BLN Times = " + String.valueOf(BLNTimesProgress));
                BLNTimesSeek.setProgress(BLNTimesProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    /**
     * Writes the repeat count to the BLN number node and the blntimes script.
     */
    private final View.OnClickListener BLNTimesApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = BLNTimesProgress;
            String path = BLN_TIMES;
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_BLN_TIMES,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_BLN_TIMES,
                    CH_EXE + " " + INIT_BLN_TIMES);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("BLN Times = " + String.valueOf(BLNTimesProgress));
            BLNTimesDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // BLN Level listeners
    private final View.OnClickListener BLNLevelPlusListener = new View.OnClickListener() {
        // Bounded by 20.
        public void onClick(View v) {
            if (BLNLevelProgress != BLNLevelSeekMax) {
                BLNLevelProgress = BLNLevelProgress + 1;
                BLNLevelValue.setText("BLN Level = " + String.valueOf(BLNLevelProgress));
                BLNLevelSeek.setProgress(BLNLevelProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener BLNLevelSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BLNLevelValue.setText("BLN Level =" + String.valueOf(progress));
            BLNLevelProgress = progress;
        }
    };
    private final View.OnClickListener BLNLevelMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (BLNLevelProgress != 0) {
                BLNLevelProgress = BLNLevelProgress - 1;
                BLNLevelValue.setText("BLN Level = " + String.valueOf(BLNLevelProgress));
                BLNLevelSeek.setProgress(BLNLevelProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    /**
     * Writes the light level to the BLN level node and the blnlevel script.
     */
    private final View.OnClickListener BLNLevelApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = BLNLevelProgress;
            String path = BLN_LEVEL;
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_BLN_LEVEL,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_BLN_LEVEL,
                    CH_EXE + " " + INIT_BLN_LEVEL);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("BLN Level = " + String.valueOf(BLNLevelProgress));
            BLNLevelDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Dimmer Level listeners
    private final View.OnClickListener BDIMMERPlusListener = new View.OnClickListener() {
        // Bounded by 150.
        public void onClick(View v) {
            if (BDIMMERProgress != BDIMMERSeekMax) {
                BDIMMERProgress = BDIMMERProgress + 1;
                BDIMMERValue.setText("Backlight Dimmer = " + String.valueOf(BDIMMERProgress));
                BDIMMERSeek.setProgress(BDIMMERProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener BDIMMERSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BDIMMERValue.setText("Backlight Dimmer = " + String.valueOf(progress));
            BDIMMERProgress = progress;
        }
    };
    private final View.OnClickListener BDIMMERMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The floor is 10 rather than 0, so 11 steps to 10 and 10 stays. The seek bar listener
            // has no such floor.
            if (BDIMMERProgress > 10) {
                BDIMMERProgress = BDIMMERProgress - 1;
                BDIMMERValue.setText("Backlight Dimmer = " + String.valueOf(BDIMMERProgress));
                BDIMMERSeek.setProgress(BDIMMERProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    /**
     * Writes the minimum backlight to its node and to the dimmerlev script, which is separate from
     * the dimmer switch's script.
     */
    private final View.OnClickListener BDIMMERApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = BDIMMERProgress;
            String path = DIMMER_VALUE;
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_DIMMER_LEV,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_DIMMER_LEV,
                    CH_EXE + " " + INIT_DIMMER_LEV);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("Backlight Dimmer = " + String.valueOf(BDIMMERProgress));
            BDIMMERDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////
    // DT2SL Speed listeners
    private final View.OnClickListener DT2SLSpeedPlusListener = new View.OnClickListener() {
        // Bounded by the kernel-reported max, or 1 when that node was absent at construction.
        public void onClick(View v) {
            if (DT2SLSpeedProgress != DT2SLSpeedSeekMax) {
                DT2SLSpeedProgress = DT2SLSpeedProgress + 1;
                DT2SLSpeedValue.setText("DT2S 2nd Tap Delay (higher is longer) = " + String.valueOf(DT2SLSpeedProgress));
                DT2SLSpeedSeek.setProgress(DT2SLSpeedProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    private final SeekBar.OnSeekBarChangeListener DT2SLSpeedSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            DT2SLSpeedValue.setText("DT2S 2nd Tap Delay (higher is longer) = " + String.valueOf(progress));
            DT2SLSpeedProgress = progress;
        }
    };
    private final View.OnClickListener DT2SLSpeedMinusListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (DT2SLSpeedProgress != 0) {
                DT2SLSpeedProgress = DT2SLSpeedProgress - 1;
                DT2SLSpeedValue.setText("DT2S 2nd Tap Delay (higher is longer) = " + String.valueOf(DT2SLSpeedProgress));
                DT2SLSpeedSeek.setProgress(DT2SLSpeedProgress);
            }
            phoneVibe.vibrate(HapticVal);
        }
    };
    /**
     * Writes the second-tap wait to the wait-period node and the dt2slatency script.
     */
    private final View.OnClickListener DT2SLSpeedApplyListener = new View.OnClickListener() {
        public void onClick(View v) {
            int newVal = DT2SLSpeedProgress;
            String path = DT2SL_SPEED;
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newVal + "' > " + path,
                    "echo " + SH + " > " + INIT_DT2SL_SPEED,
                    "echo echo \\'" + newVal + "\\' '>' " + path + " >> " + INIT_DT2SL_SPEED,
                    CH_EXE + " " + INIT_DT2SL_SPEED);
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return;
            }
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast("DT2SL Interval Duration = " + String.valueOf(DT2SLSpeedProgress));
            DT2SLSpeedDialog.dismiss();
        }
    };
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Handles only the sweep list; other preferences get false. The new value is written to
        // the node before the list stores it.
        if (preference == mSweepsleep) {
            phoneVibe.vibrate(HapticVal);

            // Defaults to the first entry, so a new value found nowhere in the entry values would
            // write entry 0.
            int index = 0;
            // Maps the chosen string back to its entry. For example, with entry values 0, 1, 2, 3
            // and a new value of "2", the loop stops at index 2.
            CharSequence[] entries = ((ListPreference) preference).getEntryValues();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(newValue)) {
                    index = i;
                    break;
                }
            }
            // Entry values must be integer strings. Concatenating with "" turns the CharSequence
            // into a String for parseInt.
            int newint = Integer.parseInt("" + entries[index]);

            // The sweep node path is resolved again here, so the write goes to whichever node
            // exists now.
            String path = S2S_PATH();
            // Same four-line write-and-script pattern as the sliders, using the s2s init.d script.
            RootUtils.mountSystemRW(true);
            command = new Command(0, "echo '" + newint + "' > " + path,
                    "echo " + SH + " > " + INIT_S2S,
                    "echo echo \\'" + newint + "\\' '>' " + path + " >> " + INIT_S2S,
                    CH_EXE + " " + INIT_S2S);
            // A root failure returns false at this point, after mountSystemRW(false) and an error
            // toast.
            try {
                RootTools.getShell(true).add(command);
                RootTools.closeShell(true);
            } catch (IOException | RootDeniedException | TimeoutException e) {
                e.printStackTrace();
                RootUtils.mountSystemRW(false);
                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                return false;
            }
            // Success path: mountSystemRW(false), then a toast of the node path and the integer
            // written.
            RootUtils.mountSystemRW(false);
            tweaksHelper.MakeToast(path + " = " + Integer.toString(newint));
            // Returning true lets the list store the new value; a failed root write returned
            // false above and keeps the old one.
            return true;
        }
        // Any preference other than the sweep list rejects the change.
        return false;
    }
}
