package com.ice.tweaks.InAppBilling;

/**
 * Outcome of a billing operation: the response code (0 is success, the store's codes are
 * positive, the helper's own are negative) and a message for the user.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message, e.g. "Purchase canceled. (response: 1)"; only code
        // 0 is success.
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
