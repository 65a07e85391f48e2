/*
 * Builds a settings screen of button and navigation-bar tweaks from R.xml.button_prefs. In
 * onCreate it sets each entry's starting state from a system property, a Settings.System value, an
 * Acc value or the text of the capacitive key layout file. It then disables or removes each entry
 * according to flags saved in the "TweaksSettings" shared preferences. Switch clicks go to
 * onPreferenceClick, which matches the key and writes the matching setting, property or file,
 * several of them through a root shell with /system remounted read-write. List choices go to
 * onPreferenceChange, which stores the chosen entry value as an integer. The nav size entry opens
 * a seek dialog whose slider, plus, minus and apply listeners share NavProgress and the nav view
 * fields filled when it opens.
 */
package com.ice.tweaks.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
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
 * Serves as both the click and the change listener for its own preferences: in onCreate, switch
 * entries and the nav size entry are registered for clicks and the four list entries for changes.
 */
public class Buttons extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        
        /**
         * Reused in onCreate for each preference in turn, so after onCreate it holds only the last
         * one looked up; the handlers take their preference from the callback argument instead.
         */
        private Preference filterPref;
        /**
         * The nav size dialog and its views are looked up again each time that dialog opens, and
         * stay null until the first opening; the seek and button listeners below use them without
         * a null check.
         */
        private AlertDialog navDialog;
        private TextView navValue;
	private SeekBar navSeek;
	private Button navMinus, navPlus, navApply;
	/**
	 * Slider value in percent, shared by the seek listener, the plus, minus and apply buttons, and
	 * the dialog setup; it starts at 0 and keeps its last value between openings.
	 */
	private int NavProgress;
	private SeekDialog seekDialog;
	private Vibrator phoneVibe;
	/**
	 * Used for every toast and for the reboot and SystemUI notifications posted after changes.
	 */
	private TweaksHelper tweaksHelper;
	/**
	 * The four list fields are matched by identity in onPreferenceChange, so they must be the same
	 * objects that onCreate registered as listeners.
	 */
	private ListPreference mRecents;
        private ListPreference mRecentsLong;
        private ListPreference mRecentsShort;
	private ListPreference mVolkey;
	/**
	 * Holds the most recently built root shell command; each handler that runs shell commands
	 * overwrites it before use.
	 */
	private Command command;
	/**
	 * Property that onCreate and the navbar handler read, where "0" is shown as the navigation bar
	 * switch being on.
	 */
	private final String HAS_NAV = "qemu.hw.mainkeys";
	/**
	 * Not final because onCreate switches it to another property name on versions above M; the
	 * click handler and the apply listener both read whatever name it holds then.
	 */
	private String NAV_SIZE = "ice.navbar.size";
	/**
	 * Read once, when the fragment instance is built, and used as the vibration length in
	 * milliseconds by every handler.
	 */
	private final int HapticVal = TweaksHelper.readAccInteger("system","vibration_duration");
	/**
	 * navSeekMax is the slider maximum and the value that is stored as "0"; navSeekMin is where
	 * the minus button stops and the floor that apply raises smaller values to.
	 */
	private final int navSeekMax = 100;
        private final int navSeekMin = 40;
    	/**
    	 * Read once, when the fragment instance is built, so every availability check in onCreate
    	 * uses this snapshot, while the click handlers read the property again on each click.
    	 */
    	private final String hasnav = SystemProperties.get("qemu.hw.mainkeys");

        @Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
        // The preferences must be inflated before the findPreference calls below, which would
        // otherwise return null and make every setOnPreferenceClickListener call throw.
        addPreferencesFromResource(R.xml.button_prefs);
        
        // Each flag defaults to false when absent, so a missing flag counts as "not this device"
        // or "not rooted", and androidVersion defaults to M.
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        final Boolean hideUnavailable = sharedPref.getBoolean("hideUnavailable", false);
	final Boolean isHTCDevice = sharedPref.getBoolean("isHTCDevice", false);
        final Boolean isHTC10 = sharedPref.getBoolean("isHTC10", false);
        final Boolean isHTC9 = sharedPref.getBoolean("isHTC9", false);
        final Boolean isHTC8 = sharedPref.getBoolean("isHTC8", false);
        final Boolean isICE = sharedPref.getBoolean("isICE", false);
        final Boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
        int androidVersion = sharedPref.getInt("androidVersion", Build.VERSION_CODES.M);
        
	// Built here rather than in field initializers because they need the Context, which the
	// fragment has only once it is attached.
	tweaksHelper = new TweaksHelper(getContext());
	seekDialog = new SeekDialog(getContext());
	phoneVibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        
        // Versions from N up use the other property name; this runs before any click can happen,
        // so the click handler and the apply listener always see the chosen name.
        if (androidVersion > Build.VERSION_CODES.M) {
            NAV_SIZE = "tweaks.navbar.size";
        }

        // The same preference is fetched twice, once as a plain Preference for the listener and
        // enabled state and once as a SwitchPreference for the checked state and summaries.
        filterPref = findPreference("tweaks_has_navbar");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref =
    			(SwitchPreference) findPreference("tweaks_has_navbar");
        assert hasnav != null;
        // Only the exact text "0" shows the switch on; "1", an empty string or any other value
        // shows it off.
        if (hasnav.equals("0"))
            checkPref.setChecked(true);
        else
            checkPref.setChecked(false);
        
        // Same pattern for each entry below: when unavailable, it is disabled with a reason as its
        // summary, or removed from the screen if hideUnavailable is set. Setting both setSummary
        // and setSummaryOn makes the reason show whether the switch is on or off.
        if (isHTC8 || isHTC9) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_device);
                checkPref.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            // On other devices the only requirement for this switch is root.
            if (!isDeviceRooted){
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_rooted);
                    checkPref.setSummaryOn(R.string.not_rooted);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }
	
	filterPref = findPreference("tweaks_show_menu_persist");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_show_menu_persist");
        // On when the stored value is 1; a missing value counts as 0, so off.
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_show_menu_persist", 0) == 1);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
            	checkPref.setSummary(R.string.not_ice);
            	checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            // On an ICE build this switch stays enabled except under the isHTC10 flag with the
            // property snapshot at "1".
            if (isHTC10) { 
                if (hasnav.equals("1")) {
                    if (!hideUnavailable) {
                        filterPref.setEnabled(false);
                        checkPref.setSummary(R.string.option_disabled);
		 	checkPref.setSummaryOn(R.string.option_disabled);
                    } else {
                        getPreferenceScreen().removePreference(filterPref);
                    }
		}
            }
	}
	
	// A plain Preference rather than a switch, so only its single summary carries the reason.
	filterPref = findPreference("tweaks_navbar_size");
        filterPref.setOnPreferenceClickListener(this);
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            // With the isHTC10 flag and the snapshot at "1" the nav size entry is blocked; in
            // every other ICE case it only needs root.
            if (isHTC10 && hasnav.equals("1")) { 
                    if (!hideUnavailable) {
                        filterPref.setEnabled(false);
                        filterPref.setSummary(R.string.option_disabled);
		 	
                    } else {
                        getPreferenceScreen().removePreference(filterPref);
                    }
            } else {
                if (!isDeviceRooted){
                    if (!hideUnavailable) {
                        filterPref.setEnabled(false);
                        filterPref.setSummary(R.string.not_rooted);
                    } else {
                        getPreferenceScreen().removePreference(filterPref);
                    }
                }
            }
	}

	filterPref = findPreference("tweaks_disable_button_lights");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_disable_button_lights");
        // This switch is inverted: it shows on when the stored value is 0. The click handler
        // writes 0 for on, to match.
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_disable_button_lights", 0) == 0);
        // Usable only when both isICE and isHTC10 are set; the two checks report different
        // reasons.
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
            	checkPref.setSummary(R.string.not_ice);
            	checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
    	} else {
            if (!isHTC10) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_device);
		    checkPref.setSummaryOn(R.string.not_device);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
	}

	filterPref = findPreference("tweaks_swap_hwkeys");	
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_swap_hwkeys");
        try {
        // The second argument to readFile is passed as true here and in the other reads of this
        // file.
        String HW_KEYS = Tools.readFile("/system/usr/keylayout/cypress-cap-sensor.kl", true);
        assert HW_KEYS != null;
            // The switch shows on only when the file has neither the single-space nor the
            // three-space back-key line on 158. A read that throws is caught and ignored, leaving
            // the switch at its XML default.
            if (!HW_KEYS.contains("key 158   BACK") && !HW_KEYS.contains("key 158 BACK")) {
		checkPref.setChecked(true);
            } else {
		checkPref.setChecked(false);
            }
        } catch (Exception e) {}
        // Needs the isHTC10 flag and root, and is also blocked while the property snapshot is "0",
        // which this screen shows as the navigation bar being on.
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
            } else {
                if (hasnav.equals("0")) { 
                    if (!hideUnavailable) {
                        filterPref.setEnabled(false);
                        checkPref.setSummary(R.string.option_disabled);
			checkPref.setSummaryOn(R.string.option_disabled);
                    } else {
                        getPreferenceScreen().removePreference(filterPref);
                    }
		}
            }
	}
	
	filterPref = findPreference("tweaks_has_hwkeys");	
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_has_hwkeys");
        try {
        // Same layout file as the swap switch; the existing note explains the on and off states.
        String HW_KEYS = Tools.readFile("/system/usr/keylayout/cypress-cap-sensor.kl",true);
        assert HW_KEYS != null;
            // Shows off only when the back key line is commented out with "#". This matches the
            // text written by the disable commands of the hardware-keys handler.
            if (HW_KEYS.contains("#key 158 BACK VIRTUAL")) {
		checkPref.setChecked(false);
            } else {
		checkPref.setChecked(true);
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());		
        }
        // Needs the isHTC10 flag and root; unlike the swap switch it does not depend on the
        // navigation bar property.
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
	
        filterPref = findPreference("APP_SWITCH_KEY_BEHAVIOR");
        filterPref.setOnPreferenceChangeListener(this);
        mRecents = (ListPreference) findPreference("APP_SWITCH_KEY_BEHAVIOR");
        // The stored integer is used as a position in the list, so it must lie inside the entry
        // range; with entry values in order, for example, a stored 2 selects the third entry.
        // onPreferenceChange stores the entry value itself, not its position.
        mRecents.setValueIndex(Settings.System.getInt(getContext().getContentResolver(), "APP_SWITCH_KEY_BEHAVIOR", 0));
        
        Boolean isSystemApp = sharedPref.getBoolean("isSystemApp", false);
        
        // Above M this entry is removed whatever hideUnavailable says; up to M it needs the
        // isHTCDevice flag and the isSystemApp flag.
        if (androidVersion > Build.VERSION_CODES.M) {
            getPreferenceScreen().removePreference(filterPref);
        } else if (!isHTCDevice) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                filterPref.setSummary(R.string.not_htc);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        } else {
            if (!isSystemApp) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    filterPref.setSummary(R.string.not_system);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
        }
        
        filterPref = findPreference("tweaks_volkey_media");
        filterPref.setOnPreferenceChangeListener(this);
        // Unlike the recents list, this one is not set from Settings.System here, so it shows
        // whatever value the ListPreference has saved itself.
        mVolkey = (ListPreference) findPreference("tweaks_volkey_media");
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
            	filterPref.setSummary(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }
        
	filterPref = findPreference("tweaks_backkey_kill");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_backkey_kill");
        // On only when the stored value is 1, with a missing value read as 0.
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_backkey_kill", 0) == 1);            
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_ice);
                checkPref.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

	filterPref = findPreference("tweaks_navbar_color");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("tweaks_navbar_color");
        checkPref.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_navbar_color", 0) == 1);            
        // Blocked under the isHTC10 flag even on an ICE build; elsewhere it only needs ICE.
        if (isHTC10) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref.setSummary(R.string.not_device);
                checkPref.setSummaryOn(R.string.not_device);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
    	} else {
            if (!isICE) {
                if (!hideUnavailable) {
                    filterPref.setEnabled(false);
                    checkPref.setSummary(R.string.not_ice);
                    checkPref.setSummaryOn(R.string.not_ice);
                } else {
                    getPreferenceScreen().removePreference(filterPref);
                }
            }
	}
	
	filterPref = findPreference("tweaks_recents_short");
        filterPref.setOnPreferenceChangeListener(this);
        mRecentsShort = (ListPreference) findPreference("tweaks_recents_short");
        // The short and long recents lists exist only from N up and are removed below that
        // regardless of hideUnavailable; neither is set from Settings.System here.
        if (androidVersion < Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(filterPref);
        }
	
        filterPref = findPreference("tweaks_recents_long");
        filterPref.setOnPreferenceChangeListener(this);
        mRecentsLong = (ListPreference) findPreference("tweaks_recents_long");
        if (androidVersion < Build.VERSION_CODES.N) {
            getPreferenceScreen().removePreference(filterPref); 
        }
	
	filterPref = findPreference("tweaks_double_tap_sleep");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref2 = (SwitchPreference) findPreference("tweaks_double_tap_sleep");
        // The default here is 1, so this switch shows on when the setting has never been written,
        // unlike the other switches on this screen.
        checkPref2.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_double_tap_sleep", 1) == 1);            
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref2.setSummary(R.string.not_ice);
                checkPref2.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

	filterPref = findPreference("tweaks_keyboard_volume_control");
        filterPref.setOnPreferenceClickListener(this);
        SwitchPreference checkPref3 = (SwitchPreference) findPreference("tweaks_keyboard_volume_control");
        checkPref3.setChecked(Settings.System.getInt(getContext().getContentResolver(), "tweaks_keyboard_volume_control", 0) == 1);              
        if (!isICE) {
            if (!hideUnavailable) {
                filterPref.setEnabled(false);
                checkPref3.setSummary(R.string.not_ice);
                checkPref3.setSummaryOn(R.string.not_ice);
            } else {
                getPreferenceScreen().removePreference(filterPref);
            }
        }

	filterPref = findPreference("quicklaunch_flashlight");
        filterPref.setOnPreferenceClickListener(this);
        checkPref = (SwitchPreference) findPreference("quicklaunch_flashlight");        
        // The state comes from the "Android_App_Framework" Acc section rather than
        // Settings.System.
        if (TweaksHelper.readAccBoolean("Android_App_Framework", "quicklaunch_flashlight"))
            checkPref.setChecked(true);
        else
            checkPref.setChecked(false);
        // Needs the isHTCDevice flag and root.
        if (!isHTCDevice) {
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
        
        // The hiddenoptions entry is removed only on ICE builds; on other builds it stays on the
        // screen.
        if (isICE) {
            getPreferenceScreen().removePreference(findPreference("hiddenoptions"));
        }
    }

    /**
     * The key is compared against every handled key in turn rather than with else-if; the keys
     * differ, so at most one block runs. Only the nav size block returns true, and only once its
     * dialog has opened; every other path ends with false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
    	// Read on every click, even for keys unrelated to nav size. A null result would not be
    	// caught by the assert at runtime, and the nav size equals would throw inside that try.
    	String navsize = SystemProperties.get(NAV_SIZE);
        assert navsize != null;
        
        if (preference.getKey().equals("tweaks_keyboard_volume_control")) {
            phoneVibe.vibrate(HapticVal);
            // By the time this listener runs the switch has already toggled, so isChecked is the
            // new state; on maps to 1 and off to 0.
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value

            = checked ?1:0;

            // If the write throws, for instance when the app may not write system settings, a
            // not-system-app toast appears and the switch is not switched back.
            try {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_keyboard_volume_control", value);
            // The toast shows the preference title followed by the 1 or 0 just written; the next
            // three switch blocks follow the same steps.
            tweaksHelper.MakeToast(preference.getTitle() + " " + value);
        } catch (Exception e) {
            tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_sysapp));
        }
        }
        if (preference.getKey().equals("tweaks_double_tap_sleep")) {
            phoneVibe.vibrate(HapticVal);
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value

            = checked ?1:0;

            try {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_double_tap_sleep", value);
            tweaksHelper.MakeToast(preference.getTitle() + " " + value);
        } catch (Exception e) {
            tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_sysapp));
        }
        }
        if (preference.getKey().equals("tweaks_show_menu_persist")) {
            phoneVibe.vibrate(HapticVal);
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value

            = checked ?1:0;

            try {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_show_menu_persist", value);
            tweaksHelper.MakeToast(preference.getTitle() + " " + value);
        } catch (Exception e) {
            tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_sysapp));
        }
        }
        if (preference.getKey().equals("tweaks_backkey_kill")) {
            phoneVibe.vibrate(HapticVal);
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value

            = checked ?1:0;

            try {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_backkey_kill", value);
            tweaksHelper.MakeToast(preference.getTitle() + " " + value);
        } catch (Exception e) {
            tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_sysapp));
        }
        }
        
        if (preference.getKey().equals("tweaks_navbar_color")) {
            phoneVibe.vibrate(HapticVal);
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value

            = checked ?1:0;

            try {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_navbar_color", value);
            tweaksHelper.MakeToast(preference.getTitle() + " " + value);
            // Only this switch also posts a SystemUI notification after a successful write.
            tweaksHelper.createSystemUINotification();
        } catch (Exception e) {
            tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_sysapp));
        }
        }

	if (preference.getKey().equals("quicklaunch_flashlight")) {
            phoneVibe.vibrate(HapticVal);
            String section = "Android_App_Framework";
            String valueType = "boolean";
            
            String key = "quicklaunch_flashlight";
            // The new value comes from returnSwitch applied to the stored value as text, so the
            // switch's own checked state is not read here.
            String oldstring = Boolean.toString(TweaksHelper.readAccBoolean(section, key));
            String newstring = TweaksHelper.returnSwitch(oldstring);
                        
            try {
                // setAcc receives the value type, the key, the old text and the new text; any
                // exception gives the not-supported toast, with no reboot notification.
                RootUtils.setAcc(valueType, key, oldstring, newstring);
                tweaksHelper.MakeToast(preference.getTitle() + " = " + newstring);
                tweaksHelper.createRebootNotification();
            } catch (Exception e) {
                tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_htc));
            }		
	}

	if (preference.getKey().equals("tweaks_navbar_size")) {           
            try {
                phoneVibe.vibrate(HapticVal);
                // The views are looked up after show(), once the dialog has built its content; the
                // slider maximum is set before its progress.
                navDialog = seekDialog.getSeekDialog(SeekDialog.SeekEnum.eNavSize);
                navDialog.show();
                navSeek = (SeekBar) navDialog.findViewById(R.id.seekbar1);
                navValue = (TextView) navDialog.findViewById(R.id.seek1Value);
                navMinus = (Button) navDialog.findViewById(R.id.minus1);
                navApply = (Button) navDialog.findViewById(R.id.apply);
                navPlus = (Button) navDialog.findViewById(R.id.add1);
                navSeek.setMax(navSeekMax);
                    
                // navsize was read at the top of this method; when it is empty, 70 is written
                // first so the read below has a number to parse.
                if (navsize.equals("")) {
                    RootUtils.setProp(NAV_SIZE, "70");
                }
                try {
                    NavProgress = Integer.parseInt(SystemProperties.get(NAV_SIZE));
                    // A stored size of 0 is the form navApplyListener writes for a full 100%, so it
                    // is shown as 100 again. A value that does not parse leaves NavProgress at
                    // whatever it held before, which is 0 on the first opening.
                    if (NavProgress == 0)
                        NavProgress = navSeekMax;
                } catch (Exception e) {
                    System.out.println("Error: NavSize Reader " + e.getMessage());
                }
                // The label is set by hand because the seek listener is attached only after
                // setProgress, so this setProgress does not update it.
                navSeek.setProgress(NavProgress);
                navValue.setText("Nav Bar Size = " + String.valueOf(NavProgress) + "%");
                navSeek.setOnSeekBarChangeListener(navSeekListener);
                navPlus.setOnClickListener(navPlusListener);
                navMinus.setOnClickListener(navMinusListener);
                navApply.setOnClickListener(navApplyListener);
                return true;
                } catch (Exception e) {
                	tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_ice));
                }
            }
	
	if (preference.getKey().equals("tweaks_has_navbar")) {
            try {
                phoneVibe.vibrate(HapticVal);
                // The property is read twice, once for the current text and once as the input to
                // returnSwitch.
                final String curstring = SystemProperties.get(HAS_NAV);
        	final String newstring = TweaksHelper.returnSwitch(SystemProperties.get(HAS_NAV));
            
        	String hwkeys = Tools.readFile("/system/usr/keylayout/cypress-cap-sensor.kl", true);
                
                assert hwkeys != null;
                assert curstring != null;
                
                // When the property is "0" and the layout file holds the commented-out back key,
                // the change is not written directly; a Yes/No dialog asks first and the switch
                // keeps its toggled state until an answer is chosen.
                if (curstring.equals("0") && hwkeys.contains("#key 158 BACK VIRTUAL")) {
                        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getContext());
                        alertDialog2.setTitle(getResources().getString(R.string.app_name));
                        alertDialog2.setMessage(getResources().getString(R.string.tweaks_has_navbar_message));
                        alertDialog2.setIcon(R.drawable.app_icon);
                        alertDialog2.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes reads the property again at the moment of the answer and writes its
                        // switched value, then posts a reboot notification.
                        String newstring = TweaksHelper.returnSwitch(SystemProperties.get(HAS_NAV));
                        RootUtils.setProp(HAS_NAV, newstring);
            			tweaksHelper.MakeToast(HAS_NAV + " = " + newstring);				
                        tweaksHelper.createRebootNotification();
                    }
                });
                    alertDialog2.setNeutralButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No puts the switch back on and writes "0" explicitly, so the property
                        // ends at "0" whatever it held before.
                        phoneVibe.vibrate(HapticVal);
                        SwitchPreference checkPref = (SwitchPreference) findPreference("tweaks_has_navbar");
                        checkPref.setChecked(true);
                        RootUtils.setProp(HAS_NAV, "0");
                        tweaksHelper.MakeToast(HAS_NAV + " = 0");
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                    alertDialog2.show();
                } else {
                // Without the dialog, the switched value is written at once.
                RootUtils.setProp(HAS_NAV, newstring);
                String checkkernel = Tools.readCommandOutput("uname -a");
                // Only when the new value is "0" and the kernel string from uname -a contains
                // either of the two names does it also write 0 to the sysfs node from DT2S_PATH
                // and create a 0755 init.d script that repeats that write.
                if ((newstring.equals("0") && checkkernel.contains("cleanslate")) || (newstring.equals("0") && checkkernel.contains("ElementalX"))) {
                	final String path = DT2S_PATH();
                	final String INIT_DT2S = "/system/etc/init.d/40dt2s";
                	final String CH_EXE = "chmod 0755";
                	final String SH = "\'#\'!/system/bin/sh";
                	// /system must be remounted read-write before the writes and back to read-only
                	// after; the finally remounts it even if a command throws.
                	RootUtils.mountSystemRW(true);
                	// The commands run in order: the direct sysfs write, the script's first line
                	// with ">" and its second line with ">>", then chmod; reordering the first two
                	// echoes into the script would lose its first line.
                	this.command = new Command(0, "echo 0 > " + path, "echo " + SH + " > " + INIT_DT2S, "echo echo \\\'0\\\' \'>\' " + path + " >> " + INIT_DT2S, CH_EXE + " " + INIT_DT2S);
                	try {
                	    RootTools.getShell(true).add(this.command);
                	    RootTools.closeShell(true);
                	} finally {
                	    RootUtils.mountSystemRW(false);
                	}
                }
                    // The toast and reboot notification follow both the kernel branch and the
                    // plain property write.
                    tweaksHelper.MakeToast(HAS_NAV + " = " + newstring);				
                    tweaksHelper.createRebootNotification();      
                }
            } catch (Exception e) {
            	tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
        }
	
	if (preference.getKey().equals("tweaks_disable_button_lights")) {
            // The value is inverted, matching onCreate: checked writes 0 and unchecked writes 1.
            boolean checked = ((SwitchPreference) preference).isChecked();
            int value

            = checked ?0:1;

            try {
            Settings.System.putInt(getContext().getContentResolver(), "tweaks_disable_button_lights", value);
            // Here the vibration comes after the write, so a failed write shows the toast without
            // vibrating.
            phoneVibe.vibrate(HapticVal);
            tweaksHelper.MakeToast(preference.getTitle() + " " + value);
        } catch (Exception e) {
            tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_sysapp));
        }
        }
	
        if (preference.getKey().equals("tweaks_swap_hwkeys")) {
            try {
                phoneVibe.vibrate(HapticVal);
                String HW_KEYS = Tools.readFile("/system/usr/keylayout/cypress-cap-sensor.kl",true);
                assert HW_KEYS != null;
                // The test here checks the single-space form first; onCreate checks both
                // spellings of it. Both overwrite the whole layout file with only two lines, so
                // any other entries in it are lost.
                if (!HW_KEYS.contains("key 158 BACK") && !HW_KEYS.contains("key 158   BACK")) {
                    RootUtils.mountSystemRW(true);
                    // From a layout with no 158 back line this writes the stock pair, back on 158
                    // and app switch on 580. A file holding "#key 158 BACK VIRTUAL" also contains
                    // "key 158 BACK", so it takes the other branch below.
                    this.command = new Command(0, "echo 'key 158 BACK VIRTUAL' > /system/usr/keylayout/cypress-cap-sensor.kl","echo 'key 580 APP_SWITCH VIRTUAL' >> /system/usr/keylayout/cypress-cap-sensor.kl");
                    RootTools.getShell(true).add(this.command);
                    RootTools.closeShell(true);
                    tweaksHelper.MakeToast("Capacitive Keys Stock");
                } else {
                    RootUtils.mountSystemRW(true);
                    // Writes the reversed pair, app switch on 158 and back on 580. For example, a
                    // file with "key 158 BACK VIRTUAL" and "key 580 APP_SWITCH VIRTUAL" becomes
                    // "key 158 APP_SWITCH VIRTUAL" and "key 580 BACK VIRTUAL".
                    this.command = new Command(0, "echo 'key 158 APP_SWITCH VIRTUAL' > /system/usr/keylayout/cypress-cap-sensor.kl","echo 'key 580 BACK VIRTUAL' >> /system/usr/keylayout/cypress-cap-sensor.kl");
                    RootTools.getShell(true).add(this.command);
                    RootTools.closeShell(true);
                    tweaksHelper.MakeToast("Capacitive Keys Reversed");
                }
                // The reboot notification is posted only when both branches' shell calls return
                // without throwing.
                tweaksHelper.createRebootNotification();				
            } catch (Exception e) {
            	tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            } finally {
                // /system goes back to read-only even when a command threw.
                RootUtils.mountSystemRW(false);
            }
	}
        
        if (preference.getKey().equals("tweaks_has_hwkeys")) {
            try {
                phoneVibe.vibrate(HapticVal);
                final String curstring = SystemProperties.get(HAS_NAV);
                String HW_KEYS = Tools.readFile("/system/usr/keylayout/cypress-cap-sensor.kl",true);
                assert curstring != null;
                assert HW_KEYS != null;
                // When the property is "1" and the keys are not commented out, a dialog asks
                // first; in every other case the else branch toggles the keys straight away.
                if (curstring.equals("1") && !HW_KEYS.contains("#key 158 BACK VIRTUAL")) {
                    AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getContext());
                    alertDialog2.setTitle(getResources().getString(R.string.app_name));
                    alertDialog2.setMessage(getResources().getString(R.string.tweaks_has_hwkeys_message));
                    alertDialog2.setIcon(R.drawable.app_icon);
                    alertDialog2.setPositiveButton(getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes comments out both key lines; a shell failure remounts /system
                        // read-only and returns before the reboot notification is posted.
                        RootUtils.mountSystemRW(true);
                        // Disabling comments out both lines with "#" rather than deleting them.
                        // The "#key 158 BACK VIRTUAL" text is what the checks in onCreate, the
                        // navbar handler and this handler look for.
                        command = new Command(0, "echo '#key 158 BACK VIRTUAL' > /system/usr/keylayout/cypress-cap-sensor.kl","echo '#key 580 APP_SWITCH VIRTUAL' >> /system/usr/keylayout/cypress-cap-sensor.kl");
                        try {
                            RootTools.getShell(true).add(command);
                            RootTools.closeShell(true);
                            } catch (IOException | RootDeniedException | TimeoutException e) {
                                e.printStackTrace();
                                RootUtils.mountSystemRW(false);
                                tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                                return;
                            }
    					final String newstring = "Capactitive Keys Disabled";
    					RootUtils.mountSystemRW(false);
    					tweaksHelper.MakeToast(HAS_NAV + " = " + newstring);				
    					tweaksHelper.createRebootNotification();
                	}
				});
				alertDialog2.setNeutralButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No puts the switch back on and writes the plain, enabled key lines, so
                        // the keys end up enabled whatever the file held.
                        phoneVibe.vibrate(HapticVal);
                        SwitchPreference checkPref = (SwitchPreference) findPreference("tweaks_has_hwkeys");
                        checkPref.setChecked(true);
                        RootUtils.mountSystemRW(true);
                        command = new Command(0, 
                            	"echo 'key 158 BACK VIRTUAL' > /system/usr/keylayout/cypress-cap-sensor.kl",
                            	"echo 'key 580 APP_SWITCH VIRTUAL' >> /system/usr/keylayout/cypress-cap-sensor.kl");
                        try {
                            RootTools.getShell(true).add(command);
                            RootTools.closeShell(true);
                            } catch (IOException | RootDeniedException | TimeoutException e) {
                        	e.printStackTrace();
                        	RootUtils.mountSystemRW(false);
                        	tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
                        	return;
                            }
                            String newstring = "Capactitive Keys Enabled";
                            RootUtils.mountSystemRW(false);
                            tweaksHelper.MakeToast(HAS_NAV + " = " + newstring);				
                            dialog.dismiss();
                            dialog.cancel();
                        }
                });
					alertDialog2.show();
            	} else {
                    // The presence of the "#" back line decides the direction. For example, with
                    // the property at "0" and plain lines in the file, this writes the commented
                    // lines and disables the keys without asking.
                    if (HW_KEYS.contains("#key 158 BACK VIRTUAL")) {
                        RootUtils.mountSystemRW(true);
                        command = new Command(0, "echo 'key 158 BACK VIRTUAL' > /system/usr/keylayout/cypress-cap-sensor.kl","echo 'key 580 APP_SWITCH VIRTUAL' >> /system/usr/keylayout/cypress-cap-sensor.kl");
                        try {
                            RootTools.getShell(true).add(command);
                            RootTools.closeShell(true);
                        } finally {
                            RootUtils.mountSystemRW(false);
                        }
                        tweaksHelper.MakeToast("Capactitive Keys Enabled");
                    } else {
                        RootUtils.mountSystemRW(true);
                        command = new Command(0, "echo '#key 158 BACK VIRTUAL' > /system/usr/keylayout/cypress-cap-sensor.kl","echo '#key 580 APP_SWITCH VIRTUAL' >> /system/usr/keylayout/cypress-cap-sensor.kl");
                        try {
                            RootTools.getShell(true).add(command);
                            RootTools.closeShell(true);
                        } finally {
                            RootUtils.mountSystemRW(false);
                        }
                        tweaksHelper.MakeToast("Capactitive Keys Disabled");
                    }
                    // Posted after either direction, but skipped when a shell call threw, because
                    // the finally only remounts and the exception goes to the outer catch.
                    tweaksHelper.createRebootNotification();
            	}
            } catch (Exception e) {
            	tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
            }
	}
        
        // Returned for every click except the nav size dialog opening, including the clicks whose
        // writes succeeded.
        return false;
        }
    
    /**
     * For each of the four lists it finds the position of newValue among the entry values; if none
     * matches, the position stays 0 and the first entry value is stored. The entry value is parsed
     * as an integer and written to Settings.System; returning true lets the list save the new
     * choice. Example: entry values "0", "1", "2" and newValue "2" give position 2, so 2 is
     * stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
	try {
            if (preference == mRecents) {
                // Only the recents key list vibrates; the other three lists change silently.
                phoneVibe.vibrate(HapticVal);
                int index = 0;
		CharSequence[] entries = ((ListPreference)preference).getEntryValues();
		for (int i = 0; i < entries.length; i++) {
                    if (entries[i].equals(newValue)) {
			index = i;
			break;
                    }
		}
		// A non-numeric entry value throws NumberFormatException here, which the catch below turns
		// into a toast.
		int newint = Integer.parseInt(entries[index]+"");
                Settings.System.putInt(getContext().getContentResolver(), "APP_SWITCH_KEY_BEHAVIOR", newint);
                return true;
		} else if (preference == mVolkey) {
                    int index = 0;
                    CharSequence[] entries = ((ListPreference)preference).getEntryValues();
                    for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(newValue)) {
                            index = i;
                            break;
			}
                    }

                    int newint = Integer.parseInt(entries[index]+"");
                    Settings.System.putInt(getContext().getContentResolver(), "tweaks_volkey_media", newint);
                    return true;
		} else if (preference == mRecentsShort) {
                    int index = 0;
                    CharSequence[] entries = ((ListPreference)preference).getEntryValues();
                    for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(newValue)) {
                            index = i;
                            break;
			}
                    }

                    int newint = Integer.parseInt(entries[index]+"");
                    Settings.System.putInt(getContext().getContentResolver(), "tweaks_recents_short", newint);
                    return true;
		} else if (preference == mRecentsLong) {
                    int index = 0;
                    CharSequence[] entries = ((ListPreference)preference).getEntryValues();
                    for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(newValue)) {
                            index = i;
                            break;
			}
                    }

                    int newint = Integer.parseInt(entries[index]+"");
                    Settings.System.putInt(getContext().getContentResolver(), "tweaks_recents_long", newint);
                    return true;
                }
            } catch (Exception e) {
                    tweaksHelper.MakeToast(getResources().getString(R.string.srry_not_sysapp));
            }
            // Reached when a write or parse threw; returning false makes the list keep its
            // previous value.
            return false;
	}
	
    /**
     * Updates the label and NavProgress on every progress change, including calls to setProgress
     * made by the plus and minus buttons.
     */
    private SeekBar.OnSeekBarChangeListener navSeekListener = new SeekBar.OnSeekBarChangeListener() { 
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        navValue.setText("Nav Bar Size = " + String.valueOf(progress) + "%");
	// Dragging sets NavProgress to anything from 0 to 100, including below 40. navApplyListener
	// is what raises such values to 40.
	NavProgress = progress;
    }
        @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    // There’s nothing to do here; we don’t care when the thumb first is clicked.
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    // There’s nothing to do here; we don’t care when the thumb stops being clicked.
    }
    };
    
    /**
     * Raises NavProgress by one and moves the slider to match; at navSeekMax nothing changes and
     * no vibration occurs.
     */
    private View.OnClickListener navPlusListener = new View.OnClickListener() {
                    	
	public void onClick(View v) {
        if (NavProgress != navSeekMax) {
            NavProgress++;
            navValue.setText("Nav Bar Size = " + String.valueOf(NavProgress) + "%");
            navSeek.setProgress(NavProgress);	
            phoneVibe.vibrate(HapticVal);
    	}
    }
    };
    
    /**
     * Lowers NavProgress by one, stopping only when it equals navSeekMin exactly. From a dragged
     * value below 40, for example 25, each press still lowers it (25 to 24); apply raises such
     * values to 40 anyway.
     */
    private View.OnClickListener navMinusListener = new View.OnClickListener() {

    public void onClick(View v) {
        if (NavProgress != navSeekMin) {
            NavProgress--;
            navValue.setText("Nav Bar Size = " + String.valueOf(NavProgress) + "%");
            navSeek.setProgress(NavProgress);
            phoneVibe.vibrate(HapticVal);
            }
    }
    };
    
    private View.OnClickListener navApplyListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        // Maps the slider to the stored property: 100 is written as 0, a value from 0 to 39 is
        // raised to 40, and 40 to 99 is written unchanged. For example, 100 stores "0", 25
        // stores "40", 70 stores "70". The toast below shows NavProgress, not the stored value, so
        // for 100 it says 100% while "0" is written.
        int myProgress = NavProgress == navSeekMax ? 0 : (NavProgress < navSeekMin ? navSeekMin : NavProgress);
	phoneVibe.vibrate(HapticVal);
	// NAV_SIZE holds whichever property name onCreate chose from the Android version.
	RootUtils.setProp(NAV_SIZE, Integer.toString(myProgress));
        tweaksHelper.MakeToast("Nav Bar Size = " + String.valueOf(NavProgress) + "%");
        navDialog.dismiss();
        // The dialog is dismissed before the reboot notification is posted, so its views are not
        // used again until the next opening fills them anew.
        tweaksHelper.createRebootNotification();
    }
    };
    
    /**
     * Returns the first sysfs path when it exists; otherwise it returns the second path without
     * checking that it exists.
     */
    private String DT2S_PATH() {
                if (Tools.existFile("/sys/fpf/fpf", true)) {
                	return "/sys/fpf/fpf";
                } else {
                	return "/sys/homebutton/enable";
                }
    }
}
