package com.ice.tweaks.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service describes it in its purchase data (a JSON object).
 */
public class Purchase {
    String mSku;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // productId is required and throws JSONException if absent; a missing developerPayload
        // becomes an empty string.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
