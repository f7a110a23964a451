// Stand-in for the maker's ad module (its Pangle/bytedance platform); the ad services are not rebuilt.
package com.daltedex.ads.platform.impl.tt;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.daltedex.ads.platform.ADListener;
import com.daltedex.ads.platform.AdInteractionImp;
import com.daltedex.ads.platform.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Platform 107. Its interstitials are native ads, fetched through getNativeInteractionAd and
 * rendered by the caller.
 */
public class TtPlatform implements Platform, AdInteractionImp {

    @Override
    public Observable<TTNativeAd> getNativeInteractionAd(Activity activity, final String placementId) {
        return Observable.fromCallable(new Callable<TTNativeAd>() {
            @Override
            public TTNativeAd call() {
                List<TTImage> images = new ArrayList<>();
                images.add(new TTImage(null, 600, 600));
                return new TTNativeAd("Stand-in ad " + placementId, "Placement " + placementId, images);
            }
        });
    }

    /**
     * This platform renders no interstitial of its own; callers use getNativeInteractionAd.
     */
    @Override
    public void showInteractionAd(Activity activity, String placementId, int width, int height, ADListener listener) {
        if (listener != null) {
            listener.onADError("native interstitials only: use getNativeInteractionAd");
        }
    }
}
