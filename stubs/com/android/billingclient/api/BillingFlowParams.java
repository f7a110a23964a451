// Stands in for com.android.billingclient.api.BillingFlowParams of the Play Billing client
// library 1.x (com.android.billingclient:billing), which is not served.
package com.android.billingclient.api;

/**
 * The SKU and type that {@link BillingClient#launchBillingFlow} is asked to buy.
 */
public class BillingFlowParams {

    private String mSku;
    private String mSkuType;

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
