package com.daltedex.module_pixelpaint.view.lottery;

import android.view.animation.Interpolator;

/**
 * A breathing pulse: rises and falls once over the animation.
 */
public class BraetheInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(Math.PI * input);
    }
}
