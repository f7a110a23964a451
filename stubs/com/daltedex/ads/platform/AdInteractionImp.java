// Stand-in for the maker's ad module (ad platform layer); the ad services are not rebuilt.
package com.daltedex.ads.platform;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTNativeAd;

import rx.Observable;

/**
 * A platform whose interstitials are native ads that the caller renders itself.
 */
public interface AdInteractionImp {

    Observable<TTNativeAd> getNativeInteractionAd(Activity activity, String placementId);
}
