// Stands in for com.android.billingclient.api.SkuDetails of the Play Billing client
// library 1.x (com.android.billingclient:billing), which is not served.
package com.android.billingclient.api;

/**
 * What the store tells about one SKU. The period is in ISO 8601 ("P1W", "P1M", "P1Y") and empty
 * for an in-app product.
 */
public class SkuDetails {

    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mSubscriptionPeriod;

    SkuDetails(String sku, String type, String price, String subscriptionPeriod) {
        mSku = sku;
        mType = type;
        mPrice = price;
        mSubscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getSubscriptionPeriod() {
        return mSubscriptionPeriod;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + mSku + ", " + mType + ", " + mPrice + ", " + mSubscriptionPeriod + "}";
    }
}
