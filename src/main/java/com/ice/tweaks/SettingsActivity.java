/*
 * Shows the app's settings screen, built from settings_prefs, with switch states loaded from and
 * saved to the TweaksSettings preferences. onCreate applies the saved theme and removes or
 * disables entries according to the isICE, isDeviceRooted and isSystemApp flags. It loads each
 * switch's state from TweaksSettings or, for the launcher icon, from the package manager. Every
 * click reaches onPreferenceClick, which branches on the preference key; settings kept for paid
 * users are refused when isFreeVersion is set, by showing the payment dialog and turning the
 * switch back off. The saved theme and layout values are read when activities are created, and
 * leaving the screen starts TweaksMain.
 */
package com.ice.tweaks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.ice.tweaks.Utility.AppCompatPreferenceActivity;
import com.ice.tweaks.Utility.RootUtils;
import com.ice.tweaks.Utility.TweaksHelper;

public class SettingsActivity extends AppCompatPreferenceActivity implements
		Preference.OnPreferenceClickListener {

	private Vibrator phoneVibe;
	private TweaksHelper tweaksHelper;
	/**
	 * Reused for each preference as onCreate wires click listeners; afterwards it points at the
	 * last one, appupdate.
	 */
	private Preference filterPref;
	/**
	 * Scratch value for loading switch states in onCreate; the click handlers use their own local
	 * checked.
	 */
	boolean checked;
	/**
	 * Read once per instance when the activity is constructed, and used as the vibration length on
	 * each switch click.
	 */
	private final int HapticVal = TweaksHelper.readAccInteger("system",
			"vibration_duration");
	/**
	 * The component that the hide_launcher_icon switch enables and disables and that
	 * isLauncherIconVisible queries.
	 */
	private static final ComponentName LAUNCHER_COMPONENT_NAME = new ComponentName(
			"com.ice.tweaks", "com.ice.tweaks.Launcher");
	private int mThemeId = R.style.ThemeDark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences sp = getSharedPreferences("TweaksSettings",
				Context.MODE_PRIVATE);
		// Any id other than ThemeDark gets the light settings style; it is applied before
		// super.onCreate so the screen is built with it.
		mThemeId = sp.getInt("THEMEID", mThemeId);
		if (mThemeId == R.style.ThemeDark) {
			onApplyThemeResource(getTheme(), R.style.ThemeDarkSettings, false);
		} else {
			onApplyThemeResource(getTheme(), R.style.ThemeLightSettings, false);
		}
		super.onCreate(savedInstanceState);
		// Missing keys count as false, so by default the sysapp entry is shown disabled with the
		// not-rooted summary.
		final boolean isICE = sp.getBoolean("isICE", false);
		final boolean isDeviceRooted = sp.getBoolean("isDeviceRooted", false);
		final Boolean isSystemApp = sp.getBoolean("isSystemApp", false);

		getSupportActionBar()
				.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar()
				.setCustomView(R.layout.settings_action_bar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar2);
		final ImageView imageView = (ImageView) findViewById(R.id.applogo);
		if (mThemeId == R.style.ThemeDark) {
			mToolbar.setBackgroundResource(R.color.colorPrimaryDark);
			imageView.setColorFilter(Color.WHITE);
		} else {
			mToolbar.setBackgroundResource(R.color.colorPrimaryLight);
			imageView.setColorFilter(Color.BLACK);
		}

		// Must come before the findPreference calls below, which look up entries from this XML.
		addPreferencesFromResource(R.xml.settings_prefs);
		phoneVibe = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
		tweaksHelper = new TweaksHelper(this);

		filterPref = findPreference("sysapp");
		filterPref.setOnPreferenceClickListener(this);
		// The order matters: isICE removes the entry outright, an unrooted device gets it
		// disabled, and a rooted system install removes it; only a rooted, non-ICE, non-system
		// install leaves it usable.
		if (isICE) {
			getPreferenceScreen().removePreference(filterPref);
		} else if (!isDeviceRooted) {
			filterPref.setEnabled(false);
			filterPref.setSummary(R.string.not_rooted);
		} else if (isSystemApp) {
			getPreferenceScreen().removePreference(filterPref);
		}

		filterPref = findPreference("hide_unavailable");
		filterPref.setOnPreferenceClickListener(this);
		// The same key is looked up twice, once as the listener target and once cast to a switch
		// to set its state.
		SwitchPreference checkPref = (SwitchPreference) findPreference("hide_unavailable");
		checked = sp.getBoolean("hideUnavailable", false);
		checkPref.setChecked(checked);

		filterPref = findPreference("hide_launcher_icon");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("hide_launcher_icon");
		// The state comes from the package manager, not from stored preferences: checked means the
		// launcher component is disabled.
		checked = !isLauncherIconVisible();
		checkPref.setChecked(checked);

		filterPref = findPreference("force_english");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("force_english");
        checked = sp.getBoolean("forceEnglish", false);
		checkPref.setChecked(checked);

		filterPref = findPreference("switch_theme");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("switch_theme");
		// Only ever set to true here; with the dark theme the switch keeps whatever state it had
		// when the XML was loaded.
		if (mThemeId == R.style.ThemeLight) {
			checkPref.setChecked(true);
		}

		filterPref = findPreference("switch_layout");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("switch_layout");
		// The layout switch is turned on when tweaks_viewpager holds 1; any other value, including
		// the default 0, leaves it untouched.
		if (sp.getInt("tweaks_viewpager", 0) == 1) {
			checkPref.setChecked(true);
		}


		filterPref = findPreference("romupdate_start");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("romupdate_start");
		checked = sp.getBoolean("romupdate_start", false);
		checkPref.setChecked(checked);
		// For anything but an ICE setup, both ROM update switches and their category romupdatescat
		// are removed, after their state was loaded.
		if (!isICE) {
			getPreferenceScreen().removePreference(filterPref);
		}

		filterPref = findPreference("romupdate");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("romupdate");
		checked = sp.getBoolean("romupdate", false);
		checkPref.setChecked(checked);
		if (!isICE) {
			getPreferenceScreen().removePreference(filterPref);
		}

		if (!isICE) {
			getPreferenceScreen().removePreference(findPreference("romupdatescat"));
		}
		filterPref = findPreference("appupdate_start");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("appupdate_start");
		checked = sp.getBoolean("appupdate_start", false);
		checkPref.setChecked(checked);

		filterPref = findPreference("appupdate");
		filterPref.setOnPreferenceClickListener(this);
		checkPref = (SwitchPreference) findPreference("appupdate");
		checked = sp.getBoolean("appupdate", false);
		checkPref.setChecked(checked);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SettingsActivity.this, TweaksMain.class);
		intent.putExtra("FromSettings", 1);
		startActivity(intent);
		SettingsActivity.this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Runs after the framework has toggled a clicked switch, so isChecked() is already the new
	 * value. The key is compared against each setting in turn, and a free-version refusal turns
	 * the switch back off without saving.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		final SharedPreferences sp = getSharedPreferences("TweaksSettings",
				Context.MODE_PRIVATE);
		// Reread from TweaksSettings on every click rather than cached from onCreate.
		final boolean isFreeVersion = sp.getBoolean("isFreeVersion", false);
		mThemeId = sp.getInt("THEMEID", mThemeId);

		if (preference.getKey().equals("sysapp")) {
			// Path of this app's installed APK, which is copied below; spaces are stripped from
			// app_name so it forms one path component, e.g. "My App" becomes "MyApp".
			final String appPath = getPackageResourcePath();
			final String appName = getResources()
					.getString(R.string.app_name).replace(" ", "");
			if (isFreeVersion) {
				tweaksHelper.AlertDialogPayment();
			} else {
				// /system is mounted writable around the shell command and switched back
				// afterwards, then a reboot notification is posted.
				RootUtils.mountSystemRW(true);
				// In the shell, || and && have equal precedence and group left to right, so the
				// copy and chmod run when the directory already exists or mkdir -p succeeds, and
				// are skipped if mkdir fails.
				RootUtils.runCommand(TweaksSplash.BUSYBOX_PATH
						+ " test -d /system/priv-app/" + appName + " || "
						+ TweaksSplash.BUSYBOX_PATH + " mkdir -p /system/priv-app/"
						+ appName + " && " + TweaksSplash.BUSYBOX_PATH
						+ " cp " + appPath + " /system/priv-app/" + appName
						+ "/" + appName + ".apk && "
						+ TweaksSplash.BUSYBOX_PATH + " chmod -R 755 /system/priv-app/"
						+ appName);
				RootUtils.mountSystemRW(false);
				tweaksHelper.createRebootNotification();
			}
		}
		if (preference.getKey().equals("hide_unavailable")) {
			// The vibration comes before the free-version check, so the tap is felt even when the
			// change is refused.
			phoneVibe.vibrate(HapticVal);
			if (isFreeVersion) {
				tweaksHelper.AlertDialogPayment();
				SwitchPreference checkPref = (SwitchPreference) findPreference("hide_unavailable");
				checkPref.setChecked(false);
			} else {
				try {
					SharedPreferences.Editor editor = sp.edit();
					// The toast shows the preference title followed by the new true or false
					// state.
					editor.putBoolean("hideUnavailable",
							((SwitchPreference) preference).isChecked())
							.apply();
					tweaksHelper.MakeToast(preference.getTitle() + " "
							+ ((SwitchPreference) preference).isChecked());
				} catch (Exception e) {
					tweaksHelper.MakeToast(getResources().getString(
							R.string.toast_error_apply));
				}
			}
		}
		if (preference.getKey().equals("hide_launcher_icon")) {
			phoneVibe.vibrate(HapticVal);
			boolean checked = ((SwitchPreference) preference).isChecked();
			try {
				// Checked disables the launcher component and unchecked enables it; DONT_KILL_APP
				// keeps the running process alive. This switch has no free-version check and
				// nothing is stored in TweaksSettings.
				if (checked)
					getPackageManager().setComponentEnabledSetting(
							LAUNCHER_COMPONENT_NAME,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
				else
					getPackageManager().setComponentEnabledSetting(
							LAUNCHER_COMPONENT_NAME,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
							PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
				tweaksHelper.MakeToast(getResources().getString(
						R.string.toast_error_apply));
			}
		}
		if (preference.getKey().equals("force_english")) {
			phoneVibe.vibrate(HapticVal);
			try {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("forceEnglish",
						((SwitchPreference) preference).isChecked()).apply();
				tweaksHelper.MakeToast(preference.getTitle() + " "
						+ ((SwitchPreference) preference).isChecked());
			} catch (Exception e) {
				tweaksHelper.MakeToast(getResources().getString(
						R.string.toast_error_apply));
			}
			// Restart from the launch intent so that the language choice is applied. This runs
			// even if saving the flag failed. With the launcher icon hidden there is no launch
			// intent, so the splash it points at is started directly.
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			if (i == null)
				i = new Intent(getBaseContext(), TweaksSplash.class);
			// CLEAR_TOP closes any activities above the target if it is already in this task, so
			// the restart does not pile up on this screen.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		if (preference.getKey().equals("switch_theme")) {
			phoneVibe.vibrate(HapticVal);
			// This local checked shadows the field of the same name.
			boolean checked = ((SwitchPreference) preference).isChecked();
			if (isFreeVersion) {
				tweaksHelper.AlertDialogPayment();
				SwitchPreference checkPref = (SwitchPreference) findPreference("switch_theme");
				checkPref.setChecked(false);
			} else {
				try {
					if (checked) {
						SharedPreferences.Editor editor = sp.edit();
						// The stored value is the style resource id itself, which onCreate
						// compares against R.style.ThemeDark and R.style.ThemeLight; it takes
						// effect when an activity is next created.
						editor.putInt("THEMEID", R.style.ThemeLight).apply();
					} else {
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("THEMEID", R.style.ThemeDark).apply();
					}
				} catch (Exception e) {
					tweaksHelper.MakeToast(getResources().getString(
							R.string.toast_error_apply));
				}
			}
		}
		if (preference.getKey().equals("switch_layout")) {
			phoneVibe.vibrate(HapticVal);
			boolean checked = ((SwitchPreference) preference).isChecked();
			if (isFreeVersion) {
				tweaksHelper.AlertDialogPayment();
				SwitchPreference checkPref = (SwitchPreference) findPreference("switch_layout");
				checkPref.setChecked(false);
			} else {
				try {
					if (checked) {
						SharedPreferences.Editor editor = sp.edit();
						// Stores 1 or 0 in tweaks_viewpager; onCreate shows 1 as a checked switch.
						editor.putInt("tweaks_viewpager", 1).apply();
					} else {
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("tweaks_viewpager", 0).apply();
					}
				} catch (Exception e) {
					tweaksHelper.MakeToast(getResources().getString(
							R.string.toast_error_apply));
				}
			}
		}
		// The two start-up update switches are saved even in the free version, while romupdate and
		// appupdate below are refused for free users.
		if (preference.getKey().equals("romupdate_start")) {
			phoneVibe.vibrate(HapticVal);
			try {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("romupdate_start",
						((SwitchPreference) preference).isChecked()).apply();
				tweaksHelper.MakeToast(preference.getTitle() + " "
						+ ((SwitchPreference) preference).isChecked());
			} catch (Exception e) {
				tweaksHelper.MakeToast(getResources().getString(
						R.string.toast_error_apply));
			}
		}
		if (preference.getKey().equals("romupdate")) {
			phoneVibe.vibrate(HapticVal);
			if (isFreeVersion) {
				tweaksHelper.AlertDialogPayment();
				SwitchPreference checkPref = (SwitchPreference) findPreference("romupdate");
				checkPref.setChecked(false);
			} else {
				try {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("romupdate",
							((SwitchPreference) preference).isChecked())
							.apply();
					tweaksHelper.MakeToast(preference.getTitle() + " "
							+ ((SwitchPreference) preference).isChecked());
				} catch (Exception e) {
					tweaksHelper.MakeToast(getResources().getString(
							R.string.toast_error_apply));
				}
			}
		}
		if (preference.getKey().equals("appupdate_start")) {
			phoneVibe.vibrate(HapticVal);
			try {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("appupdate_start",
						((SwitchPreference) preference).isChecked()).apply();
				tweaksHelper.MakeToast(preference.getTitle() + " "
						+ ((SwitchPreference) preference).isChecked());
			} catch (Exception e) {
				tweaksHelper.MakeToast(getResources().getString(
						R.string.toast_error_apply));
			}
		}
		if (preference.getKey().equals("appupdate")) {
			phoneVibe.vibrate(HapticVal);
			if (isFreeVersion) {
				tweaksHelper.AlertDialogPayment();
				SwitchPreference checkPref = (SwitchPreference) findPreference("appupdate");
				checkPref.setChecked(false);
			} else {
				try {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("appupdate",
							((SwitchPreference) preference).isChecked())
							.apply();
					tweaksHelper.MakeToast(preference.getTitle() + " "
							+ ((SwitchPreference) preference).isChecked());
				} catch (Exception e) {
					tweaksHelper.MakeToast(getResources().getString(
							R.string.toast_error_apply));
				}
			}
		}
		// Returning false leaves the click unhandled, so the framework's default handling for the
		// preference still runs.
		return false;
	}

	/**
	 * Is the launcher icon visible?
	 * 
	 * @return true if the icon is visible
	 */
	private boolean isLauncherIconVisible() {
		// Any state other than explicitly disabled, including the manifest default, counts as
		// visible.
		return getPackageManager().getComponentEnabledSetting(
				LAUNCHER_COMPONENT_NAME) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}
}
