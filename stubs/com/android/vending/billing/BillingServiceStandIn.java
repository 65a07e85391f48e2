package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's in-app billing service (the binder that answers the bind intent
 * "com.android.vending.billing.InAppBillingService.BIND" of package "com.android.vending"),
 * running in this process. It answers as an account with no purchases: billing supported for
 * API versions 3 to 5 and item types "inapp" and "subs", nothing owned, and every purchase
 * request refused with ITEM_UNAVAILABLE, as it sells no products; an item the account owns is
 * refused with ITEM_ALREADY_OWNED. Only a test's own call to {@link #addOwned} gives the account an
 * item; this stand-in holds no signing key, so its purchase data come with an empty signature.
 *
 * It is not registered by itself: test code registers an instance for the bind intent with
 * Robolectric's ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final List<String[]> owned = new ArrayList<String[]>();

    /** Test hook: the account owns the SKU of the item type ("inapp" or "subs"). */
    public synchronized void addOwned(String type, String sku) {
        owned.add(new String[] { type, sku });
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion < 3 || apiVersion > 5 || !("inapp".equals(type) || "subs".equals(type)))
            return RESULT_BILLING_UNAVAILABLE;
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        Bundle b = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        b.putInt("RESPONSE_CODE", response);
        if (response != RESULT_OK)
            return b;
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] item : owned) {
            if (!item[0].equals(type))
                continue;
            try {
                // The data holds only these three fields. The store's purchase JSON also carries
                // orderId, purchaseTime and purchaseToken.
                data.add(new JSONObject().put("packageName", packageName).put("productId", item[1])
                        .put("purchaseState", 0).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            skus.add(item[1]);
            signatures.add("");
        }
        // Everything fits on one page, so no INAPP_CONTINUATION_TOKEN.
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        return refuse(apiVersion, packageName, sku, type);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                            String newSku, String type, String developerPayload) {
        if (apiVersion < 5 || !"subs".equals(type)) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return b;
        }
        return refuse(apiVersion, packageName, newSku, type);
    }

    private synchronized Bundle refuse(int apiVersion, String packageName, String sku, String type) {
        Bundle b = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        if (response == RESULT_OK) {
            response = RESULT_ITEM_UNAVAILABLE;
            for (String[] item : owned) {
                if (item[0].equals(type) && item[1].equals(sku))
                    response = RESULT_ITEM_ALREADY_OWNED;
            }
        }
        b.putInt("RESPONSE_CODE", response);
        return b;
    }
}
