/*
 * Runs a lottery board of eight prize cells around a start button. The focus steps from cell to
 * cell in a fixed ring order, speeds up after the first lap and slows once a stop is requested,
 * until it rests on the chosen cell. A Handler drives both loops: START_GAME messages move the
 * focus and requeue themselves with a delay from getInterruptTime, and START_MARQUEE messages
 * requeue every 250 ms while the marquee flag holds. startGame begins a spin, tryToStop names the
 * target index, and onPanelStateStop reports the end. The start button pulses and only reports
 * taps to the listener.
 */
package com.daltedex.module_pixelpaint.view.lottery;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.module_pixelpaint.R;

import java.lang.ref.WeakReference;

public class LuckyMonkeyPanelView extends FrameLayout {

    private static final String TAG = "LuckyMonkeyPanelView";

    /**
     * Delays in milliseconds between focus steps: every spin starts at 150, may drop to 50, and
     * must climb back to 150 before it can stop.
     */
    private static final int DEFAULT_SPEED = 150;
    private static final int MIN_SPEED = 50;

    public static final int START_MARQUEE = 1001;
    public static final int START_GAME = 1002;
    public static final int RECOVER_IMG = 1003;

    private LotteryPanelItemView itemView1;
    private LotteryPanelItemView itemView2;
    private LotteryPanelItemView itemView3;
    private LotteryPanelItemView itemView4;
    private LotteryPanelItemView itemView6;
    private LotteryPanelItemView itemView7;
    private LotteryPanelItemView itemView8;
    private LotteryPanelItemView itemView9;

    private View mBtnAction;
    private TextView mTextAwardCount;

    private LotteryPanelStateListener panelStateListener;

    /**
     * Filled in the order item1, 2, 3, 6, 9, 8, 7, 4, so currentIndex and stayIndex are positions
     * in this ring, not item numbers; stayIndex 3 selects item6.
     */
    private ItemView[] itemViewArr = new ItemView[8];

    /**
     * Not reset by startGame, so a new spin continues from the cell where the last one stopped.
     */
    private int currentIndex = 0;

    /**
     * Steps since startGame; getInterruptTime uses it to tell when the first lap is done.
     */
    private int currentTotal = 0;
    private int stayIndex = 0;

    private boolean isMarqueeRunning = false;
    private boolean isGameRunning = false;
    private boolean isTryToStop = false;
    private boolean mReady = true;

    private boolean canWatchVideo = false;

    private int currentSpeed = DEFAULT_SPEED;
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    /**
     * The handler holds the view weakly so queued messages do not keep a detached view alive; each
     * case re-reads it and does nothing if it is gone.
     */
    private MarqueeRunningHandler mHandler = new MarqueeRunningHandler(this);

    private static class MarqueeRunningHandler extends Handler {

        private WeakReference<LuckyMonkeyPanelView> panelView;

        public MarqueeRunningHandler(LuckyMonkeyPanelView view) {
            panelView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_MARQUEE:
                    LuckyMonkeyPanelView view = panelView.get();
                    // The marquee loop only reschedules itself while the flag is set; it changes
                    // no cells.
                    if (view != null && view.isMarqueeRunning) {
                        view.mHandler.sendEmptyMessageDelayed(START_MARQUEE, 250);
                    }
                    break;
                case START_GAME:
                    LuckyMonkeyPanelView lottoView = panelView.get();
                    if (lottoView != null) {
                        int prevIndex = lottoView.currentIndex;
                        lottoView.currentIndex++;
                        // After the last cell the focus wraps, from index 7 back to 0.
                        if (lottoView.currentIndex >= lottoView.itemViewArr.length) {
                            lottoView.currentIndex = 0;
                        }
                        //当前item选中状态
                        lottoView.itemViewArr[prevIndex].setFocus(false);
                        lottoView.itemViewArr[lottoView.currentIndex].setFocus(true);
                        // Stops only when a stop was requested, the delay has climbed back to 150
                        // ms and the focus is on the target. The speed checked is the one set on
                        // the previous step, so after slowing ends the focus may go up to a
                        // further lap at 150 ms before reaching stayIndex.
                        if (lottoView.isTryToStop && lottoView.currentSpeed == DEFAULT_SPEED && lottoView.stayIndex == lottoView.currentIndex) {
                            // Clearing the flag makes the check below skip the requeue, so the
                            // loop ends right after the listener is told.
                            lottoView.isGameRunning = false;
                            if (lottoView.panelStateListener != null) {
                                lottoView.panelStateListener.onPanelStateStop();
                            }
                        }
                        if (lottoView.isGameRunning) {
                            lottoView.mHandler.sendEmptyMessageDelayed(START_GAME, lottoView.getInterruptTime());
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The board gets the built-in prizes and count here, before it is attached; attaching then
     * starts the marquee.
     */
    public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_lucky_mokey_panel, this);
        setupView();
        setAwardAllConfig();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startMarquee();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flags stops both loops. A message already queued still runs once, and a
        // START_GAME one moves the focus one more cell, but neither reschedules. The button pulse
        // is cancelled too.
        stopMarquee();
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    //set item view and start button.
    private void setupView() {
        itemView1 = findViewById(R.id.item1);
        itemView2 = findViewById(R.id.item2);
        itemView3 = findViewById(R.id.item3);
        itemView4 = findViewById(R.id.item4);
        itemView6 = findViewById(R.id.item6);
        itemView7 = findViewById(R.id.item7);
        itemView8 = findViewById(R.id.item8);
        itemView9 = findViewById(R.id.item9);
        mBtnAction = findViewById(R.id.btn_action);     //开始按钮
        mTextAwardCount = findViewById(R.id.txt_award_count);   //次数
        itemViewArr[0] = itemView1;
        itemViewArr[1] = itemView2;
        itemViewArr[2] = itemView3;
        itemViewArr[3] = itemView6;
        itemViewArr[4] = itemView9;
        itemViewArr[5] = itemView8;
        itemViewArr[6] = itemView7;
        itemViewArr[7] = itemView4;

        mBtnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a spin are ignored; any other tap is only reported, and nothing here
                // starts the spin.
                if (isGameRunning) {
                    return;
                }
                if (panelStateListener != null) {
                    TLog.i(TAG, "on click action button and onPanelStateStart");
                    panelStateListener.onPanelStateStart(v);
                }
            }
        });
        // The pulse starts as soon as the views are found, before attachment.
        runScaleAnimation();
    }

    public void performAction() {
        // Runs the same click handler, so it is also ignored while a spin runs.
        mBtnAction.performClick();
    }

    private void runScaleAnimation() {
        ObjectAnimator obAnim1 = ObjectAnimator.ofFloat(mBtnAction, "scaleX", 1f, 1.05f, 0.9f);
        ObjectAnimator obAnim2 = ObjectAnimator.ofFloat(mBtnAction, "scaleY", 1f, 1.05f, 0.9f);
        // The pulse runs until cancelAnimation. Each 800 ms cycle scales 1, then 1.05, then 0.9.
        obAnim1.setRepeatCount(ValueAnimator.INFINITE);
        obAnim2.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorSet.playTogether(obAnim1, obAnim2);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new BraetheInterpolator());
        mAnimatorSet.start();
    }

    public void cancelAnimation() {
        // Only a running set is cancelled; one that never started or has ended is left as is.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
    }

    private void stopMarquee() {
        isMarqueeRunning = false;
        // This also ends a spin: the next START_GAME message moves the focus, finds the flag false
        // and neither requeues nor calls onPanelStateStop.
        isGameRunning = false;
        isTryToStop = false;
    }

    public void setAwardAllConfig() {
        itemView1.bind(R.drawable.huodong_shoujisuipian_icon, "P30手机碎片*1");
        // Two cells get -1 in place of a drawable resource.
        itemView2.bind(-1, "换个姿势\n再来一次");
        itemView3.bind(R.drawable.huodong_penqiang_icon, "喷枪*2");
        itemView4.bind(R.drawable.huodong_tishi_icon, "GPS*2");
        itemView6.bind(R.drawable.huodong_youqitong_icon, "油漆桶*1");
        itemView7.bind(R.drawable.huodong_youqitong_icon, "油漆桶*3");
        itemView8.bind(R.drawable.huodong_shoujisuipian_icon, "P30手机碎片*2");
        itemView9.bind(-1, "哎嘛！\n谢谢参与");

        // The remaining-chances count is fixed at 30 here.
        int count = 30;   //count of opportunities
        updateActionButton(count);
    }

    public void updateActionButton(int count) {
        mTextAwardCount.setVisibility(VISIBLE);
        mTextAwardCount.setText("当前剩余" + count + "次机会");
        findViewById(R.id.choujiangbtn).setVisibility(View.VISIBLE);
    }

    public void changeStartBtnStatus(boolean enbale) {
        // Disabling only blocks taps and leaves a running pulse alone; enabling starts the pulse
        // again.
        mBtnAction.setClickable(enbale);
        if (enbale) {
            runScaleAnimation();
        }
    }

    private void startMarquee() {
        isMarqueeRunning = true;
        mHandler.sendEmptyMessageDelayed(START_MARQUEE, 250);
    }

    private long getInterruptTime() {
        // Each call counts one step. Before the first full lap the delay stays 150; from step 8 (8
        // / 8 = 1) it drops by 10 per step and reaches 50 at step 17. After tryToStop it rises by
        // 10 per step, so going from 50 back to 150 takes ten steps, and the clamp holds it there.
        currentTotal++;
        if (isTryToStop) {     //转动末尾逐渐减速
            currentSpeed += 10;
            if (currentSpeed > DEFAULT_SPEED) {
                currentSpeed = DEFAULT_SPEED;
            }
        } else {     //转动开始逐渐加速
            if (currentTotal / itemViewArr.length > 0) {   // speed up after the first full lap
                currentSpeed -= 10;
            }
            if (currentSpeed < MIN_SPEED) {
                currentSpeed = MIN_SPEED;
            }
        }
        return currentSpeed;
    }

    /**
     * Clears any old stop request and resets the delay and the step count before the first step is
     * queued. The pulse is cancelled so the button stays still during the spin.
     */
    public void startGame() {
        cancelAnimation();
        mHandler.sendEmptyMessage(RECOVER_IMG);
        isGameRunning = true;
        isTryToStop = false;
        currentSpeed = DEFAULT_SPEED;
        currentTotal = 0;
        // This call counts as step 1 and returns 150, so the first step waits 150 ms and the first
        // lap ends at step 8.
        mHandler.sendEmptyMessageDelayed(START_GAME, getInterruptTime());
    }

    public void tryToStop(int stayIndex) {
        // The spin keeps going and lands here only after slowing back to 150 ms; a call made
        // before startGame has no effect, since startGame clears isTryToStop.
        this.stayIndex = stayIndex;
        Log.e(TAG, "====stayIndex===" + this.stayIndex);
        isTryToStop = true;
    }

    public void setPanelStateListener(LotteryPanelStateListener listener) {
        panelStateListener = listener;
    }

    private void setActionButtonText(boolean canWatchVideo) {
    }
}
