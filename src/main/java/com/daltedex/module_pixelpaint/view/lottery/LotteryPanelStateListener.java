/*
 * Told when a lottery panel starts, with its view, and when it stops.
 */
package com.daltedex.module_pixelpaint.view.lottery;

import android.view.View;

public interface LotteryPanelStateListener {
    void onPanelStateStart(View view);

    void onPanelStateStop();
}
