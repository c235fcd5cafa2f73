// Stand-in for the Play Store's in-app billing service (com.android.vending), which needs the Play Store app: the binder
// that binding "com.android.vending.billing.InAppBillingService.BIND" hands to anjlab's BillingProcessor. It answers the
// calls that BillingProcessor 1.0.44 makes on the app's paths, always unpaid: billing is supported, nothing is owned,
// and a buy or replace request is refused as when the store can't be reached.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService extends IInAppBillingService.Stub {

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int RESULT_OK = 0;
    /** The store's answer when it can't be reached. */
    private static final int RESULT_SERVICE_UNAVAILABLE = 2;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt(RESPONSE_CODE, RESULT_OK);
        purchases.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        purchases.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return purchases;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return refused();
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return refused();
    }

    private static Bundle refused() {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_SERVICE_UNAVAILABLE);
        return answer;
    }

    // not called on the app's paths

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        throw new UnsupportedOperationException("getSkuDetails");
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        throw new UnsupportedOperationException("consumePurchase");
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        throw new UnsupportedOperationException("stub");
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        throw new UnsupportedOperationException("getBuyIntentExtraParams");
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        throw new UnsupportedOperationException("getPurchaseHistory");
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        throw new UnsupportedOperationException("isBillingSupportedExtraParams");
    }
}
