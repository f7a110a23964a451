// Stands in for com.android.billingclient.api.SkuDetailsResponseListener of the Play Billing client
// library 1.x (com.android.billingclient:billing), which is not served.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the answer of {@link BillingClient#querySkuDetailsAsync}, on the main thread.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
