/*
 * Draws a screen-wide drawing progress bar with three prop milestones and a percentage popup, and
 * lets the user claim each milestone's prop once per material. setMaterialId and setRefreshTools
 * should be set before setProgress. setProgress lights up reached nodes, shows a claim prompt
 * where the per-material preference key is still 0, and attaches a click listener that opens a
 * reward dialog. Closing that dialog grants the prop at the default rate, while its double button
 * plays a reward video through RewardVideoAdHelper, whose callbacks reach claimReward. Both claim
 * paths write the preference key, hide the prompt, detach the node's listener and notify
 * IOnRefreshCallback.
 */
package com.daltedex.module_pixelpaint.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.dialog.DialogManager;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NodeProgressBar extends RelativeLayout {
    private Context mContext;
    /**
     * Node icons and claim prompts keyed by node index 0..2, filled in initWidget and read by
     * setProgress, the click handler and claimReward.
     */
    private SparseArray<ImageView> mNodes;
    private SparseArray<View> mPrompts;
    private ProgressBar mProgressbar;
    private TextView mProgressPopup;
    /**
     * Index i lines up with mNodePropertyType and mPropertiesResId, so all three arrays must keep
     * the same length and order; values are fractions from 0 to 1.
     */
    private float[] mNodeProgress = {0.2f, 0.5f, 0.75f};//道具节点 显示的位置
    //各节点对应的道具类型
    private int[] mNodePropertyType = {GameProps.BOMB, GameProps.MAGIC_ERASER, GameProps.BUCKET};
    private int[] mPropertiesResId = {R.drawable.progress_prop_penqiang, R.drawable.progress_prop_mofabang, R.drawable.progress_prop_youqitong};
    /**
     * Alpha out of 255 for nodes not yet reached; reached nodes get 255.
     */
    private static final int ALPHA_VALUE = 122;
    /**
     * Prefix of the preference key "PROPERTY_REWARD_<materialId>_<type>" that marks a milestone as
     * claimed; a stored 0 means unclaimed.
     */
    public static final String PROPERTY = "PROPERTY_REWARD";
    private String mMaterialId;
    private IOnRefreshCallback mRefreshCallback;
    private RewardVideoAdHelper mAdHelper;
    /**
     * Last reward dialog shown; a node click is ignored while it is still showing, so one tap
     * cannot stack two dialogs.
     */
    private Dialog mRewardDialog;

    private FrameLayout progressLayout;

    public NodeProgressBar(Context context) {
        this(context, null);
    }

    public NodeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NodeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mNodes = new SparseArray<>();
        mPrompts = new SparseArray<>();
        // One ad helper serves every double claim; playInDrawingIncentiveAd replaces its callback
        // each time.
        mAdHelper = new RewardVideoAdHelper(mContext, Constants.AD_IN_DRAW_TU_2);
        initWidget();
    }

    private void initWidget() {
        // Children are not clipped, so the popup and nodes, placed with translations, can draw
        // outside this layout's bounds.
        setClipChildren(false);
        setClipToPadding(false);

        progressLayout = (FrameLayout) inflate(mContext, R.layout.view_draw_progress, null);
        mProgressbar = progressLayout.findViewById(R.id.progress_bar_drawing);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressLayout.setLayoutParams(params);
        this.addView(progressLayout);
        // Width is forced to the display width, which getTranslateX and getPopupBackgroundRes also
        // treat as the full bar length.
        progressLayout.getLayoutParams().width = DensityUtil.getDisplayMetrics().widthPixels;//按屏幕宽度显示
        for (int i = 0; i < mNodeProgress.length; i++) {
            LinearLayout nodeLayout = (LinearLayout) inflate(mContext, R.layout.view_draw_progress_node, null);
            nodeLayout.setTag(i);
            View claimPrompt = nodeLayout.findViewById(R.id.view_claim_prompt);
            claimPrompt.setVisibility(GONE);
            ImageView imgNode = nodeLayout.findViewById(R.id.img_node);
            imgNode.setImageResource(mPropertiesResId[i]);
            imgNode.setImageAlpha(ALPHA_VALUE);
            // Nodes are spaced evenly by count, not by mNodeProgress. On a 1080 px screen the
            // offset is 1080 / 4 = 270, so nodes sit at 270, 540 and 810 px, each shifted left by
            // 15 dp.
            int offset = DensityUtil.getDisplayMetrics().widthPixels / (mNodeProgress.length + 1);
            nodeLayout.setTranslationX(offset * (i + 1) - DensityUtil.dp2px(15));
            nodeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            progressLayout.addView(nodeLayout);
            // The ImageView, not the node layout, is stored, so setProgress attaches click
            // listeners to the icon itself.
            mNodes.put(i, imgNode);
            mPrompts.put(i, claimPrompt);
        }

        mProgressPopup = (TextView) View.inflate(mContext, R.layout.view_progress_popup, null);
        mProgressPopup.setBackgroundResource(R.drawable.progress_bg_left);
        mProgressPopup.setText(String.format("%1$d%%", 0));
        // Lifts the popup by its own height, then lowers it by half the node height plus 1.5 dp,
        // placing it against the node row.
        int offsetPopup = (mContext.getResources().getDimensionPixelSize(R.dimen.progress_node_height)) / 2 + DensityUtil.dp2px(1.5f) - mContext.getResources().getDimensionPixelSize(R.dimen.progress_popup_height);
        mProgressPopup.setTranslationY(offsetPopup);
        LayoutParams paramsPop = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mProgressPopup.setLayoutParams(paramsPop);
        this.addView(mProgressPopup);

    }

    //点击领取道具，展示加倍领取弹窗
    private void setOnClickProperty(final View nodeLayout, final int position) {
        // Called from setProgress on every update while the node's prompt is visible, so the
        // listener is replaced each time; position indexes the node arrays.
        TLog.i(NodeProgressBar.class, "nodeLayout = [%s] position  = [%s]", nodeLayout, position);
        nodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View propertyView) {
                TLog.i(NodeProgressBar.class, "propertyView = %s position = [%s]", propertyView, position);
                if (propertyView == null || (mRewardDialog != null && mRewardDialog.isShowing()))
                    return;
                // The dialog shows the node's prop type and the default award count, and its
                // buttons come back to the listener below.
                mRewardDialog = DialogManager.showRewardPropertyDialog2(ContextUtil.getActivityFromView(NodeProgressBar.this), mNodePropertyType[position], GamePropsCountHelper.getInstance().getAwardCount(GamePropsCountHelper.TYPE_PROGRESS_DEFAULT), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TLog.i(NodeProgressBar.class, "vv = %s", v);
                        // Button clicks arriving after the activity is gone are dropped.
                        if (!ContextUtil.activityIsAlive(mContext))
                            return;
                        if (v != null && v.getId() == R.id.tv_click_to_claim_double) {
                            // The list carries the prop type at index 0 and the node index at
                            // index 1, the layout that claimReward reads back.
                            ArrayList list = new ArrayList();
                            list.add(mNodePropertyType[position]);
                            list.add(position);
                            playInDrawingIncentiveAd(v, list);
                            StatRecorder.record(StatConst.MATRIX_PATH, "key_click_double_button", mNodeProgress[position]);
                        }

                        if (v != null && v.getId() == R.id.img_click_to_close) {
                            // Closing grants the prop at the default rate and does the same
                            // bookkeeping as claimReward: the prompt is hidden, the key is set
                            // nonzero, the refresh callback fires and the listener is removed.
                            GamePropsCountHelper.getInstance().sendAwardProp(mNodePropertyType[position], GamePropsCountHelper.TYPE_PROGRESS_DEFAULT);
                            mPrompts.get(position).setVisibility(GONE);
                            PrefUtil.setKey(String.format("%s_%s_%s", NodeProgressBar.PROPERTY, mMaterialId, mNodePropertyType[position]), 8);
                            if (mRefreshCallback != null)
                                mRefreshCallback.onRefresh(mNodePropertyType[position]);
                            propertyView.setOnClickListener(null);
                            StatRecorder.record(StatConst.MATRIX_PATH, "key_click_to_close_reward_dialog", mNodeProgress[position]);
                        }
                    }
                });
                StatRecorder.record(StatConst.MATRIX_PATH, "key_click_milestone", mNodeProgress[position]);
            }
        });
    }

    /**
     * progress is a fraction from 0 to 1. Each node's icon turns opaque once progress reaches its
     * threshold, and its prompt shows only when the node is reached and its key is still 0. For
     * example, at 0.6 nodes 0 and 1 are lit and node 2 stays dimmed.
     */
    public void setProgress(final float progress) {
        if (mNodes != null && mPrompts != null)
            for (int i = 0; i < mNodeProgress.length; i++) {
                mNodes.get(i).setImageAlpha(progress >= mNodeProgress[i] ? 255 : ALPHA_VALUE);
                // The key includes mMaterialId, so setMaterialId must come first; String.format
                // writes a null id as "null".
                boolean visible = progress >= mNodeProgress[i] && PrefUtil.getKeyInt(String.format("%s_%s_%s", PROPERTY, mMaterialId, mNodePropertyType[i]), 0) == 0;
                mPrompts.get(i).setVisibility(visible ? VISIBLE : GONE);
                if (visible)
                    setOnClickProperty(mNodes.get(i), i);
            }
        // Both the bar and the popup use whole percent: 0.456 truncates to 45, and the popup shows
        // "45%".
        mProgressbar.setProgress((int) (progress * 100));

        mProgressPopup.setBackgroundResource(getPopupBackgroundRes(progress));
        mProgressPopup.setText(String.format("%1$d%%", (int) (progress * 100)));
        // The x translation is applied in a posted runnable, so it runs on a later UI-thread pass
        // using the progress captured at call time.
        post(new Runnable() {
            @Override
            public void run() {
                mProgressPopup.setTranslationX(getTranslateX(progress));
            }
        });
    }

    /**
     * Picks the popup background by edge. offset is half the popup width as a fraction of the
     * screen width; progress within that distance of the left or right end gets the left or right
     * drawable, and anything else gets the centered one.
     */
    private int getPopupBackgroundRes(float progress) {
        int res = R.drawable.progress_bg_left;
        int total = DensityUtil.getDisplayMetrics().widthPixels;
        float offset = ((mContext.getResources().getDimensionPixelSize(R.dimen.progress_popup_width)) / 2f) / total;
        if (progress < offset) {
            res = R.drawable.progress_bg_left;
        } else if (progress > 1 - offset) {
            res = R.drawable.progress_bg_right;
        } else {
            res = R.drawable.progress_bg;
        }
        return res;
    }

    /**
     * Turns progress into the popup's x position in px, using the same three cases as
     * getPopupBackgroundRes. With a 1080 px screen and a 120 px popup, offset is 60/1080 ≈ 0.056:
     * progress 0.03 gives 32 (no shift), 0.5 gives 540 - 60 = 480 (centered) and 0.97 gives 1047 -
     * 120 = 927 (right edge aligned).
     */
    public int getTranslateX(float progress) {
        int translation = 0;
        int total = DensityUtil.getDisplayMetrics().widthPixels;
        float offset = ((mContext.getResources().getDimensionPixelSize(R.dimen.progress_popup_width)) / 2f) / total;
        translation = (int) (DensityUtil.getDisplayMetrics().widthPixels * progress);
        if (progress < offset) {
            //靠左时不做偏移
        } else if (progress > 1 - offset) {
            translation = translation - mContext.getResources().getDimensionPixelSize(R.dimen.progress_popup_width);
        } else {
            translation = (int) (translation - (mContext.getResources().getDimensionPixelSize(R.dimen.progress_popup_width)) / 2f);
        }
        return translation;
    }

    /**
     * Nothing happens when mAdHelper is null; otherwise the helper gets a new callback and then
     * the video starts with the [type, position] list.
     */
    private void playInDrawingIncentiveAd(final View clickView, final List<Object> list) {
        TLog.i(NodeProgressBar.class, "playInDrawingIncentiveAd");
        if (mAdHelper != null) {
            // A fully watched video and a closed video with a non-null list both lead to
            // claimReward, using the list the helper hands back. Only the full-watch path also
            // opens an info-flow ad from the clicked view's activity.
            mAdHelper.setCallback(new IVideoRewardCallback() {
                @Override
                public void onVideoFull(View view, List list) {
                    TLog.i(NodeProgressBar.class, "onVideoFull view = [%s]", view);
                    if (list != null) {
                        claimReward(list);
                        InfoFlowAdHelper.startInfoFlowAd(ContextUtil.getActivityFromView(clickView), Constants.AD_INFOFLOW_TU);
                    }
                }

                @Override
                public void onVideoClosed(View view, List rewardList) {
                    TLog.i(NodeProgressBar.class, "onVideoClosed view = [%s]", view);
                    if (rewardList != null) {
                        claimReward(rewardList);
                    }
                }

                @Override
                public void onVideoFailed(View view, List rewardList) {
                    // A failed video only logs. The node keeps its prompt and click listener, so
                    // the user can try again.
                    TLog.w(NodeProgressBar.class, "onVideoFailed view = [%s]", view);
                }
            });
            mAdHelper.startRewardAD(clickView, list);
        }
    }

    /**
     * Index 0 must hold a boxed int prop type for the casts to succeed. When a node index is
     * present at index 1, that node's prompt is hidden and its click listener is removed.
     */
    private void claimReward(List list) {
        if (list != null) {
            // The list holds the property type; this grant uses TYPE_PROGRESS_WITH_AD, while the close
            // path grants with TYPE_PROGRESS_DEFAULT.
            GamePropsCountHelper.getInstance().sendAwardProp((int) list.get(0), GamePropsCountHelper.TYPE_PROGRESS_WITH_AD);
            // Same key and value as the close path, so later setProgress calls keep this node's
            // prompt hidden.
            PrefUtil.setKey(String.format("%s_%s_%s", PROPERTY, mMaterialId, list.get(0)), 8);
            if (mRefreshCallback != null)
                mRefreshCallback.onRefresh((int) list.get(0));

            if (list != null && list.size() > 1) {
                mPrompts.get((int) list.get(1)).setVisibility(GONE);
                mNodes.get((int) list.get(1)).setOnClickListener(null);
            }
        }
    }

    /**
     * Scopes the claim keys to one material; call this before setProgress.
     */
    public void setMaterialId(String materialId) {
        mMaterialId = materialId;
    }

    public void setRefreshTools(IOnRefreshCallback refreshTools) {
        mRefreshCallback = refreshTools;
    }

    /**
     * Receives the claimed prop type after each grant, from either the close path or claimReward.
     */
    public interface IOnRefreshCallback {
        void onRefresh(int propertyType);
    }
}
