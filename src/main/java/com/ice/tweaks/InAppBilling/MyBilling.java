/*
 * Wraps an IabHelper to buy one-off premium items and subscriptions, and mirrors what the user
 * owns into boolean flags in the "TweaksSettings" shared preferences. The owning activity calls
 * onCreate to set up the helper. When setup succeeds, the helper queries the inventory and the
 * inventory listener rewrites every flag. The purchase methods launch flows on the UI thread, and
 * the activity must forward onActivityResult so the helper can finish a flow and call
 * mPurchaseFinishedListener. Errors from either path reach the user as a dialog through complain
 * and alert. onDestroy nulls mHelper, and every callback checks for that and ignores results that
 * arrive late.
 */
package com.ice.tweaks.InAppBilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.ice.tweaks.R;
import com.ice.tweaks.TweaksSplash;

import java.util.ArrayList;
import java.util.List;

public class MyBilling {

    // SKUs for our products
    static final String SKU_ICE_PREMIUM_2 = "icepremium2";
    static final String SKU_ICE_PREMIUM_5 = "icepremium5";
    static final String SKU_ICE_PREMIUM_10 = "icepremium10";
    static final String SKU_ICE_PREMIUM_MONTHLY = "com.ice.tweaks.monthly";
    static final String SKU_ICE_PREMIUM_YEARLY = "com.ice.tweaks.yearly";
    /**
     * Set only by the inventory query: the owned subscription SKU, with monthly taking precedence
     * over yearly, or empty when neither is owned. It stays null until a query succeeds.
     */
    String subscriptionType;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10111;

    static final String TAG = "ICEDEBUG";

    // The helper object
    IabHelper mHelper;

    // Provides purchase notification while this app is running
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        // This field is initialised when MyBilling is constructed, so TweaksSplash.tweaksSplash
        // must already be set by then; otherwise construction throws a NullPointerException.
        Context context = TweaksSplash.tweaksSplash.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            // mHelper is null after onDestroy, so a result that arrives after disposal records
            // nothing.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            }
            // The purchase must carry the same developer payload that was passed to
            // launchPurchaseFlow; if it does not, no flag is set.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            // This only ever sets a flag to true, and only the inventory query clears flags again.
            // A SKU not listed here records nothing.
            if (purchase.getSku().equals(SKU_ICE_PREMIUM_10)) {
                sharedPref.edit().putBoolean("isPremium10", true).apply();
            } else if (purchase.getSku().equals(SKU_ICE_PREMIUM_5)) {
                sharedPref.edit().putBoolean("isPremium5", true).apply();
            } else if (purchase.getSku().equals(SKU_ICE_PREMIUM_2)) {
                sharedPref.edit().putBoolean("isPremium2", true).apply();
            } else if (purchase.getSku().equals(SKU_ICE_PREMIUM_MONTHLY)) {
                sharedPref.edit().putBoolean("isMonthly", true).apply();
            } else if (purchase.getSku().equals(SKU_ICE_PREMIUM_YEARLY)) {
                sharedPref.edit().putBoolean("isYearly", true).apply();
            }
        }
    };
    /**
     * Rebuilds every premium flag from the owned-purchase inventory, so a SKU that is no longer
     * owned gets its flag cleared on the next successful query.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        Context context = TweaksSplash.tweaksSplash.getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences("TweaksSettings", Context.MODE_PRIVATE);

        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // When the query fails, no preference is touched and the stored flags keep their
            // earlier values.
            if (!result.isFailure())
            {
                // does the user have the premium upgrade?
                Purchase premiumMon = inventory.getPurchase(SKU_ICE_PREMIUM_MONTHLY);
                Purchase premiumYea = inventory.getPurchase(SKU_ICE_PREMIUM_YEARLY);
                Purchase premium2 = inventory.getPurchase(SKU_ICE_PREMIUM_2);
                Purchase premium5 = inventory.getPurchase(SKU_ICE_PREMIUM_5);
                Purchase premium10 = inventory.getPurchase(SKU_ICE_PREMIUM_10);

                if (premium2 != null) {
                    sharedPref.edit().putBoolean("isPremium2", true).apply();
                } else {
                    sharedPref.edit().putBoolean("isPremium2", false).apply();
                }

                if (premium5 != null) {
                    sharedPref.edit().putBoolean("isPremium5", true).apply();
                } else {
                    sharedPref.edit().putBoolean("isPremium5", false).apply();
                }

                if (premium10 != null) {
                    sharedPref.edit().putBoolean("isPremium10", true).apply();
                } else {
                    sharedPref.edit().putBoolean("isPremium10", false).apply();
                }

                // Monthly is checked first. If both subscriptions are owned, isMonthly is true,
                // isYearly is false, and subscriptionType holds the monthly SKU.
                if (premiumMon != null) {
                    sharedPref.edit().putBoolean("isMonthly", true).apply();
                    sharedPref.edit().putBoolean("isYearly", false).apply();
                    subscriptionType = SKU_ICE_PREMIUM_MONTHLY;
                } else if (premiumYea != null) {
                    sharedPref.edit().putBoolean("isYearly", true).apply();
                    sharedPref.edit().putBoolean("isMonthly", false).apply();
                    subscriptionType = SKU_ICE_PREMIUM_YEARLY;
                } else {
                    sharedPref.edit().putBoolean("isMonthly", false).apply();
                    sharedPref.edit().putBoolean("isYearly", false).apply();
                    subscriptionType = "";
                }
            }
        }

    };
    IInAppBillingService mService;

    int inAppBillingResponse;

    /**
     * Serves as the IabHelper context, hosts the purchase flows and owns the error dialogs.
     */
    Activity activity;

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


    /**
     * Sent with every purchase, and compared by verifyDeveloperPayload against the payload the
     * finished purchase carries.
     */
    String payload = "AFsdgvsGDBAW";

    public MyBilling(Activity launcher) {
        activity = launcher;
    }

    /**
     * Must run before any purchase method, because those methods use mHelper without a null check.
     */
    public void onCreate() {

        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    if (mHelper != null)
                        try {
                            // The inventory query starts only after setup succeeds. If another
                            // async operation is already running, the exception is swallowed and
                            // the flags are not refreshed.
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                        }
                }
            }
        });
    }

    public void purchaseSubscriptionMonthly()
    {
        final Context context = TweaksSplash.tweaksSplash.getApplicationContext();
        // Subscription support is checked on the calling thread; only the flow launch is posted to
        // the UI thread.
        if (!mHelper.subscriptionsSupported())
            complain(context.getResources().getString(R.string.subscription_error));
        else {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> oldSkus = null;
                    // When the inventory reported an owned subscription, the yearly SKU is passed
                    // as the SKU to replace. When subscriptionType is null or empty, oldSkus stays
                    // null and a new subscription is bought.
                    if (!TextUtils.isEmpty(subscriptionType)) {
                        oldSkus = new ArrayList<String>();
                        oldSkus.add(SKU_ICE_PREMIUM_YEARLY);
                    }

                    try {
                        mHelper.launchPurchaseFlow(activity, SKU_ICE_PREMIUM_MONTHLY, IabHelper.ITEM_TYPE_SUBS,
                                oldSkus, RC_REQUEST, mPurchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain(context.getResources().getString(R.string.iab_async_error));
                    }

                }
            });
        }
    }


    /**
     * Premium2, Premium5 and Premium10 differ only in their SKU. Each one launches a one-off
     * in-app purchase on the UI thread and reports a busy helper through complain.
     */
    public void Premium2() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(activity, SKU_ICE_PREMIUM_2, RC_REQUEST, mPurchaseFinishedListener, payload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                }

            }
        });
    }

    public void Premium5() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(activity, SKU_ICE_PREMIUM_5, RC_REQUEST, mPurchaseFinishedListener, payload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                }

            }
        });
    }

    public void Premium10() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(activity, SKU_ICE_PREMIUM_10, RC_REQUEST, mPurchaseFinishedListener, payload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress.");
                }

            }
        });
    }

    /**
     * Returns false only when a live helper declines the result. It returns true both when the
     * helper handled the result and when the helper is already disposed.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (mHelper == null)
            return true;
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        }
        return true;
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String developerPayload = p.getDeveloperPayload();
        // Plain string equality, so a purchase whose developer payload is null or different fails
        // the check.
        return payload.equals(developerPayload);
    }

    /**
     * An exception from a still-running async operation during dispose is ignored. mHelper is
     * nulled either way, and the listeners treat that as disposed.
     */
    public void onDestroy() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
            }
            mHelper = null;
        }
    }

    /**
     * Prefixes the localized error label to the message, e.g. "<error label>: Error purchasing:
     * <result>", and leaves the display to alert.
     */
    void complain(String message) {

        Context context = TweaksSplash.tweaksSplash.getApplicationContext();

             alert(context.getResources().getString(R.string.error) + ": " + message);
    }

    void alert(final String message) {

        // Posting to the UI thread lets callers on any thread show the dialog. Its single OK
        // button only dismisses it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                bld.create().show();
            }
        });

    }

}
