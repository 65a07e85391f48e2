/*
 * Wraps the store's in-app billing service for one app: startSetup binds it and checks support,
 * queryInventoryAsync and launchPurchaseFlow then call the bound mService, and dispose unbinds.
 * Setup must succeed before either operation, or checkSetupDone throws, and the busy flag kept by
 * the synchronized flagStartAsync and flagEndAsync pair refuses a second operation with
 * IabAsyncInProgressException. The inventory query runs on its own thread and posts back to the
 * main thread, while a purchase runs through the activity started for its request code and ends
 * when the caller hands that result to handleActivityResult. Every purchase read from the service
 * goes through verifyPurchase against mSignatureBase64 before it becomes a Purchase.
 */
package com.ice.tweaks.InAppBilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (billing API version 3): binds it, asks whether
 * billing is supported, queries the owned items, launches a purchase and reads its result.
 * A purchase counts only if its data verifies against the public key handed in.
 */
public class IabHelper {

    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Response codes of this helper
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    // Keys of the bundles and intents the service returns
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";

    Context mContext;
    String mSignatureBase64;
    /**
     * Null until onServiceConnected; every query and purchase call goes through it.
     */
    IInAppBillingService mService;
    /**
     * Kept so dispose can unbind with the same connection object bindService was given.
     */
    ServiceConnection mServiceConn;
    /**
     * Set only when the in-app support check returns OK, and cleared by dispose; checkSetupDone
     * reads it.
     */
    boolean mSetupDone = false;
    /**
     * Stays false unless in-app billing is OK, since subscriptions are checked only after that.
     */
    boolean mSubscriptionsSupported = false;

    // Only one query or purchase flow runs at a time
    boolean mAsyncInProgress = false;
    /**
     * Used only in the message of the exception flagStartAsync throws.
     */
    String mAsyncOperation = "";

    // The purchase flow waiting for its activity result
    int mRequestCode;
    /**
     * Non-null only from a successful launch until handleActivityResult takes it, which is how
     * that method tells whether a flow is pending.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so binding and unbinding use one long-lived context
        // whatever Context the caller passed.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Binds the billing service; the listener hears whether in-app billing is supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls on the lost binder fail with a RemoteException, which each caller reports.
                logDebug("Billing service disconnected.");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device.");
                } else {
                    try {
                        // API version 3 is passed; any response other than OK leaves mSetupDone
                        // false, so later operations throw from checkSetupDone.
                        int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // A non-OK answer here only leaves subscriptions unsupported and does
                            // not fail setup.
                            mSubscriptionsSupported = mService.isBillingSupported(3,
                                    mContext.getPackageName(), ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                            mSetupDone = true;
                        }
                        // The result carries the in-app response, whatever the subscription check
                        // said.
                        result = new IabResult(response, "Setting up in-app billing.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up in-app billing.");
                    }
                }
                logDebug(result.toString());
                // ServiceConnection callbacks run on the main thread, so the listener is called
                // there.
                listener.onIabSetupFinished(result);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package limits the bind to the store app's service.
        serviceIntent.setPackage("com.android.vending");
        // When the bind is refused the listener is called at once, inside startSetup, with the
        // unavailable code.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Unbinds the billing service. A query still running ends on its own and reports to its
     * listener.
     */
    public void dispose() throws IabAsyncInProgressException {
        // Cleared first so every later query or purchase throws from checkSetupDone.
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    /**
     * Queries the owned in-app items and subscriptions on a worker thread; the listener is called
     * on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The setup check throws IllegalStateException before the busy flag is taken, so a helper
        // that is not set up is not left marked busy.
        checkSetupDone("queryInventory");
        // Throws IabAsyncInProgressException if a query or purchase already holds the flag.
        flagStartAsync("refresh inventory");
        // Bound to the main looper, so the listener runs on the main thread whatever thread called
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                int response;
                try {
                    // Subscriptions are queried only after the in-app query returns OK and only if
                    // setup found them supported; the last query's code becomes the result, e.g.
                    // in-app OK then a failing subscription query gives the subscription's code,
                    // with the in-app items already in inv.
                    response = queryPurchases(inv, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported)
                        response = queryPurchases(inv, ITEM_TYPE_SUBS);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    // A purchase whose JSON cannot be parsed ends the whole query here, reported
                    // as IABHELPER_BAD_RESPONSE.
                    response = IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, "Refreshing inventory.");
                // Released on the worker before posting, so the listener may start another
                // operation at once.
                flagEndAsync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the owned items of one type to the inventory, page by page; items whose signature
     * does not verify are left out.
     */
    int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        // A null token asks for the first page; each later page is requested with the token the
        // previous one returned.
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), itemType, continueToken);
            // A non-OK page stops the loop, but items of earlier pages stay in inv.
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists pair by index: the signature at i belongs to the purchase data at i.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // Verified items are keyed by SKU in the inventory, so a later entry with the same
                // SKU replaces an earlier one.
                if (verifyPurchase(mSignatureBase64, purchaseDataList.get(i), signatureList.get(i)))
                    inv.addPurchase(new Purchase(purchaseDataList.get(i)));
                else
                    logDebug("Signature verification failed: " + purchaseDataList.get(i));
            }
            // isEmpty treats both a missing and an empty token as the last page.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Shorthand for a plain in-app item with no SKUs to replace.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, extraData);
    }

    /**
     * Asks the service for the buy intent of the SKU (replacing the old subscription SKUs if any
     * are given) and starts it for the request code; the result comes back through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle;
            // A null or empty list takes the version 3 getBuyIntent call; any old SKUs switch to
            // getBuyIntentToReplaceSkus with version 5.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            } else {
                buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, mContext.getPackageName(), oldSkus, sku,
                        itemType, extraData);
            }
            int response = getResponseCode(buyIntentBundle);
            logDebug("Buy intent for " + sku + ", response: " + response);
            // On refusal the flag is released and the listener called at once; mPurchaseListener
            // stays unset, so handleActivityResult will not claim a result for this request.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku + "."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the activity starts, so handleActivityResult can match the request;
            // the busy flag stays taken until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // An empty fill-in Intent and zero flags start the buy screen as the service built it;
            // its result arrives in the activity's onActivityResult under requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Each failure path releases the flag and reports with no Purchase, since no activity
            // will answer.
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Reads the result of the purchase flow started for requestCode and reports it to that flow's
     * listener. Returns false if the result belongs to another request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is changed on a mismatch, so the caller can handle the result as its own.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before reporting, so a second delivery for the same request code returns false.
        mPurchaseListener = null;
        // Released before the listener runs, so the listener may start a new flow.
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // No data means the flow returned nothing; it is treated as a cancel.
        int response = (data == null) ? BILLING_RESPONSE_RESULT_USER_CANCELED : getResponseCode(data.getExtras());
        // Success needs both RESULT_OK from the activity and an OK code in the extras; RESULT_OK
        // with a non-zero code reports that code, and any other resultCode reports a cancel.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // A missing data or signature extra fails like a bad signature, so no Purchase is
            // built here from unverified data.
            if (purchaseData == null || dataSignature == null
                    || !verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled.");
        }
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * The service may leave RESPONSE_CODE out when it means OK.
     */
    static int getResponseCode(Bundle b) {
        // A null bundle and a missing key both read as OK.
        Object o = (b == null) ? null : b.get(RESPONSE_CODE);
        if (o == null)
            return BILLING_RESPONSE_RESULT_OK;
        // Number covers both Integer and Long values in the bundle.
        if (o instanceof Number)
            return ((Number) o).intValue();
        // Any other type is reported as the helper's bad-response code.
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only if signature is the Base64 SHA1withRSA signature of signedData under the
     * Base64 X.509 RSA public key; a key or signature that does not decode verifies nothing.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            // The key is decoded on each call; it must be Base64 of an X.509 encoded RSA public
            // key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, so the signed bytes are the data as
            // encoded there.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * synchronized because the query thread calls flagEndAsync while the main thread may call
     * flagStartAsync.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    /**
     * mAsyncOperation is left as is; only the boolean decides whether a new operation may start.
     */
    synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * Logs only after enableDebugLogging(true), since mDebugLog starts false.
     */
    void logDebug(String msg) {
        if (mDebugLog)
            Log.d(mDebugTag, msg);
    }
}
