// Stand-in for the maker's ad module (its GDT platform); the ad services are not rebuilt.
package com.daltedex.ads.platform.impl.gdt;

import android.os.Handler;
import android.os.Looper;

/**
 * A GDT reward video. showAD "plays" it at once: on the main thread the call set is told the
 * video showed, was exposed, earned its reward, and closed, in that order.
 */
public class GdtRewardRaw {

    private AbsGdtRewardAdCall mCall;

    public void setGdtRewardAdCall(AbsGdtRewardAdCall call) {
        mCall = call;
    }

    public void showAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AbsGdtRewardAdCall call = mCall;
                if (call == null) {
                    return;
                }
                call.onGDTADShow(GdtRewardRaw.this);
                call.onGDTADExpose(GdtRewardRaw.this);
                call.onGDTReward(GdtRewardRaw.this);
                call.onGDTADClose(GdtRewardRaw.this);
            }
        });
    }
}
