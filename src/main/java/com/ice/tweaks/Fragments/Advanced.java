/*
 * Builds the Advanced preference screen from R.xml.advanced_prefs with root-only maintenance
 * actions: remounting /system read-write or read-only, wiping /cache and /data/dalvik-cache, and
 * running fstrim on data, cache and system. onCreate disables each action with a not-rooted
 * summary when the stored isDeviceRooted flag is false, and also removes the two categories when
 * hideUnavailable is set. onPreferenceClick dispatches on the clicked key. The wipes run on the
 * calling thread through a RootTools root shell. Trimming runs in the PartitionTrimming AsyncTask,
 * which shows a spinner dialog and then toasts the collected fstrim output.
 */
package com.ice.tweaks.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ice.tweaks.R;
import com.ice.tweaks.Utility.RootUtils;
import com.ice.tweaks.Utility.TweaksHelper;
import com.stericson.RootShell.execution.Command;
import com.stericson.RootTools.RootTools;

public class Advanced extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	private TweaksHelper tweaksHelper;
	private Command command;
	private ProgressDialog progressDialog;

	// Preference Objects
	private Preference filterPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shared Preferences
		SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
		// Both flags default to false, so without a stored root check every action below is
		// disabled and nothing is hidden.
		boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
		boolean hideUnavailable = sharedPref.getBoolean("hideUnavailable", false);

		// Load the advanced prefs from XML
		addPreferencesFromResource(R.xml.advanced_prefs);

		// Load tweaksHelper
		tweaksHelper = new TweaksHelper(getContext());

		// System RW
		filterPref = findPreference("pref_sysrw");
		filterPref.setOnPreferenceClickListener(this);
		// The listener is still registered on a disabled entry, but a disabled preference does not
		// get clicks, so the handlers only run when isDeviceRooted is true.
		if (isDeviceRooted == false) {
			filterPref.setEnabled(false);
			filterPref.setSummary(getResources().getString(R.string.not_rooted));
		}

		// System RO
		filterPref = findPreference("pref_sysro");
		filterPref.setOnPreferenceClickListener(this);
		if (isDeviceRooted == false) {
			filterPref.setEnabled(false);
			filterPref.setSummary(getResources().getString(R.string.not_rooted));
		}

		// Trimming
		filterPref = findPreference("pref_trimm");
		filterPref.setOnPreferenceClickListener(this);
		if (isDeviceRooted == false) {
			filterPref.setEnabled(false);
			filterPref.setSummary(getResources().getString(R.string.not_rooted));
		}

		// Cache
		filterPref = findPreference("pref_cache");
		filterPref.setOnPreferenceClickListener(this);
		if (isDeviceRooted == false) {
			filterPref.setEnabled(false);
			filterPref.setSummary(getResources().getString(R.string.not_rooted));
		}

		// Dalvik Cache
		filterPref = findPreference("pref_dalvik");
		filterPref.setOnPreferenceClickListener(this);
		if (isDeviceRooted == false) {
			filterPref.setEnabled(false);
			filterPref.setSummary(getResources().getString(R.string.not_rooted));
		}

		// Hide Unavailable
		if (hideUnavailable) {
			// Categories are removed only when hideUnavailable is on and the device is not rooted;
			// with hideUnavailable off, the disabled entries stay visible with their not-rooted
			// summary.
			if (!isDeviceRooted){
				getPreferenceScreen().removePreference(findPreference("mount_category"));
				getPreferenceScreen().removePreference(findPreference("house_category"));
			}
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// System Read Write
		if (preference.getKey().equals("pref_sysrw")) {
			RootUtils.mountSystemRW(true);
			tweaksHelper.MakeToast(getResources().getString(R.string.toast_sysrw));
		}
		// System Read Only
		if (preference.getKey().equals("pref_sysro")) {
			RootUtils.mountSystemRW(false);
			tweaksHelper.MakeToast(getResources().getString(R.string.toast_sysro));
		}

		// Wipe Cache
		if (preference.getKey().equals("pref_cache")) {
			try {
				// The command runs on a root shell from getShell(true), which is closed right
				// after. Any exception from getting or using the shell shows the error toast and
				// returns false, so the success toast is skipped.
				Command command = new Command(0, "rm -r /cache/*");
				// The toast below is shown only once the command went to the root shell.
				RootTools.runShellCommand(RootTools.getShell(true), command);
				RootTools.closeShell(true);
			} catch (Exception e) {
				tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
				return false;
			}

			tweaksHelper.MakeToast(getResources().getString(R.string.toast_cache));
		}

		// Fstrim
		if (preference.getKey().equals("pref_trimm")) {
			// Only starts the task; the result toast comes later from onPostExecute on the UI
			// thread.
			new PartitionTrimming().execute();
		}

		// Wipe Dalvik Cache
		if (preference.getKey().equals("pref_dalvik")) {
			try {
				// Same root-shell pattern as the cache wipe. On success, a reboot notification is
				// posted after the toast.
				Command command = new Command(0, "rm -r /data/dalvik-cache/*");
				RootTools.runShellCommand(RootTools.getShell(true), command);
				RootTools.closeShell(true);
			} catch (Exception e) {
				tweaksHelper.MakeToast(getResources().getString(R.string.toast_error_apply));
				return false;
			}

			tweaksHelper.MakeToast(getResources().getString(R.string.toast_cache_dalvik));
			// Create reboot notification
			tweaksHelper.createRebootNotification();
		}

		// Every branch that reaches the end returns false, so the click is reported as not
		// handled.
		return false;
	}

	/**
	 * As an inner class it uses the fragment's progressDialog and tweaksHelper. content is filled
	 * in doInBackground and read in onPostExecute, which AsyncTask runs after the background work
	 * has finished.
	 */
	private class PartitionTrimming extends AsyncTask<String, String, String> {

		final StringBuilder content = new StringBuilder();
		String line;

		@Override
		protected void onPreExecute() {
			// The dialog is built and shown on the UI thread before the background work starts;
			// onPostExecute dismisses it.
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getResources().getString(R.string.toast_trim_working));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// An exception from any command skips the remaining steps without a message. content
			// keeps whatever lines were appended before the failure, and only those are toasted.
			try {
				// Do Data
				line = RootUtils.runCommand("busybox fstrim -v /data");
				content.append(line).append("\n");
				// Do Cache
				line = RootUtils.runCommand("busybox fstrim -v /cache");
				content.append(line).append("\n");
				// Do System
				RootUtils.runCommand("busybox mount -o remount,rw system");
				line = RootUtils.runCommand("busybox fstrim -v /system");
				RootUtils.runCommand("busybox mount -o remount,ro system");
				content.append(line);
			} catch (Exception e) {

			}
			// onPostExecute ignores this result and reads content instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// Shows all collected fstrim lines; the toast is empty if the first command failed.
			tweaksHelper.MakeToastLong(content.toString());

		}
	}
}
