package com.android.billingclient.api;

/**
 * Test access to the billing stand-in's owned list: lets a test play a paid user.
 */
public class StandInStore {

    public static void own(String sku) {
        BillingClient.sOwnedPurchases.add(new Purchase(sku, "test-" + sku));
    }

    public static void clear() {
        BillingClient.sOwnedPurchases.clear();
    }
}
