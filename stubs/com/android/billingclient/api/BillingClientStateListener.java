// Stands in for com.android.billingclient.api.BillingClientStateListener of the Play Billing client
// library 1.x (com.android.billingclient:billing), which is not served.
package com.android.billingclient.api;

/**
 * Told how {@link BillingClient#startConnection} went, on the main thread.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
