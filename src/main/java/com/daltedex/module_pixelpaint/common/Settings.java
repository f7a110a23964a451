package com.daltedex.module_pixelpaint.common;

import com.android.billingclient.api.Purchase;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.billing.BillingStatus;
import com.daltedex.module_pixelpaint.billing.Sku;

/**
 * What the user has bought, as BillingStatus last heard it, and a few settings kept in PrefUtil.
 */
public class Settings {

    private static final String INTERSTITIAL_ADS_SHOW_COUNT = "interstitial_ads_show_count";
    private static final String SHOW_SUBSCRIBE_GUIDE = "show_subscribe_guide";

    /** True while any unlimited subscription is owned: every picture is unlocked. */
    public static boolean isUnlimitedUser() {
        for (Sku sku : Sku.values()) {
            if (isPurchased(sku)) {
                return true;
            }
        }
        return false;
    }

    /** Props are free (refilled without a video) under the same rule as the pictures. */
    public static boolean isUnlimitedProps() {
        return isUnlimitedUser();
    }

    /** True while the weekly subscription is owned. */
    public static boolean isPurchaseUnlimited01() {
        return isPurchased(Sku.UNLIMITED_01);
    }

    private static boolean isPurchased(Sku sku) {
        for (Purchase purchase : BillingStatus.get().getPurchases()) {
            if (sku.getSku().equals(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    /** How many interstitial ads have been shown so far. */
    public static int getInterstitialAdsShowCount() {
        return PrefUtil.getKeyInt(INTERSTITIAL_ADS_SHOW_COUNT, 0);
    }

    /** Counts one more shown interstitial ad. */
    public static void addInterstitialAdsShowCount() {
        PrefUtil.setKey(INTERSTITIAL_ADS_SHOW_COUNT, getInterstitialAdsShowCount() + 1);
    }

    /** Whether the first-run subscription offer is still to be shown; on until turned off. */
    public static boolean isShowSubscribeGuide() {
        return PrefUtil.getKeyBoolean(SHOW_SUBSCRIBE_GUIDE, true);
    }

    public static void setShowSubscribeGuide(boolean show) {
        PrefUtil.setKey(SHOW_SUBSCRIBE_GUIDE, show);
    }
}
