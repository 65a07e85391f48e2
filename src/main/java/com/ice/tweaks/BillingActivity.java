/*
 * Shows the app's purchase screen. onCreate reads the purchase flags and the saved theme from the
 * TweaksSettings preferences and styles the header and buttons for the dark or light theme. It
 * then greys out and disables each button whose purchase is already recorded, and builds a license
 * summary in the license text view. The button handlers pass one-time purchases and the
 * subscription to MyBilling, and a failed one-time purchase opens a dialog that offers a store
 * search instead. MyBilling is started in onCreate, receives results through onActivityResult and
 * is torn down in onDestroy, while back and up both start TweaksSplash and finish this activity.
 */
package com.ice.tweaks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ice.tweaks.InAppBilling.MyBilling;
import com.ice.tweaks.Utility.TweaksHelper;

public class BillingActivity extends AppCompatActivity 
{
	private Vibrator phoneVibe;
	/**
	 * Read once per activity instance through TweaksHelper when the object is constructed, before
	 * onCreate runs.
	 */
	private final int HapticVal = TweaksHelper.readAccInteger("system",
			"vibration_duration");
	private MyBilling myBilling;
	static final String TAG = "ICEDEBUG";
	/**
	 * Falls back to the dark theme when TweaksSettings holds no THEMEID; onCreate overwrites it
	 * with the stored value.
	 */
	private int mThemeId = R.style.ThemeDark;
	TweaksHelper tweaksHelper;
	/**
	 * Number of purchase kinds found in onCreate, from 0 to 4; it decides which thank-you line
	 * ends the license text.
	 */
	int counter;
	/**
	 * Collects the license summary line by line in onCreate before it is put into the license
	 * view.
	 */
	StringBuilder licensetype = new StringBuilder();
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        SharedPreferences sp = getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);
        phoneVibe = (Vibrator) this
				.getSystemService(this.VIBRATOR_SERVICE);
        // MyBilling is created and its onCreate called before the theme and layout are set up, so
        // it exists before any button can call into it.
        myBilling = new MyBilling(this);
        tweaksHelper = new TweaksHelper(this.getApplicationContext());
        myBilling.onCreate();
		
        mThemeId = sp.getInt("THEMEID", mThemeId);
		// The settings variant of the theme is applied before super.onCreate and setContentView so
		// the inflated views use it; any stored id other than ThemeDark gets the light settings
		// style.
		if (mThemeId == R.style.ThemeDark)
		{
			onApplyThemeResource(getTheme(),
					R.style.ThemeDarkSettings, false);
		}else{
			onApplyThemeResource(getTheme(),
					R.style.ThemeLightSettings, false);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.billing_interface);
		
		// Each flag defaults to false, so a missing key counts as not purchased.
		final boolean isInstalledPro = sp.getBoolean("isInstalledPro", false);
		final boolean isInstalledDonation = sp.getBoolean("isInstalledDonation",false);
		final boolean isMonthly = sp.getBoolean("isMonthly",false);
		final boolean isYearly = sp.getBoolean("isYearly",false);
		final boolean isPremium2 = sp.getBoolean("isPremium2", false);
		final boolean isPremium5 = sp.getBoolean("isPremium5", false);
		final boolean isPremium10 = sp.getBoolean("isPremium10", false);
		final boolean isFreeVersion = sp.getBoolean("isFreeVersion", false);
		
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.settings_action_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar2);
        final ImageView imageView = (ImageView) findViewById(R.id.applogo);
        final TextView logo = (TextView) findViewById(R.id.logo);
        final TextView license = (TextView) findViewById(R.id.license);
        final TextView subscription = (TextView) findViewById(R.id.subscription);
        final TextView onetimefee = (TextView) findViewById(R.id.onetimefee);
        final Button monthly_subscription = (Button) findViewById(R.id.monthly_subscription);
        final Button onetimefee2 = (Button) findViewById(R.id.onetimefee2);
        final Button onetimefee5 = (Button) findViewById(R.id.onetimefee5);
        final Button onetimefee10 = (Button) findViewById(R.id.onetimefee10);
        final Typeface ARCADEFONT = Typeface.createFromAsset(getAssets(), "fonts/arcade.ttf");
        logo.setGravity(Gravity.CENTER);
        logo.setTextSize(75.0f);
        logo.setTypeface(ARCADEFONT);
        logo.setAllCaps(true);
        license.setGravity(Gravity.CENTER);
        license.setTextSize(22.0f);
        license.setTypeface(ARCADEFONT);
        subscription.setGravity(Gravity.CENTER);
        subscription.setTextSize(22.0f);
        subscription.setTypeface(ARCADEFONT);
        onetimefee.setGravity(Gravity.CENTER);
        onetimefee.setTextSize(22.0f);
        onetimefee.setTypeface(ARCADEFONT);
        // In the free version the free-license line comes first, and any purchase lines found
        // below are appended after it.
        if(isFreeVersion){
        	licensetype.append(getResources().getString(R.string.free_license));
        	license.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryLightStatusbar));
        }else{
	        if (mThemeId == R.style.ThemeDark)
	        {
	        	license.setTextColor(ContextCompat.getColor(this,R.color.colorlicenseOKdark));
	        }else{
	        	license.setTextColor(ContextCompat.getColor(this,R.color.colorlicenseOKlight));
	        }
        }
        if (mThemeId == R.style.ThemeDark)
        {
        	mToolbar.setBackgroundResource(R.color.colorPrimaryDark);
            imageView.setColorFilter(Color.WHITE);
            subscription.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
            onetimefee.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }else{
        	mToolbar.setBackgroundResource(R.color.colorPrimaryLight);
            imageView.setColorFilter(Color.BLACK);
            // Only the light theme swaps the four purchase buttons to the light drawable; the dark
            // theme keeps the backgrounds from the layout.
            monthly_subscription.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_light));
            onetimefee2.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_light));
            onetimefee5.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_light));
            onetimefee10.setBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.buttons_light));
            subscription.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryLight));
            onetimefee.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryLight));
        }
        
        
		/*****************PURCHASED BUTTONS********************/
        if(isInstalledPro || isPremium2)
        {
        	// Either flag marks this button as bought: setClickable(false) stops taps, and the
        	// grey filter goes on whatever background the theme block above left, so this block
        	// must stay after it.
        	onetimefee2.setClickable(false);
	        onetimefee2.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
	        licensetype.append(getResources().getString(R.string.donation2) + " "
	        		+ getResources().getString(R.string.detected) + "\n");
	        counter ++;
        }
        
        if(isInstalledDonation || isPremium5)
        {
        	onetimefee5.setClickable(false);
	        onetimefee5.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
	        licensetype.append(getResources().getString(R.string.donation5) + " "
	        		+ getResources().getString(R.string.detected) + "\n");
	        counter ++;
        }

        if(isPremium10)
        {
        	onetimefee10.setClickable(false);
	        onetimefee10.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
	        licensetype.append(getResources().getString(R.string.donation10) + " "
	        		+ getResources().getString(R.string.detected) + "\n");
	        counter ++;
        }
        
		if(isMonthly || isYearly)
        {
        	// A monthly or a yearly flag both grey out the single subscription button.
        	monthly_subscription.setClickable(false);
	        monthly_subscription.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
	        licensetype.append(getResources().getString(R.string.subscription) + " "
	        		+ getResources().getString(R.string.detected) + "\n");
	        counter ++;
        }
        // Example: isPremium2 and isMonthly set give counter 2, so the multiple-purchase thanks
        // follows two blank lines; exactly one purchase gives the single thanks; none adds
        // nothing.
        if(counter>1){
        	licensetype.append("\n\n" + getResources().getString(R.string.thankyoumultiple) + "\n");
        }else if(counter>0)
        	licensetype.append(getResources().getString(R.string.thankyou) + "\n");
        license.setText(licensetype);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Every options item, not just up, goes through onBackPressed; the activity is already
		// finishing when super is called.
		BillingActivity.this.onBackPressed();
		return super.onOptionsItemSelected(item);
	}	

	@Override
	public void onBackPressed()
	{
		// Starts the splash screen instead of popping the back stack, then finishes this activity;
		// the fade set after finish applies to this switch.
		Intent intent = new Intent(BillingActivity.this, TweaksSplash.class);
		startActivity(intent);
		BillingActivity.this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Hands the subscription purchase straight to MyBilling; exceptions are not caught here.
	 */
	public void subscription(View arg0)
	{
		myBilling.purchaseSubscriptionMonthly();
	}
	
	/**
	 * Any exception thrown by MyBilling while starting this purchase is replaced by the
	 * in-app-billing dialog; Premium5 and Premium10 follow the same pattern.
	 */
	public void Premium2(View arg0)
	{
		try
		{
			myBilling.Premium2();
		}
		catch(Exception e)
		{
			AlertDialogIabNotSupported();
		}
	}
	
	public void Premium5(View arg0)
	{
		try
		{
			myBilling.Premium5();
		}
		catch(Exception e)
		{
			AlertDialogIabNotSupported();
		}
	}

	public void Premium10(View arg0)
	{
		try
		{
			myBilling.Premium10();
		}
		catch(Exception e)
		{
			AlertDialogIabNotSupported();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// The framework teardown runs first; any exception from MyBilling's teardown is discarded
		// so destruction completes.
		super.onDestroy();
		try {
			myBilling.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Both calls share one try, so if super throws, MyBilling never sees the result; any
		// exception is discarded.
		try{
			super.onActivityResult(requestCode, resultCode, data);
			myBilling.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception e){
		}
	}
	
    /**
     * Builds and shows a yes/no dialog with the iab_error message; yes opens a store search page,
     * no only dismisses the dialog.
     */
    private void AlertDialogIabNotSupported()
    {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(BillingActivity.this);
		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		// Icon Of Dialog
		alertDialog.setIcon(R.drawable.key);
		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.iab_error));
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() 
		{
								    private String PREM_APP = "https://play.google.com/store/search?q=exampledev%20ice%20configurator";
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								    // ACTION_VIEW with CATEGORY_BROWSABLE lets a browser or store
								    // app that can open the address handle it.
								    Intent i = new Intent();
								    i.setAction(Intent.ACTION_VIEW);
								    i.addCategory(Intent.CATEGORY_BROWSABLE);
								    i.setData(Uri.parse(PREM_APP));
								    startActivity(i);
								    }
		});
      			  // Setting Negative "Cancel" Button
		alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		alertDialog.show();
    }
}
