/*
 * Runs the time-limited treasure box. startShow shows the box with its countdown and prepares a
 * reward video; a click on the box starts the video, and the video callbacks grant props through
 * GamePropsCountHelper. The first click ever shows a confirmation dialog and records in
 * preferences that it was shown, so later clicks start the video directly. adHelper is shared by
 * startShow, the click listener and clearTimer. A click starts a video only after startShow has
 * run, and clearTimer releases the helper.
 */
package com.daltedex.module_pixelpaint.activity_assist;

import android.util.Log;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.view.TimeLimitAwardView;

import java.util.ArrayList;
import java.util.List;

public class TimeLimitAwardAssist {
    /**
     * Used only for the "X" label. The amount actually granted comes from
     * GamePropsCountHelper.getAwardCount with TYPE_TIME_LIMIT_AWARD, which applies that class's
     * multiplier.
     */
    private static int AWARD_COUNT = 2;
    private static volatile TimeLimitAwardAssist INSTANCE;

    /**
     * Replaced on each startShow call and destroyed in clearTimer.
     */
    private RewardVideoAdHelper adHelper;

    private TimeLimitAwardAssist() {}

    public static TimeLimitAwardAssist getInstance(){
        if (INSTANCE == null){
            synchronized (TimeLimitAwardAssist.class){
                if (INSTANCE == null)
                    INSTANCE = new TimeLimitAwardAssist();
            }
        }
        return INSTANCE;
    }

    /**
     * Each call builds a new RewardVideoAdHelper from this view's context. Its callback captures
     * this view and this listener.
     */
    public void startShow(TimeLimitAwardView awardView, LimitAwardListener listener){
        awardView.setVisibility(View.VISIBLE);
        awardView.setCountText("X" + AWARD_COUNT);
        awardView.setOnClickListener(awardViewClickListener);
        awardView.showCountDown();
        adHelper = new RewardVideoAdHelper(awardView.getContext(), Constants.AD_TIME_LIMIT_REWARD);
        adHelper.setCallback(new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List data) {
                // The first list element is read as the prop type when it is an Integer; otherwise
                // 0 is passed on.
                int propType = 0;
                if (data != null && data.size() > 0 && data.get(0) instanceof Integer)
                    propType = (int) data.get(0);
                Log.d("onVideoClosed","get prop: "+propType);
                if (awardView != null) {
                    awardView.hideView();
                    // Hides the box before granting the props, then reports completion to the
                    // listener.
                    GamePropsCountHelper.getInstance().sendAwardProp(propType, GamePropsCountHelper.TYPE_TIME_LIMIT_AWARD);
                    if (listener != null)
                        listener.onFinish();
                }
            }

            @Override
            public void onVideoFailed(View view, List data) {
                Log.d("onVideoFailed","get prop failed");
                if (listener != null)
                    listener.onFailed();
            }

            @Override
            public void onVideoFull(View view, List data) {
                int propType = 0;
                if (data != null && data.size() > 0 && data.get(0) instanceof Integer)
                    propType = (int) data.get(0);
                Log.d("onVideoClosed","get prop: "+propType);
                if (awardView != null) {
                    awardView.hideView();
                    GamePropsCountHelper.getInstance().sendAwardProp(propType, GamePropsCountHelper.TYPE_TIME_LIMIT_AWARD);
                    if (listener != null)
                        listener.onFinish();
                }
                InfoFlowAdHelper.startInfoFlowAd(ContextUtil.getActivityFromView(awardView), Constants.AD_INFOFLOW_TU);
            }
        });
    }

    private View.OnClickListener awardViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v instanceof TimeLimitAwardView){
                final List typeList = new ArrayList();
                final TimeLimitAwardView view = (TimeLimitAwardView) v;
                // This list, holding the view's current prop type, is what gets passed to
                // startRewardAD.
                typeList.add(view.getCurrentPropType());
                // The flag is set as soon as the dialog is shown, before the user answers, so
                // later clicks skip the dialog even if this one is cancelled.
                if (PrefUtil.getKeyBoolean("has_showed_time_limit_dialog", false)){
                    if (adHelper != null)
                        adHelper.startRewardAD(v, typeList);
                    StatRecorder.record(StatConst.MATRIX_PATH, "key_click_time_efficient_treasure_box", 1);
                } else {
                    view.showConfirmDialog(new TimeLimitAwardView.ConfirmDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            if (adHelper != null)
                                adHelper.startRewardAD(v, typeList);
                            StatRecorder.record(StatConst.MATRIX_PATH, "key_click_time_efficient_treasure_box", 1);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    PrefUtil.setKey("has_showed_time_limit_dialog", true);
                }
            }
        }
    };

    /**
     * Stops the view's countdown and destroys the ad helper from the latest startShow, if there is
     * one.
     */
    public void clearTimer(TimeLimitAwardView awardView){
        awardView.clearTimer();
        if (adHelper != null)
            adHelper.onDestroy();
    }

    /**
     * onFinish follows a granted award; onFailed follows a failed video.
     */
    public interface LimitAwardListener {
        void onFailed();
        void onFinish();
    }
}
