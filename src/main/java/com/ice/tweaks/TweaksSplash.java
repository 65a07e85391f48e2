package com.ice.tweaks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.ice.tweaks.InAppBilling.MyBilling;
import com.ice.tweaks.Utility.SystemProperties;
import com.stericson.RootTools.RootTools;

import java.util.Locale;

/**
 * Launcher entry: detects the device and the ROM, stores the flags every screen reads in
 * "TweaksSettings", starts the purchase query and opens TweaksMain.
 */
public class TweaksSplash extends Activity {

	public static TweaksSplash tweaksSplash;
	public static String BUSYBOX_PATH = "/system/xbin/busybox";
	private MyBilling myBilling;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Other code reaches the splash through this static field; nothing here clears it, so it
		// still points at this instance after finish().
		tweaksSplash = this;
		SharedPreferences sp = getSharedPreferences("TweaksSettings",
				Context.MODE_PRIVATE);
		// Applied before any resources are read, so every string loaded from here on comes out in
		// English.
		if (sp.getBoolean("forceEnglish", false)) {
			forceEnglish(getApplicationContext());
		}

		String model = Build.MODEL;
		// The free version is every install with no purchase recorded.
		boolean isPaid = sp.getBoolean("isPremium2", false)
				|| sp.getBoolean("isPremium5", false)
				|| sp.getBoolean("isPremium10", false)
				|| sp.getBoolean("isMonthly", false)
				|| sp.getBoolean("isYearly", false)
				|| sp.getBoolean("isInstalledPro", false)
				|| sp.getBoolean("isInstalledDonation", false);
		// apply() updates the in-memory preferences at once and writes to disk later, so
		// TweaksMain, started below, already reads these flags.
		sp.edit().putInt("androidVersion", Build.VERSION.SDK_INT)
				.putBoolean("isHTCDevice", Build.MANUFACTURER.equalsIgnoreCase("HTC"))
				.putBoolean("isHTC10", model.contains("HTC 10"))
				.putBoolean("isHTC9", model.contains("M9"))
				.putBoolean("isHTC8", model.contains("M8"))
				.putBoolean("isICE", SystemProperties.get("ro.product.version").startsWith("ICE"))
				.putBoolean("isStockKernel", !System.getProperty("os.version").matches(".*(cleanslate|ElementalX).*"))
				.putBoolean("isDeviceRootPresent", RootTools.isRootAvailable())
				.putBoolean("isDeviceRooted", RootTools.isAccessGiven())
				.putBoolean("isSystemApp", (getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				.putBoolean("isFreeVersion", !isPaid)
				.apply();

		// The query stores the purchases it finds, so the next start sees them.
		myBilling = new MyBilling(this);
		myBilling.onCreate();

		// finish() takes the splash off the back stack, so Back from TweaksMain does not return
		// here.
		startActivity(new Intent(this, TweaksMain.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the purchase query together with the activity that started it.
		myBilling.onDestroy();
	}

	/**
	 * Switches the given context's resources to English.
	 */
	static void forceEnglish(Context context) {
		Configuration config = context.getResources().getConfiguration();
		config.setLocale(Locale.ENGLISH);
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}
}
