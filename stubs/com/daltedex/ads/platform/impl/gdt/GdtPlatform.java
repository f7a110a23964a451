// Stand-in for the maker's ad module (its GDT platform); the ad services are not rebuilt.
package com.daltedex.ads.platform.impl.gdt;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.ads.platform.ADListener;
import com.daltedex.ads.platform.Platform;

/**
 * Platform 101. Its interstitial is a plain Dialog of the asked size; it reports onADPresent when
 * shown, onADClicked when tapped (which also closes it) and onADDismissed when closed.
 */
public class GdtPlatform implements Platform {

    @Override
    public void showInteractionAd(final Activity activity, final String placementId, final int width, final int height,
                                  final ADListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    if (listener != null) {
                        listener.onADError("no activity to show in");
                    }
                    return;
                }
                final Dialog dialog = new Dialog(activity);
                TextView adView = new TextView(activity);
                adView.setGravity(Gravity.CENTER);
                adView.setText("Stand-in ad " + placementId);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onADClicked();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(adView, new ViewGroup.LayoutParams(width, height));
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        if (listener != null) {
                            listener.onADPresent();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onADDismissed();
                        }
                    }
                });
                if (listener != null) {
                    listener.onADReady();
                }
                dialog.show();
            }
        });
    }
}
