/*
 * Shows a centered, non-cancelable dialog with an image card, an unlock button, a close icon and
 * an optional hint row. Taps are reported through two separate ClickListener slots. The close icon
 * calls its listener and then always dismisses, while the unlock button only calls its listener
 * and leaves the dialog open. setId forwards the image id to the card, and showNextHint toggles
 * the hint row.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.ImageCardView;

public class UnlockPicDialog extends Dialog {
    private LinearLayout unLockBtn;
    private ImageView close;
    private ClickListener listener, closeClickListener;
    private ImageCardView iv;
    private LinearLayout nextHint;

    public UnlockPicDialog(Context context) {
        this(context, 0);
    }

    public UnlockPicDialog(Context context, int themeResId) {
        super(context, R.style.dialog_ad);
        initDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Height is a fixed 335 dp and width is 13/20 of the display width.
        params.height = Util.dip2px(getContext(), 335);
        params.width = d.getWidth() * 13 / 20;
        getWindow().setAttributes(params);
    }

    private void initDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unlolck, null);
        setContentView(view);
        // Back and outside taps are ignored, so the close icon is the only way the dialog closes
        // itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        close = view.findViewById(R.id.close);
        unLockBtn = view.findViewById(R.id.iv_unlock);
        iv = view.findViewById(R.id.iv);
        nextHint = view.findViewById(R.id.no_more_hint);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close listener runs before dismissal, so it sees the dialog while it is
                // still showing.
                if (closeClickListener != null) closeClickListener.onClick(v);
                UnlockPicDialog.this.dismiss();
            }
        });
        unLockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setId(String id) {
        iv.setId(id);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setCloseClickListener(ClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public void showNextHint(boolean show) {
        // The null check covers a layout without the hint row, where findViewById returns null;
        // hiding uses GONE, so the row also frees its space.
        if (nextHint != null){
            nextHint.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    public interface ClickListener {
        void onClick(View view);
    }
}
