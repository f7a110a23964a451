/*
 * Shows a double-reward badge whose tap opens a confirm dialog or plays a reward video, and whose
 * countdown follows a round kept by the shared DoubleAwardManager. A video that is closed or
 * watched in full calls startNewRound. That registers a listener on the manager, starts the
 * manager's round and turns on double awards in GamePropsCountHelper, and the listener's onFinish
 * undoes it. The two dialog flags let each kind of dialog appear at most once per view; after
 * that, taps go straight to the video. clearTimer detaches the view and destroys the ad helper,
 * and pause and resume are passed on to the manager.
 */
package com.daltedex.module_pixelpaint.view.double_award;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.dialog.DialogManager;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.DateUtil;

import java.util.List;

public class DoubleAwardTreasureView extends FrameLayout {
    private Context mContext;
    private View rootView;
    private TextView mCountdownText;
    private ImageView playIcon;
    private RewardVideoAdHelper adHelper;
    private DoubleAwardCountDownListener viewCountDownListener;

    private static final long ONE_ROUND_TIME_IN_MILLS = 3 * 60 * 1000;  //each time buy 3 mins.
    /**
     * 180 seconds; used only to fill the start label of the extend dialog.
     */
    private static final int ONE_ROUND_TIME_IN_SECS = (int) (ONE_ROUND_TIME_IN_MILLS / 1000L); //s
    private static final long SEC_INTERVAL_MILLS = 1000L; //1s

    /**
     * Set when the dialog for a fresh round is shown and cleared only in init, so from then on a
     * tap with no time left starts the video directly.
     */
    boolean showFirstDialog;
    /**
     * Set when the extend dialog appears while the timer runs; once true, a tap with time left
     * starts the video directly.
     */
    boolean showSecondDialog;

    public DoubleAwardTreasureView(Context context) {
        this(context, null);
    }

    public DoubleAwardTreasureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleAwardTreasureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // With this view as the parent, the layout is attached and rootView is this view itself,
        // so the click listener covers the whole badge.
        rootView = inflate(mContext, R.layout.item_double_award_treasure, this);

        mCountdownText = rootView.findViewById(R.id.count_down_timer);
        playIcon = rootView.findViewById(R.id.play_icon);
        // Both start hidden; the countdown appears with the first round, and the play icon appears
        // when a round ends or a dialog or tap reveals it.
        mCountdownText.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        showFirstDialog = false;
        showSecondDialog = false;
        // One helper serves every play on this view, and its callback decides whether a round
        // begins.
        adHelper = new RewardVideoAdHelper(mContext, Constants.AD_DOUBLE_AWARD_TU);
        adHelper.setCallback(new IVideoRewardCallback() {
            // Closing the video and watching it to the end both begin a round; a failed video
            // starts none and changes no state.
            @Override
            public void onVideoClosed(View view, List adAction) {
                startNewRound();
            }

            @Override
            public void onVideoFailed(View view, List adAction) {

            }

            @Override
            public void onVideoFull(View view, List adAction) {
                startNewRound();
                // After a full watch an info-flow ad is also started on the hosting activity.
                InfoFlowAdHelper.startInfoFlowAd(ContextUtil.getActivityFromView(DoubleAwardTreasureView.this), Constants.AD_INFOFLOW_TU);
            }
        });
        rootView.setOnClickListener(clickListener);
    }

    /**
     * Each call replaces the listener of the last round with a fresh one and keeps it in
     * viewCountDownListener, which clearTimer later removes. Its onFinish hides the countdown,
     * brings back the play icon and resets the award multiplier.
     */
    private void startNewRound() {
        mCountdownText.setVisibility(View.VISIBLE);
        // Dropping the last round's listener first keeps one view listener on the manager, so two
        // rounds' listeners do not both write the text or both reset the multiplier.
        DoubleAwardManager.getInstance().removeCountDownListener(viewCountDownListener);
        viewCountDownListener = new DoubleAwardCountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                setCountDownText(DateUtil.parseCountdown(millisUntilFinished, false));
            }

            @Override
            public void onFinish() {
                if (mCountdownText != null) {
                    mCountdownText.setVisibility(View.GONE);
                }
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                GamePropsCountHelper.getInstance().resetAwardMulti();
            }
        };
        // The listener is registered before the manager's round starts, so it is in place for that
        // round's ticks and its finish.
        DoubleAwardManager.getInstance().addCountDownListener(viewCountDownListener);
        DoubleAwardManager.getInstance().startNewRound();
        GamePropsCountHelper.getInstance().startDoubleAward();
        //奖励翻倍，每次3分钟
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Remaining time picks the branch: with time left the tap extends a running round, and
            // without it the tap opens a new one.
            if (DoubleAwardManager.getInstance().getRemainTime() > 0) {
                if (!showSecondDialog) {
                    //展示弹框并传入剩余时长
                    showConfirmDialog(DoubleAwardManager.getInstance().getRemainTime());
                } else {
                    //直接看第二次视频
                    if (adHelper != null) {
                        // A video from here reaches startNewRound through the callback, and the
                        // play icon stays visible.
                        adHelper.startRewardAD(view, null);
                    }
                    if (playIcon != null) {
                        playIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!showFirstDialog) {
                    //首次弹框
                    showConfirmDialog(DoubleAwardManager.getInstance().getRemainTime());
                } else {
                    if (adHelper != null) {
                        adHelper.startRewardAD(view, null);
                    }
                    if (playIcon != null) {
                        // The icon stays only if the extend dialog has been seen; otherwise it
                        // hides while the first video plays.
                        playIcon.setVisibility(showSecondDialog ? View.VISIBLE : View.GONE);
                    }
                }
            }
            // Recorded on every tap, whichever branch ran.
            StatRecorder.record(StatConst.MATRIX_PATH, "paint_details_doublebuff_click", 1);
        }
    };

    private void setCountDownText(String time) {
        if (mCountdownText != null) {
            mCountdownText.setText(time);
        }
    }

    private void showConfirmDialog(long remainTime) {
        // A dead activity cannot host the dialog; returning here leaves both flags unset, so the
        // next tap tries the dialog again.
        if (!ContextUtil.activityIsAlive(mContext)) {
            return;
        }
        // The dialog kind comes from the manager's timer state, not from remainTime: a running
        // timer gives the extend dialog with progress, otherwise the plain opening dialog appears.
        boolean isSecondDialog = DoubleAwardManager.getInstance().isTimerRunning();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_double_award, null, false);
        View startPlay = view.findViewById(R.id.start_play);
        TextView startText = view.findViewById(R.id.start_text);
        TextView hintText = view.findViewById(R.id.hint_text);
        View remainHint = view.findViewById(R.id.remain_hint);
        ProgressBar progressBar = view.findViewById(R.id.remain_progress);
        TextView progressText = view.findViewById(R.id.progress_text);
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        Dialog dialog = DialogManager.buildBaseDialog(mContext, view, null);
        // Outside touches and back presses cannot close it, so only the close and start buttons
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (isSecondDialog) {
            showSecondDialog = true;
            remainHint.setVisibility(View.VISIBLE);  //剩余时间提示
            progressBar.setProgress(getProgress(remainTime));  //进度条
            progressText.setText(String.format(mContext.getResources().getString(R.string.double_progress_text), DateUtil.parseCountdown(remainTime, false)));  //进度文字
            hintText.setText(getResources().getString(R.string.double_props_desc_plus));  //双倍道具描述语
            startText.setText(String.format(mContext.getResources().getString(R.string.double_progress_start), ONE_ROUND_TIME_IN_SECS));
            // While the dialog is open this listener refreshes the bar and text on each tick and
            // shows zero at the finish.
            DoubleAwardCountDownListener dialogListener = new DoubleAwardCountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    progressBar.setProgress(getProgress(millisUntilFinished));
                    progressText.setText(getProgressText(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    progressBar.setProgress(getProgress(0));
                    progressText.setText(getProgressText(0));
                }
            };
            //第二次弹框，每秒回调刷新进度条
            DoubleAwardManager.getInstance().addCountDownListener(dialogListener);
            // Both buttons dismiss the dialog, so this takes the listener off the shared manager
            // and no later ticks reach the discarded dialog views.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DoubleAwardManager.getInstance().removeCountDownListener(dialogListener);
                }
            });
        } else {
            showFirstDialog = true;
            hintText.setText(getResources().getString(R.string.double_props_desc));
            remainHint.setVisibility(View.GONE);
            startText.setText(mContext.getResources().getString(R.string.double_props_start));
        }

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without watching brings the play icon back.
                dialog.dismiss();
                if (playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        startPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (adHelper != null) {
                    adHelper.startRewardAD(view, null);
                }
                if (playIcon != null) {
                    // The icon stays for an extension and hides while a first video plays.
                    playIcon.setVisibility(isSecondDialog ? View.VISIBLE : View.GONE);
                }
                if (isSecondDialog) {
                    StatRecorder.record(StatConst.MATRIX_PATH, "paint_details_doublebuff_180append", 1);
                } else {
                    StatRecorder.record(StatConst.MATRIX_PATH, "paint_details_doublebuff_openconfirm", 1);
                }
            }
        });
    }

    //计算进度
    private int getProgress(long millisUntilFinished) {
        // Measures the remaining time against the smallest whole number of rounds greater than it:
        // 90,000 ms gives 90,000 / 180,000 = 50, 270,000 ms gives 270,000 / 360,000 = 75, exactly
        // 180,000 ms counts as two rounds and gives 50, and zero gives 0.
        return (int) ((float) millisUntilFinished / (ONE_ROUND_TIME_IN_MILLS * (int) (millisUntilFinished / ONE_ROUND_TIME_IN_MILLS + 1)) * 100);
    }

    private String getProgressText(long millisUntilFinished) {
        return String.format(mContext.getResources().getString(R.string.double_progress_text), DateUtil.parseCountdown(millisUntilFinished, false));
    }


    //清除计时器
    public void clearTimer() {
        // Detaches only this view's round listener; a dialog's listener leaves when its dialog is
        // dismissed. The ad helper is destroyed as well, so call this when the view is done.
        if (viewCountDownListener != null) {
            DoubleAwardManager.getInstance().removeCountDownListener(viewCountDownListener);
        }
        if (adHelper != null) {
            adHelper.onDestroy();
        }
        viewCountDownListener = null;
    }

    public void pauseTimer() {
        // Pause and resume act on the manager's timer, not on this view alone, so they affect
        // every listener registered there.
        DoubleAwardManager.getInstance().pauseTimer();
    }

    public void resumeTimer() {
        DoubleAwardManager.getInstance().resumeTimer();
    }

}
