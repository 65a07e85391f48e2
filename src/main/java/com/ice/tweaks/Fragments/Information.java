/*
 * Fills a preference screen with device and status rows when the fragment is created, then turns
 * taps on some rows into other activities. onCreate reads flags and online version numbers stored
 * in the "TweaksSettings" shared preferences, along with system properties. It writes each row's
 * summary, colours it green or red, and leaves a row selectable only when a tap has something to
 * offer. onPreferenceClick reads the same preferences again and acts on the row key: it opens a
 * web or store page, requests root and relaunches the app, or starts a manager activity. It
 * vibrates through the phoneVibe field that onCreate sets, so onCreate must run first.
 */
package com.ice.tweaks.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.ice.tweaks.R;
import com.ice.tweaks.TweaksSplash;
import com.ice.tweaks.Utility.SystemProperties;
import com.ice.tweaks.Utility.Tools;
import com.ice.tweaks.Utility.TweaksHelper;
import com.stericson.RootTools.RootTools;

public class Information extends PreferenceFragment  implements Preference.OnPreferenceClickListener {

    /**
     * Read once when the fragment object is constructed, before onCreate. Every vibrate call in
     * the click handler uses this duration, so a changed setting applies only to a new fragment
     * instance.
     */
    private final int HapticVal = TweaksHelper.readAccInteger("system", "vibration_duration");
    private final String MAGISK_VER = "magisk.version";
    private final String MAGISK_APP = "com.topjohnwu.magisk/.MainActivity";
    private Vibrator phoneVibe;
    private Preference filterPref;
    private String romstatus;
    private String versionName;
    /**
     * Read at construction. onCreate treats an empty value as having no version to compare and
     * shows the build description instead, so the digit parsing below runs only when this has
     * content.
     */
    private final String ProductVersion = SystemProperties.get("ro.product.version");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        // With nothing stored yet, both online version numbers default to 1, so no update is
        // flagged unless the installed number is below 1.
        int onlineRomVersion = sharedPref.getInt("onlineRomVersion", 1);
        String onlineRomVersionText = sharedPref.getString("onlineRomVersionText", null);
        int onlineAppVersion = sharedPref.getInt("onlineAppVersion", 1);
        String onlineAppVersionText = sharedPref.getString("onlineAppVersionText", null);
        boolean isICE = sharedPref.getBoolean("isICE", false);
        boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
        boolean isDeviceRootPresent = sharedPref.getBoolean("isDeviceRootPresent", false);
        addPreferencesFromResource(R.xml.information_prefs);
        phoneVibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        String magiskver = SystemProperties.get(MAGISK_VER);
        // Counts as present only when the property is non-null and non-empty. This decides both
        // the root row's text here and what a tap on that row does in onPreferenceClick.
        Boolean magisk = (magiskver != null && !magiskver.isEmpty());

        // The single filterPref field is reassigned for each row, so each block has to finish
        // setting up its row before the next findPreference call replaces it.
        filterPref = findPreference("android_Version");
        filterPref.setSelectable(false);
        filterPref.setSummary(SystemProperties.get("ro.build.version.release"));
        filterPref = findPreference("android_Security");
        filterPref.setSelectable(false);
        filterPref.setSummary(SystemProperties.get("ro.build.version.security_patch"));

        filterPref = findPreference("device_model");
        filterPref.setSelectable(false);
        filterPref.setSummary(SystemProperties.get("ro.product.model"));

        // The row starts unselectable, and only the update-available branch below turns selection
        // back on. So the rom_Version branch of the click handler can only be reached in that
        // case.
        filterPref = findPreference("rom_Version");
        filterPref.setOnPreferenceClickListener(this);
        filterPref.setSelectable(false);
        // Four cases. A non-ICE device shows the build description, or the product version if
        // there is one, followed by the not_ice2 note. An ICE device with no product version shows
        // only the build description. Otherwise it shows the installed and latest versions side by
        // side.
        if (!isICE) {
            assert ProductVersion != null;
            if (ProductVersion.isEmpty()) {
                romstatus = SystemProperties.get("ro.build.description") + "\n\n" + getResources().getString(R.string.not_ice2);
            } else {
                romstatus = SystemProperties.get("ro.product.version") + "\n\n" + getResources().getString(R.string.not_ice2);
            }
        } else {
            assert ProductVersion != null;
            if (ProductVersion.isEmpty()) {
                romstatus = SystemProperties.get("ro.build.description");
            } else {
                romstatus = getResources().getString(R.string.installed) + ": " + SystemProperties.get("ro.product.version") + "\n" +
                        getResources().getString(R.string.lastest) + ": " + "ICE" + onlineRomVersionText;
                // Strips every non-digit before comparing. For example, a product version of "ICE
                // 2.3" becomes 23, so a stored online version of 24 adds the download hint and
                // makes the row tappable, while 23 leaves it as is.
                if (onlineRomVersion > Integer.parseInt(ProductVersion.replaceAll("[\\D]", ""))) {
                    romstatus =
                            getResources().getString(R.string.installed) + ": " + SystemProperties.get("ro.product.version") + "\n" +
                                    getResources().getString(R.string.lastest) + ": " + "ICE" + onlineRomVersionText + "\n" +
                                    getResources().getString(R.string.tap_to_download);
                    filterPref.setSelectable(true);
                }
            }
        }
        // Each colour span covers the whole summary text, from 0 to its length.
        Spannable romstatusc = new SpannableString(romstatus);
        if (isICE) {
            // Repeats the comparison from the summary text so the colour matches it: red when the
            // stored online ROM version is higher than the installed one, green otherwise. An
            // empty ProductVersion has no version to compare, as in the summary, so it is green.
            if (!ProductVersion.isEmpty() && onlineRomVersion > Integer.parseInt(ProductVersion.replaceAll("[\\D]", ""))) {
                romstatusc.setSpan(new ForegroundColorSpan(Color.RED), 0, romstatusc.length(), 0);
            } else {
                romstatusc.setSpan(new ForegroundColorSpan(Color.GREEN), 0, romstatusc.length(), 0);
            }
        } else {
            romstatusc.setSpan(new ForegroundColorSpan(Color.RED), 0, romstatusc.length(), 0);
        }
        filterPref.setSummary(romstatusc);

        filterPref = findPreference("kernel_version");
        filterPref.setSelectable(false);
        // Shows the kernel release reported by the os.version property, then, after a blank line,
        // the output of running uname -a.
        filterPref.setSummary(System.getProperty("os.version") + "\n\n" + Tools.readCommandOutput("uname -a"));

        filterPref = findPreference("app_Version");
        filterPref.setOnPreferenceClickListener(this);
        // If the lookup throws, the exception is only printed and versionName stays null, which
        // string concatenation renders as "null".
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appversion;
        // An online app version above the constant 396 adds the download hint and leaves the row
        // selectable and red. At 396 or below, the row is made unselectable and coloured green.
        if (onlineAppVersion > 396) {
            appversion = getResources().getString(R.string.installed) + ": " + versionName + "\n" +
                    getResources().getString(R.string.lastest) + ": " + onlineAppVersionText + "\n" +
                    getResources().getString(R.string.tap_to_download);
        } else {
            appversion = getResources().getString(R.string.installed) + ": " + versionName + "\n" +
                    getResources().getString(R.string.lastest) + ": " + onlineAppVersionText;
            filterPref.setSelectable(false);
        }
        Spannable appversionc = new SpannableString(appversion);
        if (onlineAppVersion > 396) {
            appversionc.setSpan(new ForegroundColorSpan(Color.RED), 0, appversionc.length(), 0);
        } else {
            appversionc.setSpan(new ForegroundColorSpan(Color.GREEN), 0, appversionc.length(), 0);
        }
        filterPref.setSummary(appversionc);

        filterPref = findPreference("root_Version");
        filterPref.setOnPreferenceClickListener(this);
        String rootstatus;
        // Without the MAGISK_VER property: a rooted device gets a plain "rooted" row that cannot
        // be tapped; root present but not granted asks for root; no root at all offers a download.
        // With the property, the text names its version and whether it is mounted, and the row
        // stays tappable so it can open the manager.
        if (!magisk) {
            if (isDeviceRootPresent) {
                if (isDeviceRooted) {
                    rootstatus = getResources().getString(R.string.rooted);
                    filterPref.setSelectable(false);
                } else {
                    rootstatus = getResources().getString(R.string.root_denied) + ". " + getResources().getString(R.string.request_root);
                }
            } else {
                rootstatus = getResources().getString(R.string.rooted_not) + ". " + getResources().getString(R.string.root_not_limited) + ".\n" + getResources().getString(R.string.tap_to_download);
            }
        } else {
            if (isDeviceRootPresent) {
                if (isDeviceRooted) {
                    rootstatus = getResources().getString(R.string.magisc_v) + magiskver + " " + getResources().getString(R.string.mounted) + "\n" +
                            "   " + getResources().getString(R.string.launchmanager);
                } else {
                    rootstatus = getResources().getString(R.string.magisc_v) + magiskver + " " + getResources().getString(R.string.mounted) + "\n" +
                            "   - " + getResources().getString(R.string.root_denied);
                }
            } else {
                rootstatus = getResources().getString(R.string.magisc_v) + magiskver + " " + getResources().getString(R.string.unmounted) + "\n" +
                        "   " + getResources().getString(R.string.launchmanager);
            }
        }
        Spannable rootstatusc = new SpannableString(rootstatus);
        // The colour depends only on the two stored root flags, not on the MAGISK_VER property.
        // Green needs both flags true; every other combination is red.
        if (isDeviceRootPresent && isDeviceRooted) {
            rootstatusc.setSpan(new ForegroundColorSpan(Color.GREEN), 0, rootstatusc.length(), 0);
        } else {
            rootstatusc.setSpan(new ForegroundColorSpan(Color.RED), 0, rootstatusc.length(), 0);
        }
        filterPref.setSummary(rootstatusc);

        filterPref = findPreference("rom_busybox");
        filterPref.setOnPreferenceClickListener(this);
        String busybox;
        // Asked twice, once for the text and once for the colour. When busybox is available the
        // row shows its version and cannot be tapped; otherwise the red text offers a download.
        if (RootTools.isBusyboxAvailable()) {
            busybox = RootTools.getBusyBoxVersion();
            filterPref.setSelectable(false);
        } else {
            busybox = getResources().getString(R.string.busybox_not) + ". " + getResources().getString(R.string.tap_to_download);
        }
        Spannable busyboxc = new SpannableString(busybox);
        if (RootTools.isBusyboxAvailable()) {
            busyboxc.setSpan(new ForegroundColorSpan(Color.GREEN), 0, busyboxc.length(), 0);
        } else {
            busyboxc.setSpan(new ForegroundColorSpan(Color.RED), 0, busyboxc.length(), 0);
        }
        filterPref.setSummary(busyboxc);
    }

    /**
     * Reads the flags again at tap time instead of reusing onCreate's values, so each tap sees
     * whatever is stored then. Always returns true, which marks every click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences sharedPref = getContext().getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        boolean isHTC10 = sharedPref.getBoolean("isHTC10", false);
        boolean isHTC9 = sharedPref.getBoolean("isHTC9", false);
        boolean isHTC8 = sharedPref.getBoolean("isHTC8", false);
        boolean isDeviceRooted = sharedPref.getBoolean("isDeviceRooted", false);
        boolean isDeviceRootPresent = sharedPref.getBoolean("isDeviceRootPresent", false);
        String magiskver = SystemProperties.get(MAGISK_VER);
        Boolean magisk = (magiskver != null && !magiskver.isEmpty());

        // The keys are checked in separate if statements, but each key matches at most one of
        // them, so at most one action runs per tap.
        if (preference.getKey().equals("rom_Version")) {
            phoneVibe.vibrate(HapticVal);
            Intent i;
            // The device flags are tested in the order isHTC8, isHTC9, isHTC10, and the first one
            // that is true picks the page. If none is set, the site's main page opens.
            if (isHTC8) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rom-site.example/htc-one-m8-custom-rom/"));
                phoneVibe.vibrate(HapticVal);
                startActivity(i);
            } else if (isHTC9) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rom-site.example/htc-one-m9-custom-rom/"));
                phoneVibe.vibrate(HapticVal);
                startActivity(i);
            } else if (isHTC10) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rom-site.example/htc-10/"));
                phoneVibe.vibrate(HapticVal);
                startActivity(i);
            } else {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://rom-site.example"));
                phoneVibe.vibrate(HapticVal);
                startActivity(i);
            }
        }
        if (preference.getKey().equals("app_Version")) {
            phoneVibe.vibrate(HapticVal);
            // Opens the Google Play listing for this app's own package.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ice.tweaks"));
            startActivity(i);
        }
        if (preference.getKey().equals("root_Version")) {
            phoneVibe.vibrate(HapticVal);
            Intent i;
            // When root is present but not yet granted, asks for access and stores the answer,
            // then relaunches the app. When root is present and granted, nothing happens, but
            // onCreate made that row unselectable anyway. With no root at all, opens a store page.
            if (!magisk) {
                if (isDeviceRootPresent) {
                    if (!isDeviceRooted) {
                        // Grant for root
                        sharedPref.edit().putBoolean("isDeviceRooted", RootTools.isAccessGiven()).apply();
                        // Reload Activity
                        i = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                        // With the launcher icon hidden there is no launch intent; the splash
                        // it points at is started directly.
                        if (i == null)
                            i = new Intent(getContext(), TweaksSplash.class);
                        // CLEAR_TOP clears the activities above the relaunched one from the back
                        // stack. The fresh onCreate then rebuilds the root row from the
                        // isDeviceRooted value just stored.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=eu.chainfire.supersu"));
                    startActivity(i);
                }
            } else {
                // Magisk Manager
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // MAGISK_APP is a flattened "package/.Class" name; unflattenFromString adds the
                // package in front of a class that starts with a dot to build the component.
                intent.setComponent(ComponentName.unflattenFromString(MAGISK_APP));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            }

        }
        if (preference.getKey().equals("rom_busybox")) {
            // Unlike the other rows, this one opens its store page without vibrating first.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=stericson.busybox"));
            startActivity(i);
        }
        return true;
    }
}
