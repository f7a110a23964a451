package com.daltedex.module_pixelpaint.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.daltedex.module_pixelpaint.common.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The last purchases and SKU details the billing client reported, for the whole process.
 * Settings reads the purchases to decide whether the user is unlimited.
 */
public class BillingStatus {

    private static final BillingStatus sInstance = new BillingStatus();

    private final List<Purchase> mPurchases = new ArrayList<>();
    private final Map<String, List<SkuDetails>> mSkuDetails = new HashMap<>();

    private BillingStatus() {
    }

    public static BillingStatus get() {
        return sInstance;
    }

    /** A copy of the owned purchases. */
    public synchronized List<Purchase> getPurchases() {
        return new ArrayList<>(mPurchases);
    }

    /** The details of one SKU of a type ("inapp" or "subs"), or null when none was reported. */
    public synchronized SkuDetails getSkuDetail(String sku, String type) {
        List<SkuDetails> details = mSkuDetails.get(type);
        if (details != null) {
            for (SkuDetails detail : details) {
                if (detail.getSku().equals(sku)) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the owned purchases with the given list (null means none) and posts
     * update_unlimited_state so that screens can follow the change.
     */
    public void updatePurchase(List<Purchase> purchases) {
        synchronized (this) {
            mPurchases.clear();
            if (purchases != null) {
                mPurchases.addAll(purchases);
            }
        }
        EventBus.getDefault().post(new MessageEvent(MessageEvent.UPDATE_UNLIMITED_STATE, null));
    }

    /** Replaces the SKU details kept for one type. */
    public synchronized void updateSkuDetails(List<SkuDetails> skuDetails, String type) {
        List<SkuDetails> details = new ArrayList<>();
        if (skuDetails != null) {
            details.addAll(skuDetails);
        }
        mSkuDetails.put(type, details);
    }
}
