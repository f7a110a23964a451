/*
 * Shows a fixed-size, centered tip dialog with a message, an action button and a close icon, and
 * reports which one the user tapped through a callback. The constructor inflates the layout and
 * fills both texts, and onCreate later sizes the window. setCallBack may be called any time before
 * a tap, because the click handlers read the callback field only when they run. Each tap dismisses
 * the dialog before the callback fires.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.Util;

public class LotteryTipDialog extends Dialog {

    private String mAct;
    private String mContent;
    private callback mCallback;

    public LotteryTipDialog(Context context, String mContent, String mAct) {
        this(context, 0, mContent, mAct);
    }

    public LotteryTipDialog(Context context, int themeResId, String mContent, String mAct) {
        super(context, R.style.dialog_ad);
        this.mContent = mContent;
        this.mAct = mAct;
        initDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 280 by 190 dp, and dip2px turns these into pixels for the device density.
        params.height = Util.dip2px(getContext(), 190);
        params.width = Util.dip2px(getContext(), 280);
        getWindow().setAttributes(params);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lottery_tip, null);
        setContentView(view);
        // Back and outside taps cannot close it, so the close icon and the action button are the
        // only ways out, and each one reaches the callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView mClose = view.findViewById(R.id.close);
        TextView mText = view.findViewById(R.id.text);
        TextView mAction = view.findViewById(R.id.btn_act);
        mText.setText(mContent);
        mAction.setText(mAct);
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onAction();
                }
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onClose();
                }
            }
        });
    }

    public void setCallBack(callback callBack) {
        mCallback = callBack;
    }

    public interface callback {
        void onClose();

        void onAction();
    }
}
