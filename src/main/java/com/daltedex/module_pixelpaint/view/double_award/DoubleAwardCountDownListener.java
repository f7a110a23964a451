/*
 * Callbacks from DoubleAwardManager: the remaining time each second, and the end.
 */
package com.daltedex.module_pixelpaint.view.double_award;

public interface DoubleAwardCountDownListener {
    void onTick(long millisUntilFinished);

    void onFinish();
}
