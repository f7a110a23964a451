// Stands in for com.android.billingclient.api.PurchasesUpdatedListener of the Play Billing client
// library 1.x (com.android.billingclient:billing), which is not served.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told how a purchase flow ended. On a failure the list is null.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
