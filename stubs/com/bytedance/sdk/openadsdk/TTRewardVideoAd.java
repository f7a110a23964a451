// Stand-in for the Pangle (bytedance) ad SDK type of the same name; the SDK itself is not rebuilt.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A reward video. Showing it "plays" it at once: on the main thread the listener is told the
 * video showed, completed, earned its reward, and closed, in that order.
 */
public class TTRewardVideoAd {

    private final String mRewardName;
    private final int mRewardAmount;
    private RewardAdInteractionListener mListener;

    public TTRewardVideoAd(String rewardName, int rewardAmount) {
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardAdInteractionListener listener = mListener;
                if (listener == null) {
                    return;
                }
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, mRewardAmount, mRewardName);
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
