/*
 * Arms a delayed main-thread callback on the first finger down and passes the listener a copy of
 * the latest event within the slop once the long-press timeout passes. Copies come from
 * MotionEvent.obtain, and each copy is recycled when it is replaced, on cancel, or after the
 * listener returns. onTouchEvent always returns false, so the caller keeps handling the touch
 * stream itself.
 */
package com.daltedex.module_pixelpaint.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Reports a finger held still for the long-press timeout. A DOWN arms it; UP, CANCEL, a second
 * finger or a move beyond the touch slop disarm it. The listener gets the latest event.
 */
public class LongPressDetector {

    public interface OnLongPressListener {
        void onLongPress(MotionEvent event);
    }

    private final OnLongPressListener mListener;
    private final int mTouchSlop;
    /**
     * Posting to the main looper makes the listener run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Slop is measured from the DOWN point, not from the previous MOVE, so slow drift still adds
     * up to a cancel.
     */
    private float mDownX;
    private float mDownY;
    private MotionEvent mLastEvent;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            MotionEvent event = mLastEvent;
            // Cleared before the listener runs, so a cancel triggered inside the callback does not
            // recycle the same event a second time.
            mLastEvent = null;
            if (event != null) {
                mListener.onLongPress(event);
                // The listener must not keep the event after the call, because it is recycled
                // here.
                event.recycle();
            }
        }
    };

    public LongPressDetector(Context context, OnLongPressListener listener) {
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any earlier pending press and its copied event before arming a new one.
                cancel();
                mDownX = event.getX();
                mDownY = event.getY();
                mLastEvent = MotionEvent.obtain(event);
                mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastEvent != null) {
                    // Example: with a 16 px slop, a move of 10 px right and 13 px down is about
                    // 16.4 px from the DOWN point and cancels.
                    if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                        cancel();
                    } else {
                        // Inside the slop, the stored copy is swapped for the newer event so the
                        // listener sees the latest position.
                        mLastEvent.recycle();
                        mLastEvent = MotionEvent.obtain(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return false;
    }

    private void cancel() {
        mHandler.removeCallbacks(mLongPress);
        if (mLastEvent != null) {
            mLastEvent.recycle();
            mLastEvent = null;
        }
    }
}
