/*
 * Runs property animations on views: a balloon that zigzags sideways while falling past the bottom
 * of the screen, and an endless spin. The spin animator can be returned to the caller unstarted or
 * started directly.
 */
package com.daltedex.module_pixelpaint.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class AnimationUtil {
    public static void sbmlBalloonAnimation(View target, Activity act) {//气球的动画

        Point point = new Point();
        // getRealSize includes the system bars, so the path spans the whole physical screen.
        act.getWindowManager().getDefaultDisplay().getRealSize(point);

        // The Y keyframes step down in thirds of the screen height, with integer division
        // truncating each third. The last keyframe sits 160dp past the bottom, so the view leaves
        // the screen.
        ObjectAnimator ybzAnimator = ObjectAnimator.ofFloat(target, "translationY", new float[]{0
                , point.y / 3, point.y * 2 / 3,
                point.y + Util.dip2px(act, 160)});
        // X alternates seven times between plus and minus (half width − 100dp), which gives six
        // sideways swings over the course of the fall.
        ObjectAnimator xbzAnimator = ObjectAnimator.ofFloat(target, "translationX", new float[]{point.x / 2 - Util.dip2px(act,100), -point.x / 2  + Util.dip2px(act,100), point.x / 2  - Util.dip2px(act,100), -point.x / 2   + Util.dip2px(act,100), point.x / 2  - Util.dip2px(act,100), -point.x / 2   + Util.dip2px(act,100), point.x / 2   - Util.dip2px(act,100)});
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration overrides the child durations, so both keyframe tracks share one
        // 12-second timeline and stay in step.
        animatorSet.setDuration(12000);
        animatorSet.play(ybzAnimator).with(xbzAnimator);
        animatorSet.start();

    }

    /**
     * Returns the animator unstarted, set to one full turn every 800ms and restarting from 0
     * forever; the caller must cancel it to stop the spin.
     */
    public static ObjectAnimator rotateView(View v) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(v, "rotation", 0, 360);
        rotate.setDuration(800);
        rotate.setRepeatMode(ObjectAnimator.RESTART);
        rotate.setRepeatCount(ObjectAnimator.INFINITE);
        return rotate;
    }

    public static void startRotateView(final View v) {
        if(v == null) {
            return;
        }
        ObjectAnimator rotate = rotateView(v);
        rotate.start();
    }
}
