/*
 * Provides two static entry points for interaction ads. prefetchInteractionAd asks
 * AdControlServerManager to start caching for one tu. startInteractionAd builds an
 * InteractionWrapper on the Activity, sets the tu and initializes its view with a callback that
 * defers show and click to AbsInterAdCall and ignores onInterShowNative.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.daltedex.dialer.commercial.strategy.handler.AdControlServerManager;
import com.daltedex.dialer.commercial.strategy.model.AbsInterAdCall;
import com.daltedex.dialer.commercial.strategy.wrapper.InteractionWrapper;

import java.util.Arrays;

public class InteractionAdHelper {

    public static void prefetchInteractionAd(int tu) {
        // The single tu is wrapped in a one-element list, and null is passed as the second
        // argument.
        AdControlServerManager.getInstance().startCacheData(Arrays.asList(tu), null);
    }

    public static void startInteractionAd(Activity activity, int tu) {
        InteractionWrapper interactionWrapper = new InteractionWrapper(activity);

        interactionWrapper.setTu(tu).initView(new AbsInterAdCall() {

            @Override
            public void onInterShowNative() {

            }

            @Override
            public void onInterAdShow(TTNativeAd ad) {
                super.onInterAdShow(ad);
            }

            @Override
            public void onInterAdClick(TTNativeAd ad) {
                super.onInterAdClick(ad);
            }
        });
    }

}
