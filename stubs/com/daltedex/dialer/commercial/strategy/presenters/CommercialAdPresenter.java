// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial.strategy.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.Platforms;
import com.daltedex.dialer.commercial.AdsUtils;
import com.daltedex.dialer.commercial.adbase.sspstat.SSPStat;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.module_pixelpaint.common.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads ads for one tu and hands them to the view on the main thread. The stand-in makes its ads
 * on the TT platform: a reward video for the reward slots, a full-screen video for the draw-finish
 * slot and a feed ad (with its own view) for every other slot. A fetch asked for while one is
 * still on its way is skipped; after onDestroy nothing more is delivered.
 */
public class CommercialAdPresenter {

    private static final String TAG = "CommercialAdPresenter";
    private static final AtomicInteger sSerial = new AtomicInteger();

    private final Context mContext;
    private final int mTu;
    private final IAdView mView;
    private final int mAdCount;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mFetching;
    private volatile boolean mDestroyed;

    public CommercialAdPresenter(Context context, int tu, IAdView view, int adCount) {
        mContext = context;
        mTu = tu;
        mView = view;
        mAdCount = adCount;
    }

    public void fetchIfNeeded() {
        if (mDestroyed || mFetching) {
            return;
        }
        mFetching = true;
        final List<AD> ads = new ArrayList<>();
        for (int i = 0; i < mAdCount; i++) {
            ads.add(makeAd(sSerial.incrementAndGet()));
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mFetching = false;
                if (!mDestroyed && mView != null) {
                    mView.renderAd(ads);
                }
            }
        });
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    public void onNativeExposed(View view, AD ad) {
        if (ad == null) {
            Log.i(TAG, "onNativeExposed without an ad, tu=" + mTu);
            return;
        }
        SSPStat.getInst().ed(AdsUtils.getPlatform(ad), mTu, 0, 0, ad.getTitle(), ad.getDesc(), ad.getImageUrl());
    }

    public void onNativeClicked(View view, AD ad) {
        if (ad == null) {
            Log.i(TAG, "onNativeClicked without an ad, tu=" + mTu);
            return;
        }
        SSPStat.getInst().click(AdsUtils.getPlatform(ad), mTu, 0);
    }

    private AD makeAd(int serial) {
        String title = "Stand-in ad " + serial;
        String desc = "Ad slot " + mTu;
        Object raw;
        int type = AD.TYPE_IMAGE;
        if (isRewardTu(mTu)) {
            raw = new TTRewardVideoAd("reward", 1);
        } else if (mTu == Constants.AD_DRAW_FINISH_TU) {
            raw = new TTFullScreenVideoAd();
        } else {
            List<TTImage> images = new ArrayList<>();
            images.add(new TTImage(null, 690, 388));
            raw = new TTFeedAd(mContext, title, desc, images);
            type = AD.TYPE_VIDEO;
        }
        return new AD(raw, type, Platforms.TT, title, desc, null, null);
    }

    private static boolean isRewardTu(int tu) {
        return tu == Constants.AD_REWARD_PROPERTY_TU
                || tu == Constants.AD_IN_DRAW_TU_2
                || tu == Constants.AD_TIME_LIMIT_REWARD
                || tu == Constants.AD_DOUBLE_AWARD_TU
                || tu == Constants.AD_SBML
                || tu == Constants.AD_LOTTERY_EXCHANGE_TU
                || tu == Constants.AD_FILTER_REWARD_VIDEO_TU;
    }
}
