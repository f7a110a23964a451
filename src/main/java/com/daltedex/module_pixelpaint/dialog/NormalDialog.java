/*
 * Shows a centered two-button confirmation dialog with a title line, and passes its cancel and
 * confirm taps to an onListener together with the dialog itself. Neither button dismisses the
 * dialog, so the listener decides whether to close it through the Dialog argument. The Builder
 * collects a title and a listener, and its show method creates, fills and displays the dialog in
 * one step.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.Util;

public class NormalDialog extends Dialog {

    private TextView cancelBtn;
    private TextView confirmBtn, tvTitle;

    public int mStyle;
    public String title;
    public onListener listener;

    public NormalDialog(Context context) {
        this(context, 0);
    }

    public NormalDialog(Context context, int themeResId) {
        super(context, R.style.dialog_ad);
        initDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Height is a fixed 160 dp and width is 13/20 of the display width.
        params.height = Util.dip2px(getContext(), 160);
        params.width = d.getWidth() * 13 / 20;
        getWindow().setAttributes(params);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
        setContentView(view);
        cancelBtn = view.findViewById(R.id.cancel);
        confirmBtn = view.findViewById(R.id.confirm);
        tvTitle = view.findViewById(R.id.tv_tips);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(NormalDialog.this);
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handlers read the listener field at tap time, so setListener may also be
                // called after the dialog is shown.
                if (listener != null) {
                    listener.onComnfirm(NormalDialog.this);
                }
            }
        });
    }

    /**
     * This takes a String, so it is a more specific overload than Dialog.setTitle(CharSequence).
     * String arguments set the layout's tip text, not the window title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    public interface onListener {
        void onCancel(Dialog dialog);

        void onComnfirm(Dialog dialog);
    }

    /**
     * The fields are public, and each setter returns the builder so that calls can be chained
     * before show.
     */
    public static class Builder {
        public Context mContext;
        public int mStyle;
        public onListener mlistener;
        public String mTitle;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int style) {
            mContext = context;
            mStyle = style;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setListener(onListener listener) {
            mlistener = listener;
            return this;
        }

        public NormalDialog show() {
            // The listener and title are applied before show, so the dialog appears already filled
            // in and wired.
            NormalDialog dialog = new NormalDialog(mContext);
            dialog.setListener(mlistener);
            dialog.setTitle(mTitle);
            dialog.show();
            return dialog;
        }
    }
}
