/*
 * Runs a repeating timed prop box. showCountDown makes the view visible with a random prop icon, a
 * shaking animation and a 30-second countdown. When that countdown ends, hideView hides the view
 * and starts a 30-second wait that calls showCountDown again. Both methods cancel both
 * CountDownTimer fields before starting a new one, so only one phase runs at a time, and
 * clearTimer cancels both to break the loop. getCurrentPropType exposes the prop picked for the
 * current showing, and showConfirmDialog builds a dialog whose two buttons dismiss it and forward
 * to ConfirmDialogClickListener.
 */
package com.daltedex.module_pixelpaint.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.dialog.DialogManager;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.DateUtil;

public class TimeLimitAwardView extends FrameLayout {
    private Context mContext;
    private ImageView mIconView;
    private TextView mCountdownText;
    private TextView mPropCountText;
    private CountDownTimer mShowTimer;
    private CountDownTimer mHideTimer;
    private static final long MIN_INTERVAL_MILLS = 60 * 1000;
    /**
     * Length of both the visible countdown and the hidden wait.
     */
    private static final long HALF_MIN_INTERVAL_MILLS = 30 * 1000;
    private static final long SEC_INTERVAL_MILLS = 1000;
    /**
     * Stays 0 until the first showCountDown picks a prop, and keeps the last pick while the view
     * is hidden.
     */
    private int mCurrentPropType = 0;

    public TimeLimitAwardView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        mContext = context;
        init();
    }

    public TimeLimitAwardView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TimeLimitAwardView(Context context) {
        this(context,null);
    }

    private void init() {
        View parentView = inflate(mContext, R.layout.item_time_limit_award, this);
        mIconView = parentView.findViewById(R.id.treasure_icon);
        mCountdownText = parentView.findViewById(R.id.count_down_timer);
        mPropCountText = parentView.findViewById(R.id.prop_count);
    }

    /**
     * 显示倒计时
     */
    public void showCountDown() {
        // Cancelling both timers first keeps a repeated call from leaving two loops running.
        setVisibility(VISIBLE);
        if (mHideTimer != null){
            mHideTimer.cancel();
        }
        if (mShowTimer != null){
            mShowTimer.cancel();
        }
        mCountdownText.setVisibility(VISIBLE);
        // A new random prop is chosen on every showing, and the icon follows it.
        mCurrentPropType = GameProps.getRandomProp();
        setImageIcon(getPropIconResId(mCurrentPropType));
        shakeAnim();
        mShowTimer = new CountDownTimer(HALF_MIN_INTERVAL_MILLS,SEC_INTERVAL_MILLS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks about once a second, rewriting the remaining-time text.
                setCountDownText(DateUtil.parseCountdown(millisUntilFinished, false));
            }

            @Override
            public void onFinish() {
                // If the countdown expires without the user acting, the box hides and the wait
                // phase starts.
                hideView();
            }
        };
        mShowTimer.start();
        StatRecorder.record(StatConst.MATRIX_PATH,"key_show_time_efficient_treasure_box",1);
    }

    /**
     * 隐藏时效道具
     */
    public void hideView() {
        setVisibility(GONE);
        if (mShowTimer != null) {
            mShowTimer.cancel();
        }
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        // Stops the infinite shake started by showCountDown.
        clearAnimation();
        mHideTimer = new CountDownTimer(HALF_MIN_INTERVAL_MILLS,SEC_INTERVAL_MILLS) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // After the wait the box reappears; the cycle continues until clearTimer.
                showCountDown();
            }
        };
        mHideTimer.start();
    }

    /**
     * Cancels and drops both timers but leaves visibility and the animation as they are; a later
     * showCountDown restarts the loop.
     */
    public void clearTimer() {
        if (mShowTimer != null) {
            mShowTimer.cancel();
        }
        if (mHideTimer != null) {
            mHideTimer.cancel();
        }
        mShowTimer = null;
        mHideTimer = null;
    }

    public void setImageIcon(int resId) {
        if (mIconView != null) {
            // resId must name an existing drawable, since getDrawable throws
            // Resources.NotFoundException otherwise.
            Drawable drawable = getResources().getDrawable(resId);
            mIconView.setImageDrawable(drawable);
        }
    }

    public void setCountText(String countText) {
        if (mPropCountText != null){
            mPropCountText.setText(countText);
        }
    }
    public int getCurrentPropType() {
        return mCurrentPropType;
    }
    private void setCountDownText(String countDownText){
        mCountdownText.setText(countDownText);
    }

    private void shakeAnim(){
        // Moves the view 10 px left and back, 120 ms each way, overshooting past the end point. It
        // repeats until hideView calls clearAnimation.
        TranslateAnimation shakeAnimation = new TranslateAnimation(0,-10,0,0);
        shakeAnimation.setInterpolator(new OvershootInterpolator());
        shakeAnimation.setDuration(120);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        startAnimation(shakeAnimation);
    }

    /**
     * Types outside the five cases fall back to the same icon as BUCKET.
     */
    private int getPropIconResId(int propType) {
        int resId = R.drawable.daojishi_prop_youqitong;
        switch (propType){
            case GameProps.PROMPT:
                resId = R.drawable.daojishi_prop_tips;
                break;
            case GameProps.PROTECT:
                resId = R.drawable.daojishi_prop_suo;
                break;
            case GameProps.BUCKET:
                resId = R.drawable.daojishi_prop_youqitong;
                break;
            case GameProps.MAGIC_ERASER:
                resId = R.drawable.daojishi_prop_mofabang;
                break;
            case GameProps.BOMB:
                resId = R.drawable.daojishi_prop_penqiang;
                break;
        }
        return resId;
    }

    public interface ConfirmDialogClickListener{
        void onConfirm();
        void onCancel();
    }
    /**
     * Does nothing once the activity is gone; otherwise it builds the dialog from its layout and
     * records that it was shown.
     */
    public void showConfirmDialog(ConfirmDialogClickListener listener){
        if (!ContextUtil.activityIsAlive(mContext)){
            return;
        }
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_time_limit_prop, null);
        ImageView closeBtn = dialogView.findViewById(R.id.close_btn);
        View startBtn = dialogView.findViewById(R.id.start_btn);
        Dialog dialog = DialogManager.buildBaseDialog(mContext, dialogView, null);
        // The listener is called only from the two buttons below, so a touch outside dismisses the
        // dialog without onCancel.
        dialog.setCanceledOnTouchOutside(true);
        StatRecorder.record(StatConst.MATRIX_PATH,"key_show_time_efficient_treasure_box_dialog",1);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog first and then forwards to the listener, which
                // may be null.
                dialog.dismiss();
                if (listener != null){
                    listener.onCancel();
                }
                StatRecorder.record(StatConst.MATRIX_PATH,"key_click_time_efficient_treasure_box_dialog_close",1);
            }
        });

        startBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null){
                    listener.onConfirm();
                }
                StatRecorder.record(StatConst.MATRIX_PATH,"key_click_time_efficient_treasure_box_dialog_confirm",1);
            }
        });

    }

}
