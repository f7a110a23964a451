/*
 * Shows a full-screen video ad on request. startShowAD clears any previously held ad, remembers
 * the view and payloads, and asks the presenter to fetch. The presenter answers through renderAd,
 * which keeps the first candidate whose raw object is a TTFullScreenVideoAd and shows it at once,
 * or reports failure to the IVideoRewardCallback. While the video plays, its show and bar-click
 * events go to the presenter as exposure and click, and closing it hands the stored view and
 * payloads back to the callback. The constructor's Context must be an Activity, because showAd
 * casts it to one.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;

import java.util.List;

public class FullScreenVideoAdHelper implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener, IAdView {

    private static final String TAG = "FullScreenVideoAdHelper";

    private AD mFullScreenVideoAd;

    private View mCurrentView;
    private Context mContext;
    /**
     * Holds the last non-null payload list; a later startShowAD with null payloads keeps the
     * previous list and passes it to the callbacks again.
     */
    private List mPayloads = null;

    private CommercialAdPresenter mAdPresenter;

    private IVideoRewardCallback callback;

    public FullScreenVideoAdHelper(Context context, int tu) {
        mContext = context;
        // Passing this helper as the IAdView makes fetched ads come back through renderAd.
        mAdPresenter = new CommercialAdPresenter(mContext, tu, FullScreenVideoAdHelper.this, 1);
    }

    private void fetchVideoAd() {
        TLog.i(TAG, "fetchRewardAd");
        mAdPresenter.fetchIfNeeded();
    }

    public void setCallback(IVideoRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void renderAd(List<AD> ads) {
        TLog.i(TAG, "renderAd: " + ads);

        // The first matching ad wins. If nothing matches, mFullScreenVideoAd stays null, because
        // startShowAD cleared it, and showAd reports failure.
        for (AD ad : ads
                ) {
            TLog.i(TAG, "renderAd: " + ad.getRaw());
            if (ad.getRaw() instanceof TTFullScreenVideoAd) {
                mFullScreenVideoAd = ad;
                break;
            }
        }

        // Runs on every delivered batch, so each batch either shows an ad or reports failure.
        showAd();
    }

    public void startShowAD(View currentView, List payloads) {
        TLog.i(TAG, "startRewardAD" + currentView);
        // Clearing here keeps an ad from an earlier request from being shown if the new batch has
        // no full-screen video.
        mFullScreenVideoAd = null;

        mCurrentView = currentView;
        if (payloads != null) {
            mPayloads = payloads;
        }
        fetchVideoAd();
    }

    private void showAd() {
        if (mFullScreenVideoAd != null) {
            TLog.i(TAG, "startRewardAD success");
            TTFullScreenVideoAd ttFullScreenVideoAd = (TTFullScreenVideoAd) mFullScreenVideoAd.getRaw();
            // The listener is attached before showing so the show, click and close events reach
            // this helper.
            ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(this);
            ttFullScreenVideoAd.showFullScreenVideoAd((Activity) mContext);
        } else {
            TLog.i(TAG, "startRewardAD failed");
            if (callback != null) {
                // mCurrentView is cleared only when a callback exists; with no callback the view
                // reference stays until the next request.
                callback.onVideoFailed(mCurrentView, mPayloads);
                mCurrentView = null;
            }
        }
    }

    public void onDestroy() {
        mFullScreenVideoAd = null;
        if (mAdPresenter != null) {
            mAdPresenter.onDestroy();
        }
    }

    @Override
    public void onAdShow() {
        TLog.i(TAG, "onAdShow FullScreenAD");
        // The exposure is reported with a null view because the full-screen ad draws its own
        // screen rather than a view of this app.
        mAdPresenter.onNativeExposed(null, mFullScreenVideoAd);
    }

    @Override
    public void onAdVideoBarClick() {
        TLog.i(TAG, "onAdVideoBarClick FullScreenAD ");
        mAdPresenter.onNativeClicked(null, mFullScreenVideoAd);
    }

    @Override
    public void onAdClose() {
        TLog.i(TAG, "onAdClose");
        // Dropping the ad on close means later exposure or click reports cannot refer to a
        // finished video.
        mFullScreenVideoAd = null;

        if (callback != null) {
            callback.onVideoClosed(mCurrentView, mPayloads);
            mCurrentView = null;
        }

    }

    @Override
    public void onVideoComplete() {
        TLog.i(TAG, "onVideoComplete");
    }

    @Override
    public void onSkippedVideo() {
        TLog.i(TAG, "onSkippedVideo");
    }
}
