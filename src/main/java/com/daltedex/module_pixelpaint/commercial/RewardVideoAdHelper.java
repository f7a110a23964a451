/*
 * Shows a rewarded video with a daily limit. startRewardAD shows a toast and stops when there is
 * no network. Otherwise it resets the ad, stores the view and payloads, and either reports
 * onVideoFull when today's count has reached the limit, or shows a loading dialog and fetches.
 * renderAd keeps the first TTRewardVideoAd or GdtRewardRaw candidate, and showAd plays it through
 * the matching listener, or dismisses the dialog and reports failure. On both paths, a shown ad
 * dismisses the dialog, reports exposure and raises today's count. A close notifies the callback;
 * on the GdtRewardRaw path, only after a reward. mContext must be an Activity for the
 * TTRewardVideoAd path.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.impl.gdt.AbsGdtRewardAdCall;
import com.daltedex.ads.platform.impl.gdt.GdtRewardRaw;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.NetworkUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.util.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RewardVideoAdHelper implements TTRewardVideoAd.RewardAdInteractionListener, IAdView {

    private static final String TAG = "RewardVideoAdHelper";

    private AD mRewardVideoAd;

    private View mCurrentView;
    private Context mContext;
    /**
     * Holds the last non-null payload list; a request with null payloads reuses the previous one.
     */
    private List mPayloads = null;

    private CommercialAdPresenter mAdPresenter;
    private LoadingDialog loadingDialog;

    public RewardVideoAdHelper(Context context, int tu) {
        mContext = context;
        // Passing this helper as the IAdView routes fetch results to renderAd.
        mAdPresenter = new CommercialAdPresenter(mContext, tu, RewardVideoAdHelper.this, 1);
    }

    private void fetchRewardAd() {
        TLog.i(TAG, "fetchRewardAd");
        mAdPresenter.fetchIfNeeded();
    }

    private IVideoRewardCallback callback;

    /**
     * Only the first callback is kept; later calls are ignored, even with a different callback.
     */
    public void setCallback(IVideoRewardCallback callback) {
        if (this.callback == null) {
            this.callback = callback;
        }
    }

    @Override
    public void renderAd(List<AD> ads) {
        TLog.i(TAG, "renderAd: " + ads);
        for (AD ad : ads
                ) {
            TLog.i(TAG, "renderAd: " + ad.getRaw());
            // Only the two reward types are accepted. If neither appears, mRewardVideoAd stays
            // null because startRewardAD cleared it, and showAd reports failure.
            if (ad.getRaw() instanceof TTRewardVideoAd || ad.getRaw() instanceof GdtRewardRaw) {
                mRewardVideoAd = ad;
                break;
            }
        }

        showAd();
    }

    public void startRewardAD(View currentView, List payloads) {

        NetworkUtil.NetworkType networkType = NetworkUtil.getNetworkType(mContext);
        if (NetworkUtil.NetworkType.TYPE_NO_CONNECTION.equals(networkType)) {
            String no_network_hint = mContext.getString(R.string.no_internet_hint);
            // The toast uses currentView's context, so currentView must not be null even on this
            // early return.
            Toast.makeText(currentView.getContext(), no_network_hint, Toast.LENGTH_SHORT).show();
            return;
        }

        TLog.i(TAG, "startRewardAD" + currentView);
        // Clearing here keeps an ad from an earlier request from being shown for this one.
        mRewardVideoAd = null;

        mCurrentView = currentView;
        if (payloads != null) {
            mPayloads = payloads;
        }
        // The limit is checked before any fetch, so no ad is requested once today's limit is
        // reached.
        if (checkVideoCount()) {
            if (callback != null) {
                callback.onVideoFull(mCurrentView, mPayloads);
            }
        } else {
            loadingDialog = new LoadingDialog();
            // A new dialog is made for each request. Touch cannot cancel it, so it stays until an
            // ad shows, the show fails, or onDestroy runs.
            loadingDialog.setDialogTouchUnCancelable();
            loadingDialog.show(mContext);

            fetchRewardAd();
        }
    }

    private void showAd() {
        if (mRewardVideoAd != null) {
            if (mRewardVideoAd.getRaw() instanceof TTRewardVideoAd) {
                TLog.i(TAG, "start TTRewardVideoAd success");
                TTRewardVideoAd ttRewardVideoAd = (TTRewardVideoAd) mRewardVideoAd.getRaw();
                ttRewardVideoAd.setRewardAdInteractionListener(this);
                // The cast requires the constructor's Context to be an Activity.
                ttRewardVideoAd.showRewardVideoAd((Activity) mContext);
            } else if (mRewardVideoAd.getRaw() instanceof GdtRewardRaw) {
                TLog.i(TAG, "start GdtRewardRaw success");
                GdtRewardRaw gdtRewardRaw = (GdtRewardRaw) mRewardVideoAd.getRaw();
                // The reward callback is attached before showAD so this ad's events reach
                // gdtAdCall.
                gdtRewardRaw.setGdtRewardAdCall(gdtAdCall);
                gdtRewardRaw.showAD();
            }
        } else {
            TLog.i(TAG, "startRewardAD failed");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (callback != null) {
                callback.onVideoFailed(mCurrentView, mPayloads);
                // mCurrentView is cleared only when a callback exists.
                mCurrentView = null;
            }
        }
    }


    /**
     * One instance serves every GdtRewardRaw show, so gdtRewarded carries over between shows until
     * a rewarded close resets it.
     */
    private AbsGdtRewardAdCall gdtAdCall = new AbsGdtRewardAdCall() {
        boolean gdtRewarded = false;

        @Override
        public void onGDTVideoCached(GdtRewardRaw responseBaseRaw) {
            super.onGDTVideoCached(responseBaseRaw);
        }

        @Override
        public void onGDTADLoad(GdtRewardRaw mGdtRaw) {
            super.onGDTADLoad(mGdtRaw);
            // A load event shows the loaded ad right away.
            mGdtRaw.showAD();
        }

        @Override
        public void onGDTADShow(GdtRewardRaw mGdtRewardRaw) {
            TLog.i(TAG, "onGDTADShow, and onNativeExposed: ", mRewardVideoAd);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            mAdPresenter.onNativeExposed(null, mRewardVideoAd);
            // Today's count goes up when the video shows, not when it finishes, so a skipped or
            // closed video still counts against the limit.
            checkVideoMaximizing();
        }

        @Override
        public void onGDTADExpose(GdtRewardRaw mGdtRewardRaw) {
            TLog.i(TAG, "onGDTADExpose + ", mRewardVideoAd);
        }

        @Override
        public void onGDTReward(GdtRewardRaw mGdtRewardRaw) {
            TLog.i(TAG, "onGDTReward + ", mRewardVideoAd);
            gdtRewarded = true;
        }

        @Override
        public void onGDTADClick(GdtRewardRaw mGdtRewardRaw) {
            TLog.i(TAG, "onGDTADClick, and onNativeClicked: ", mRewardVideoAd);

            mAdPresenter.onNativeClicked(null, mRewardVideoAd);
        }

        @Override
        public void onGDTADClose(GdtRewardRaw mGdtRewardRaw) {
            TLog.i(TAG, "onGDTADClose + ", mRewardVideoAd);
            super.onGDTADClose(mGdtRewardRaw);
            mRewardVideoAd = null;

            // A close without a reward sends no callback and keeps mCurrentView, so the caller
            // gets nothing for an unrewarded close.
            if (callback != null && gdtRewarded) {
                callback.onVideoClosed(mCurrentView, mPayloads);
                mCurrentView = null;

                gdtRewarded = false;
            }
        }
    };


    private void checkVideoMaximizing() {
        // The key is built from today's formatted date, so each new date string starts a fresh
        // count at 0.
        String key = DateUtil.formatDate(new Date()) + "/critical_video_count";
        AtomicInteger videoCount = new AtomicInteger(PrefUtil.getKeyInt(key, 0));
        // The count goes up only while it is below the limit. With a limit of 5, a stored 4
        // becomes 5, and a stored 5 stays 5. The AtomicInteger is local, so it adds no locking
        // across calls.
        if (videoCount.get() < PixelPaintExpEntry.getCriticalVideoCount("pixel_critical_video_count")) {
            videoCount.getAndIncrement();
            PrefUtil.setKey(key, videoCount.get());
            TLog.i(TAG, "checkVideoMaximizing = [%s]", videoCount.get());
        }
    }

    public boolean checkVideoCount() {
        String key = DateUtil.formatDate(new Date()) + "/critical_video_count";
        AtomicInteger videoCount = new AtomicInteger(PrefUtil.getKeyInt(key, 0));
        // With a limit of 3, a stored 3 returns true and startRewardAD reports onVideoFull. A
        // limit of 0 makes this always true.
        return videoCount.get() >= PixelPaintExpEntry.getCriticalVideoCount("pixel_critical_video_count");
    }


    @Override
    public void onAdShow() {
        TLog.i(TAG, "onAdShow RewardAD + ", mRewardVideoAd);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The exposure is reported with a null view because the video draws its own screen.
        mAdPresenter.onNativeExposed(null, mRewardVideoAd);
        // The TTRewardVideoAd path counts a show the same way as the GdtRewardRaw path.
        checkVideoMaximizing();
    }

    @Override
    public void onAdVideoBarClick() {
        TLog.i(TAG, "onAdVideoBarClick + ", mRewardVideoAd);
        mAdPresenter.onNativeClicked(null, mRewardVideoAd);
    }

    @Override
    public void onAdClose() {
        TLog.i(TAG, "onAdClose");
        mRewardVideoAd = null;

        if (callback != null) {
            // Unlike the GdtRewardRaw path, this close notifies the callback whether or not a
            // reward was verified, since onRewardVerify does nothing.
            callback.onVideoClosed(mCurrentView, mPayloads);
            mCurrentView = null;
        }
    }

    @Override
    public void onVideoComplete() {
        TLog.i(TAG, "onVideoComplete");
    }

    @Override
    public void onVideoError() {
        TLog.i(TAG, "onVideoError");
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

    }

    /**
     * Releases the presenter and dismisses any open loading dialog; the dialog is dropped so a
     * later showAd failure does not dismiss it again.
     */
    public void onDestroy() {
        mRewardVideoAd = null;
        if (mAdPresenter != null) {
            mAdPresenter.onDestroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
