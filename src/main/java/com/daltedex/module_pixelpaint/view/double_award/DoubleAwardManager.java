/*
 * Keeps one process-wide countdown in mRemainTime, which a Runnable on the main looper lowers by
 * one second per tick, telling every registered listener. startNewRound adds time and starts the
 * countdown. pauseTimer and resumeTimer stop and restart the ticking without losing time. clear
 * resets everything, listeners included.
 */
package com.daltedex.module_pixelpaint.view.double_award;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared countdown for the double-award rounds: each round adds 3 minutes, listeners hear each second and the end.
 */
public class DoubleAwardManager {
    private static final long ONE_ROUND_MILLS = 3 * 60 * 1000L;
    private static final long TICK_MILLS = 1000L;
    private static DoubleAwardManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<DoubleAwardCountDownListener> mListeners = new ArrayList<>();
    private long mRemainTime;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemainTime = Math.max(0, mRemainTime - TICK_MILLS);
            // A copy is iterated so listeners can remove themselves inside their callback.
            for (DoubleAwardCountDownListener listener : new ArrayList<>(mListeners)) {
                // A 3 minute round started from zero gives onTick with 179000 down to 1000, then
                // onFinish once at 0, after which the ticks stop.
                if (mRemainTime > 0) {
                    listener.onTick(mRemainTime);
                } else {
                    listener.onFinish();
                }
            }
            if (mRemainTime > 0) {
                mHandler.postDelayed(this, TICK_MILLS);
            } else {
                mRunning = false;
            }
        }
    };

    public static synchronized DoubleAwardManager getInstance() {
        if (sInstance == null) {
            sInstance = new DoubleAwardManager();
        }
        return sInstance;
    }

    public void init() {
        clear();
    }

    public void clear() {
        mHandler.removeCallbacks(mTick);
        mListeners.clear();
        mRemainTime = 0;
        mRunning = false;
    }

    /**
     * Rounds stack: with 100 s left, a new round leaves 280 s.
     */
    public void startNewRound() {
        mRemainTime += ONE_ROUND_MILLS;
        resumeTimer();
    }

    public long getRemainTime() {
        return mRemainTime;
    }

    public boolean isTimerRunning() {
        return mRunning;
    }

    public void addCountDownListener(DoubleAwardCountDownListener listener) {
        // Duplicate adds are ignored so a listener is not told twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeCountDownListener(DoubleAwardCountDownListener listener) {
        mListeners.remove(listener);
    }

    public void pauseTimer() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
    }

    public void resumeTimer() {
        // The running flag keeps repeated calls from starting a second tick chain; the first tick
        // comes a full second after resuming.
        if (!mRunning && mRemainTime > 0) {
            mRunning = true;
            mHandler.postDelayed(mTick, TICK_MILLS);
        }
    }
}
