// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial.strategy.model;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.daltedex.module_pixelpaint.common.Settings;

/**
 * Events of an interstitial. The defaults only log, except that a shown interstitial is counted
 * in Settings (the remove-ads offer reads that count); the ad is null for platforms that render
 * their own interstitial.
 */
public abstract class AbsInterAdCall {

    private static final String TAG = "AbsInterAdCall";

    /** No interstitial can be shown: the caller may show its own fallback. */
    public void onInterShowNative() {
        Log.i(TAG, "onInterShowNative");
    }

    public void onInterAdShow(TTNativeAd ad) {
        Log.i(TAG, "onInterAdShow " + (ad == null ? null : ad.getTitle()));
        Settings.addInterstitialAdsShowCount();
    }

    public void onInterAdClick(TTNativeAd ad) {
        Log.i(TAG, "onInterAdClick " + (ad == null ? null : ad.getTitle()));
    }

    public void onInterFetchCSError(Throwable e) {
        Log.i(TAG, "onInterFetchCSError " + e);
    }

    public void onInterFetchADError(Throwable e) {
        Log.i(TAG, "onInterFetchADError " + e);
    }
}
