/*
 * Shows a centered, non-cancelable text dialog whose close button dismisses it and whose dismiss
 * is extended to notify an optional listener. setText fills in the content after construction. The
 * listener fires on every dismiss, whether it comes from the button or from code calling dismiss
 * directly.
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

public class UpdateDialog extends Dialog {
    private TextView close;
    private TextView tvContent;
    private ClickListener listener;

    public UpdateDialog(Context context) {
        this(context, 0);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, R.style.dialog_ad);
        initDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Height is a fixed 240 dp and width is 13/20 of the display width.
        params.height = Util.dip2px(getContext(), 240);
        params.width = d.getWidth() * 13 / 20;
        getWindow().setAttributes(params);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_update, null);
        setContentView(view);
        // Back and outside taps are ignored, so dismissal comes only from the close button or from
        // a dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        close = view.findViewById(R.id.close_btn);
        tvContent = view.findViewById(R.id.tv_content);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
    }

    public void setText(String content) {
        tvContent.setText(content);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs before the listener, so the listener is notified only after the
        // dialog's own dismissal.
        super.dismiss();
        if (listener != null) {
            listener.dismiss();
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void dismiss();
    }
}
