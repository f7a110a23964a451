// Stands in for com.android.billingclient.api.Purchase of the Play Billing client
// library 1.x (com.android.billingclient:billing), which is not served.
package com.android.billingclient.api;

import java.util.List;

/**
 * One owned SKU. The stand-in's store makes none; only a test creates one, and adds it to the
 * package's owned list (BillingClient.sOwnedPurchases) from test code in this package.
 */
public class Purchase {

    private final String mSku;
    private final String mPurchaseToken;

    public Purchase(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase{" + mSku + ", " + mPurchaseToken + "}";
    }

    /**
     * The answer of {@link BillingClient#queryPurchases}: a response code and, on success, the
     * owned purchases of the asked type.
     */
    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchaseList;

        PurchasesResult(int responseCode, List<Purchase> purchaseList) {
            mResponseCode = responseCode;
            mPurchaseList = purchaseList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
