/*
 * Builds the About preference screen from R.xml.about_prefs, fills the premium entry's summary
 * with license text taken from flags in the TweaksSettings shared preferences, and routes clicks
 * on its entries. onCreate registers the fragment itself as click listener on five keyed
 * preferences. onPreferenceClick dispatches on the clicked key: the web, forum and social entries
 * open their URL with an ACTION_VIEW intent and vibrate for HapticVal, and the premium entry
 * starts BillingActivity. The forum target is picked from device flags stored in the same
 * preferences file.
 */
package com.ice.tweaks.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ice.tweaks.BillingActivity;
import com.ice.tweaks.R;
import com.ice.tweaks.Utility.TweaksHelper;

public class About extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	// Struct
	private final String ICE_WEB = "http://rom-project.example";
	private final String PAYPAL_ME = "https://payments.example/donate";
	private final String H10_XDA = "http://forum.example/device-a/thread-1";
	private final String M9_XDA = "http://forum.example/device-b/thread-2";
	private final String M8_XDA = "http://forum.example/showthread.php?t=3";
	private final String XDA_ACCONT = "http://forum.example/member.php?u=4";
	private final String TWITTER_ME = "https://social.example/dev";
	private final String FACEBOOK_ME = "https://social.example/rom-page";
	/**
	 * Read once, when the fragment instance is constructed, from the system setting
	 * vibration_duration through TweaksHelper; each link click passes it to Vibrator.vibrate as a
	 * duration in milliseconds.
	 */
	private final int HapticVal = TweaksHelper.readAccInteger("system", "vibration_duration");

	// Values
	private String versionName = "";
	private Vibrator phoneVibe;
	/**
	 * Holds the license summary text; onCreate appends to it and then hands it to the buy_premium
	 * entry as its summary.
	 */
	StringBuilder licensetype = new StringBuilder();

	// Preference Objects
	private Preference filterPref;

	// Number of detected licenses
	int counter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shared Preferences
		SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
		// Every flag defaults to false when missing, so with no stored billing state and
		// isFreeVersion unset, nothing is appended and the summary stays empty.
		boolean isInstalledPro = sharedPref.getBoolean("isInstalledPro", false);
		boolean isInstalledDonation = sharedPref.getBoolean("isInstalledDonation", false);
		boolean isMonthly = sharedPref.getBoolean("isMonthly", false);
		boolean isYearly = sharedPref.getBoolean("isYearly", false);
		boolean isPremium2 = sharedPref.getBoolean("isPremium2", false);
		boolean isPremium5 = sharedPref.getBoolean("isPremium5", false);
		boolean isPremium10 = sharedPref.getBoolean("isPremium10", false);
		boolean isFreeVersion = sharedPref.getBoolean("isFreeVersion", false);

		// Load the about prefs from XML
		addPreferencesFromResource(R.xml.about_prefs);
		phoneVibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

		// Value Set
		try {
			// If the package lookup fails, the stack trace is printed and versionName keeps its
			// empty default.
			versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Buy Premium
		filterPref = findPreference("buy_premium");
		// The same filterPref field is reused for each keyed entry in turn, so only the calls made
		// right after each findPreference apply to that entry.
		filterPref.setOnPreferenceClickListener(this);

		// Free Version
		if (isFreeVersion) {
			licensetype.append(getResources().getString(R.string.free_license));
		} else {
			// Each pair of flags maps to one line, so holding both isInstalledPro and isPremium2
			// still adds a single donation2 line and raises counter by one. Example: isPremium2
			// and isMonthly set gives two lines, counter 2, and then the plural thank-you.
			if (isInstalledPro || isPremium2) {
				licensetype.append(getResources().getString(R.string.donation2) + " " + getResources().getString(R.string.detected)
						+ "\n");
				counter++;
			}
			if (isInstalledDonation || isPremium5) {
				licensetype.append(getResources().getString(R.string.donation5) + " " + getResources().getString(R.string.detected)
						+ "\n");
				counter++;
			}
			if (isPremium10) {
				licensetype.append(getResources().getString(R.string.donation10) + " "
						+ getResources().getString(R.string.detected) + "\n");
				counter++;
			}
			if (isMonthly || isYearly) {
				licensetype.append(getResources().getString(R.string.subscription) + " "
						+ getResources().getString(R.string.detected) + "\n");
				counter++;
			}
			// counter picks the closing text: 0 adds nothing, 1 adds the single thank-you, and 2
			// to 4 add a blank line followed by the multiple thank-you.
			if (counter > 1) {
				licensetype.append("\n" + getResources().getString(R.string.thankyoumultiple) + "\n");
			} else if (counter > 0) {
				licensetype.append(getResources().getString(R.string.thankyou) + "\n");
			}
		}
		// setSummary takes a CharSequence, so the builder's current text becomes the buy_premium
		// summary.
		filterPref.setSummary(licensetype);

		// -----------------------------------------------------------

		// Website
		filterPref = findPreference("ice_web");
		filterPref.setOnPreferenceClickListener(this);

		// Xda Forum
		filterPref = findPreference("xda_link");
		filterPref.setOnPreferenceClickListener(this);
		filterPref.setTitle((getResources().getString(R.string.xda)));

		// Twitter
		filterPref = findPreference("twitter_ice");
		filterPref.setOnPreferenceClickListener(this);

		// Facebook
		filterPref = findPreference("fb_ice");
		filterPref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Shared Preferences
		SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
		boolean isHTC10 = sharedPref.getBoolean("isHTC10", false);
		boolean isHTC9 = sharedPref.getBoolean("isHTC9", false);
		boolean isHTC8 = sharedPref.getBoolean("isHTC8", false);

		// Activity Intent
		Intent i;

		// Each key is tested in its own if; because a preference has one key, at most one block
		// runs per click.
		if (preference.getKey().equals("ice_web")) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(ICE_WEB));
			startActivity(i);
			phoneVibe.vibrate(HapticVal);
		}

		if (preference.getKey().equals("xda_link")) {
			// The first set flag wins, in the order isHTC9, isHTC8, isHTC10; with none set the
			// link falls back to XDA_ACCONT.
			if (isHTC9) {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(M9_XDA));
				startActivity(i);
				phoneVibe.vibrate(HapticVal);
			} else if (isHTC8) {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(M8_XDA));
				startActivity(i);
				phoneVibe.vibrate(HapticVal);
			} else if (isHTC10) {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(H10_XDA));
				startActivity(i);
				phoneVibe.vibrate(HapticVal);
			} else {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(XDA_ACCONT));
				startActivity(i);
				phoneVibe.vibrate(HapticVal);
			}
		}

		if (preference.getKey().equals("twitter_ice")) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_ME));
			startActivity(i);
			phoneVibe.vibrate(HapticVal);
		}

		if (preference.getKey().equals("fb_ice")) {
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_ME));
			startActivity(i);
			phoneVibe.vibrate(HapticVal);
		}

		if (preference.getKey().equals("buy_premium")) {
			Intent intent = new Intent(getContext(), BillingActivity.class);
			// The intent gets FLAG_ACTIVITY_NEW_TASK and is started through getContext(); unlike
			// the link entries, this one does not vibrate.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}

		// Returns true for every click, including keys that match no branch.
		return true;
	}
}
