// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial.strategy.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.daltedex.ads.platform.Platforms;
import com.daltedex.dialer.commercial.adbase.sspstat.SSPStat;
import com.daltedex.dialer.commercial.strategy.model.AbsInterAdCall;

/**
 * Renders a TT native ad as an interstitial: a plain Dialog with the ad's title. Showing it
 * reports onInterAdShow and tapping it reports onInterAdClick (and closes it), both also recorded
 * through SSPStat.
 */
public class TtInteractionRendHelper {

    private final Activity mActivity;
    private AbsInterAdCall mCall;

    public TtInteractionRendHelper(Activity activity) {
        mActivity = activity;
    }

    public void setInteractionRendCall(AbsInterAdCall call) {
        mCall = call;
    }

    public void showAd(final TTNativeAd ad, final int nativeExpId, final int tu) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AbsInterAdCall call = mCall;
                if (mActivity == null || mActivity.isFinishing() || ad == null) {
                    if (call != null) {
                        call.onInterShowNative();
                    }
                    return;
                }
                final Dialog dialog = new Dialog(mActivity);
                TextView adView = new TextView(mActivity);
                adView.setGravity(Gravity.CENTER);
                adView.setText(ad.getTitle());
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SSPStat.getInst().click(Platforms.TT, tu, 0);
                        if (call != null) {
                            call.onInterAdClick(ad);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(adView);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        SSPStat.getInst().ed(Platforms.TT, tu, 0, nativeExpId, ad.getTitle(), ad.getDescription(), "");
                        if (call != null) {
                            call.onInterAdShow(ad);
                        }
                    }
                });
                dialog.show();
            }
        });
    }
}
