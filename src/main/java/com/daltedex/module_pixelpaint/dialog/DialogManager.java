/*
 * Builds and shows the module's dialogs. The four build methods wrap a content view in a
 * BaseDialog with a transparent background. They differ in theme, size, gravity and animation, and
 * in whether they show the dialog: three show it before adjusting the window attributes, while
 * buildBlankDialog leaves showing to the caller. The show methods inflate a reward or prize layout
 * and pass it to buildBaseDialog. They then fill in icons and text and wire click handlers that
 * dismiss the dialog and call the caller's listener. Each show method first checks that the
 * activity is alive and does nothing, or returns null, when it is not.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.bean.GamePropBean;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.util.ContextUtil;

import java.util.List;

public class DialogManager {

    public static final String TAG = "DialogManager";

    /**
     * Sizes the window to the full screen width in pixels and the full parent height, with a fixed
     * -100 px y offset. The values are written after show(), and setAttributes pushes them onto
     * the already visible window.
     */
    public static Dialog buildFullscreenDialog(Context context, View root, String name) {
        Dialog dialog = new BaseDialog(context, R.style.popupFullscreenDialog);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView. The cast on the next line is needed because the
        // dialog is held as a plain Dialog while setName belongs to BaseDialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((BaseDialog) dialog).setName(name);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.y = -100;
        attr.width = metrics.widthPixels;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(attr);

        return dialog;
    }

    /**
     * Shortcut for the four-argument form with a y offset of 0.
     */
    public static Dialog buildBaseDialog(Context context, View root, String name) {
        return buildBaseDialog(context, root, name, 0);
    }

    /**
     * Touching outside does not close this dialog, and it animates with dialog_animation. Its
     * width is 80% of the screen width, and its height follows the content. The yOffset is written
     * to the window's y attribute unchanged. A caller that wants outside touches to close it must
     * call setCanceledOnTouchOutside(true) after this returns, as showRewardPropertyDialog does.
     */
    public static Dialog buildBaseDialog(Context context, View root, String name, int yOffset) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setName(name);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.show();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.y = yOffset;
        // The cast truncates toward zero, so a 1080 px screen gives 864 px and 1081 px gives
        // 864.8, stored as 864.
        attr.width = (int) (metrics.widthPixels * 0.8);
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attr);

        return dialog;
    }

    /**
     * Unlike the other builders, this one never calls show(), so the caller must show the returned
     * dialog. The attributes set here (full screen width, content height) take effect when it
     * does. It has no window animation, and outside touches do not cancel it.
     */
    public static Dialog buildBlankDialog(Context context, View root, String name) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setName(name);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = metrics.widthPixels;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attr);

        return dialog;
    }

    /**
     * Anchors the shown dialog to the bottom edge at full width and content height. The
     * outside-touch setting is left as BaseDialog and its theme give it.
     */
    public static Dialog buildBottomDialog(Context context, View root, String name) {
        BaseDialog dialog = new BaseDialog(context);
        dialog.setName(name);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation);
        dialog.show();

        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attr.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(attr);

        return dialog;
    }

    /**
     * Shows a reward popup with an icon for rewardType and rewardNumber as plain digits, so 5
     * shows "5". Nothing is returned. The popup closes through the close text, an outside touch or
     * the back key, and only the close text reaches clickListener.
     */
    public static void showRewardPropertyDialog(final Activity activity, int rewardType, int rewardNumber,
                                                final View.OnClickListener clickListener) {
        if (!ContextUtil.activityIsAlive(activity)) {
            return;
        }

        // Inflated with no parent, so the layout root's own size params are dropped and the window
        // attributes set in buildBaseDialog decide the size.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dailog_reward_property, null);
        final Dialog dialog = DialogManager.buildBaseDialog(activity, view, null);
        // Overrides the builder's setting so an outside touch closes this popup; closing that way
        // skips clickListener.
        dialog.setCanceledOnTouchOutside(true);

        ImageView imageView = view.findViewById(R.id.img_property_icon);
        TextView tvRewardNumber = view.findViewById(R.id.tv_reward_count);
        TextView tvClick = view.findViewById(R.id.tv_click_to_close);

        // Types 0–4 each pick an icon; any other type keeps the magic eraser icon.
        int imgResourceId = R.drawable.magic_eraser;
        switch (rewardType) {
            case GameProps.BOMB:
                imgResourceId = R.drawable.popup_daoju_penqian_big_icon;
                break;
            case GameProps.MAGIC_ERASER:
                imgResourceId = R.drawable.popup_daoju_mofabang_big_icon;
                break;
            case GameProps.PROMPT:
                imgResourceId = R.drawable.popup_daoju_tips__big_icon;
                break;
            case GameProps.PROTECT:
                imgResourceId = R.drawable.popup_daoju_suo_big_icon;
                break;
            case GameProps.BUCKET:
                imgResourceId = R.drawable.popup_daoju_youqitong_big_icon;
                break;
            default:
                break;
        }
        imageView.setImageResource(imgResourceId);
        tvRewardNumber.setText(String.valueOf(rewardNumber));

        // The activity check stops the handler from touching a dialog whose activity is gone. The
        // dialog is dismissed before clickListener runs, so the listener sees it already closed
        // and receives the tapped text view.
        tvClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextUtil.activityIsAlive(activity)) {
                    return;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Variant that pairs each icon with a claim text and returns the dialog. It cannot be
     * cancelled by the back key or by touching outside, so the two wired views are the only way
     * out.
     */
    public static Dialog showRewardPropertyDialog2(final Activity activity, int rewardType, int rewardNumber,
                                                   final View.OnClickListener clickListener) {
        if (!ContextUtil.activityIsAlive(activity)) {
            return null;
        }

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dailog_in_drawing_reward, null);
        final Dialog dialog = DialogManager.buildBaseDialog(activity, view, null);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        ImageView imageView = view.findViewById(R.id.img_property_icon);
        View tvClaimDouble = view.findViewById(R.id.tv_click_to_claim_double);
        ImageView imgClose = view.findViewById(R.id.img_click_to_close);
        TextView tvDescription = view.findViewById(R.id.tv_reward_description);

        // The defaults match the BOMB case, so any rewardType not listed below shows the bomb icon
        // and text.
        int imgResourceId = R.drawable.popup_daoju_penqian_big_icon;
        int tipResource = R.string.pixel_painting_claim_penqiang;
        switch (rewardType) {
            case GameProps.BOMB:
                imgResourceId = R.drawable.popup_daoju_penqian_big_icon;
                tipResource = R.string.pixel_painting_claim_penqiang;
                break;
            case GameProps.MAGIC_ERASER:
                imgResourceId = R.drawable.popup_daoju_mofabang_big_icon;
                tipResource = R.string.pixel_painting_claim_mofabang;
                break;
            case GameProps.PROMPT:
                imgResourceId = R.drawable.popup_daoju_tips__big_icon;
                tipResource = R.string.pixel_painting_claim_gps;
                break;
            case GameProps.PROTECT:
                imgResourceId = R.drawable.popup_daoju_suo_big_icon;
                tipResource = R.string.pixel_painting_claim_hudun;
                break;
            case GameProps.BUCKET:
                imgResourceId = R.drawable.popup_daoju_youqitong_big_icon;
                tipResource = R.string.pixel_painting_claim_youqitong;
                break;
            default:
                break;
        }
        imageView.setImageResource(imgResourceId);
        tvDescription.setText(tipResource);

        // One listener serves both the claim-double view and the close image. Both dismiss first
        // and then call clickListener, so the caller must tell them apart by the view it is
        // passed.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextUtil.activityIsAlive(activity)) {
                    return;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };

        tvClaimDouble.setOnClickListener(onClickListener);
        imgClose.setOnClickListener(onClickListener);
        return dialog;
    }

    /**
     * Shows an offer popup with a small prop icon, the caller's description string resource and
     * the count prefixed with x. Only the claim view reaches clickListener. The close image, an
     * outside touch and the back key all just close the popup.
     */
    public static Dialog showInDrawingAdDialog(final Activity activity, int rewardType, int rewardNumber, int descriptionTipResId,
                                               final View.OnClickListener clickListener) {
        if (!ContextUtil.activityIsAlive(activity)) {
            return null;
        }

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.dailog_in_drawing_ad, null);
        final Dialog dialog = DialogManager.buildBaseDialog(activity, view, null);
        dialog.setCanceledOnTouchOutside(true);

        final ImageView imageViewClose = view.findViewById(R.id.img_click_to_close);
        final ImageView imageViewIcon = view.findViewById(R.id.img_reward_icon);
        final TextView tvRewardNumber = view.findViewById(R.id.tv_reward_count);
        final TextView tvDescription = view.findViewById(R.id.tv_reward_description);
        final View tvReward = view.findViewById(R.id.tv_click_to_claim);

        // Uses the small icon set and has no BUCKET case, so BUCKET and any unlisted type show the
        // magic eraser icon.
        int imgResourceId = R.drawable.magic_eraser;
        switch (rewardType) {
            case GameProps.BOMB:
                imgResourceId = R.drawable.bomb;
                break;
            case GameProps.MAGIC_ERASER:
                imgResourceId = R.drawable.magic_eraser;
                break;
            case GameProps.PROMPT:
                imgResourceId = R.drawable.light;
                break;
            case GameProps.PROTECT:
                imgResourceId = R.drawable.protect;
                break;
            default:
                break;
        }

        imageViewIcon.setImageResource(imgResourceId);
        tvDescription.setText(descriptionTipResId);
        // %s on an int gives its decimal text, so 3 becomes "x3" and -1 becomes "x-1".
        tvRewardNumber.setText(String.format("x%s", rewardNumber));

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextUtil.activityIsAlive(activity)) {
                    return;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        tvReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ContextUtil.activityIsAlive(activity)) {
                    return;
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        return dialog;
    }

    /**
     * Collects the temporarily held prizes and, when there are any, credits them and shows them in
     * a dialog that only its confirm button closes. Returns null with no dialog when the activity
     * is gone or the list is null or empty.
     */
    public static Dialog showLotteryPropPrizeDialog(final Activity activity, final View.OnClickListener closeListener) {
        if (!ContextUtil.activityIsAlive(activity)) {
            return null;
        }

        List<GamePropBean> list = GamePropsCountHelper.getInstance().checkTempProp();
        if (list != null && list.size() > 0) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_lottery_prop_prize, null);
            final Dialog dialog = DialogManager.buildBaseDialog(activity, view, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            RelativeLayout penqiangIcon = view.findViewById(R.id.penqiang_icon);
            TextView penqiangCount = view.findViewById(R.id.penqiang_count);
            RelativeLayout youqitongIcon = view.findViewById(R.id.youqitong_icon);
            TextView youqitongCount = view.findViewById(R.id.youqitong_count);
            RelativeLayout tishiIcon = view.findViewById(R.id.tishi_icon);
            TextView tishiCount = view.findViewById(R.id.tishi_count);
            TextView confirm = view.findViewById(R.id.confirm_prop_prize);

            // Only BOMB, BUCKET and PROMPT get a visible row; other types are credited but not
            // displayed. If a type appears twice, its row shows the last count, while both counts
            // are sent. For example, [BOMB 2, PROMPT 1] shows "2" and "1" in two rows and credits
            // both.
            for (int i = 0; i < list.size(); i++) {
                GamePropBean propBean = list.get(i);
                if (propBean.getPropType() == GameProps.BOMB) {
                    penqiangIcon.setVisibility(View.VISIBLE);
                    penqiangCount.setText(String.valueOf(propBean.getCount()));
                } else if (propBean.getPropType() == GameProps.BUCKET) {
                    youqitongIcon.setVisibility(View.VISIBLE);
                    youqitongCount.setText(String.valueOf(propBean.getCount()));
                } else if (propBean.getPropType() == GameProps.PROMPT) {
                    tishiIcon.setVisibility(View.VISIBLE);
                    tishiCount.setText(String.valueOf(propBean.getCount()));
                }
                // The prop is credited and its temporary store set to 0 while the dialog is being
                // built, not on confirm. The reward therefore stands even if the user never taps
                // confirm, and a second call finds nothing left to show.
                GamePropsCountHelper.getInstance().sendProp(propBean.getPropType(), propBean.getCount());
                GamePropsCountHelper.getInstance().saveTempPropStorage(propBean.getPropType(), 0);
            }

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ContextUtil.activityIsAlive(activity)) {
                        return;
                    }

                    // The dialog is not cancelable, so this tap is the only shown path that closes
                    // it, and closeListener runs right after.
                    dialog.dismiss();
                    if (closeListener != null) {
                        closeListener.onClick(v);
                    }
                }
            });
            return dialog;
        }
        return null;
    }

    public interface OnItemClickListener {
        void onViewClick(View view);
    }
}
