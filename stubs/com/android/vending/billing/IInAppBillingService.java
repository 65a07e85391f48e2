package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the binder contract of the app store's in-app billing service (billing API
 * version 3, and version 5 for replacing subscriptions), holding only the calls IabHelper makes.
 * Unlike the generated AIDL class it has no proxy for a service in another process:
 * {@link Stub#asInterface} finds a service only when the binder is a local {@link Stub}, and
 * answers null otherwise.
 */
public interface IInAppBillingService extends IInterface {

    /** Answers RESULT_OK (0) if the API version and the item type ("inapp", "subs") are supported. */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Bundle with RESPONSE_CODE, BUY_INTENT (a PendingIntent) on success.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /**
     * Bundle with RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST,
     * INAPP_DATA_SIGNATURE_LIST and, when more pages follow, INAPP_CONTINUATION_TOKEN.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** As getBuyIntent, for a subscription SKU that replaces the old ones (API version 5). */
    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                     String newSku, String type, String developerPayload) throws RemoteException;

    /**
     * This has no onTransact, so binder transactions are not dispatched to these methods, unlike
     * the generated AIDL Stub.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService)
                return (IInAppBillingService) iin;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
