/*
 * Fetches a single feed ad and passes it on to an ICallback, split by kind. renderAd keeps only
 * the first ad of a batch and stores it for getAd. A TTFeedAd of type 1 has its ad view detached
 * and goes to onVideoSuccess; every other ad goes to onImageSuccess. startInfoFlowAd wires this up
 * for an Activity. It stores the helper in Constants.mInfoFlowAdMap under the activity's hash code
 * as a string and, on either kind of success, opens InfoFlowAdActivity with that same string as
 * the "key" extra, so the new screen can look up the helper and its ad. click and expose forward
 * user events to the presenter.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.activity.InfoFlowAdActivity;
import com.daltedex.module_pixelpaint.common.Constants;

import java.util.List;

public class InfoFlowAdHelper implements IAdView {

    private static final String TAG = "InfoFlowAdHelper";

    private AD mAd;

    private Context mContext;

    private CommercialAdPresenter mAdPresenter;

    private ICallback mListener;

    public InfoFlowAdHelper(Context context, int tu) {
        mContext = context;
        // Passing this helper as the IAdView routes fetch results to renderAd.
        mAdPresenter = new CommercialAdPresenter(mContext, tu, InfoFlowAdHelper.this, 1);
    }

    public void fetchAd() {
        TLog.i(TAG, "fetchRewardAd");
        mAdPresenter.fetchIfNeeded();
    }

    public void setCallback(ICallback listener) {
        mListener = listener;
    }

    public AD getAd() {
        return mAd;
    }

    @Override
    public void renderAd(List<AD> ads) {
        // A null or empty batch does nothing: no callback fires and mAd keeps its earlier value.
        if (ads != null && ads.size() > 0) {
            AD ad = ads.get(0);
            mAd = ad;
            // type 1 is a video feed ad, everything else is handled as an image ad
            if (ad.getRaw() instanceof TTFeedAd && ad.getType() == 1) {
                TTFeedAd rawAd = (TTFeedAd) ad.getRaw();

                // A View can have only one parent, and Android throws if an attached view is added
                // to another ViewGroup, so the ad view is detached before it is handed on.
                ViewParent parent = rawAd.getAdView().getParent();
                if (parent instanceof ViewGroup) {
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(rawAd.getAdView());
                    }
                }
                // mListener is called without a null check, so setCallback must come before
                // fetchAd delivers results.
                mListener.onVideoSuccess(ad, rawAd.getAdView());
            } else {
                mListener.onImageSuccess(ad);
            }
        }
    }

    public void click(View view, AD ad) {
        mAdPresenter.onNativeClicked(view, ad);
    }

    public void expose(View view, AD ad) {
        mAdPresenter.onNativeExposed(view, ad);
    }

    public static void startInfoFlowAd(Activity activity, int tu) {
        InfoFlowAdHelper infoFlowAdHelper = new InfoFlowAdHelper(activity, tu);
        // The key is the hash code as a decimal string, e.g. 12345 becomes "12345". The same
        // string goes into the intent below, which ties the launched screen to this helper.
        Constants.mInfoFlowAdMap.put(String.valueOf(activity.hashCode()), infoFlowAdHelper);

        infoFlowAdHelper.setCallback(new ICallback() {
            @Override
            public void onVideoSuccess(AD ad, View view) {
                Intent intent = new Intent(activity, InfoFlowAdActivity.class);
                intent.putExtra("key", String.valueOf(activity.hashCode()));
                activity.startActivity(intent);
            }

            @Override
            public void onImageSuccess(AD ad) {
                Intent intent = new Intent(activity, InfoFlowAdActivity.class);
                intent.putExtra("key", String.valueOf(activity.hashCode()));
                activity.startActivity(intent);
            }
        });
        // The fetch starts only after the callback is set, so the result always has a receiver.
        infoFlowAdHelper.fetchAd();

    }


    public interface ICallback {

        void onVideoSuccess(AD ad, View view);

        void onImageSuccess(AD ad);

    }

}
