/*
 * Shows a popup that offers entry to the lottery screen. The constructor builds the content and
 * click handlers, and onCreate sizes the window. The close icon and the action button each record
 * a statistic before closing, and the button also starts LotteryActivity.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.util.Util;

public class LotteryAccessDialog extends Dialog {
    private ImageView close;
    private TextView btn;

    public LotteryAccessDialog(Context context) {
        this(context, 0);
    }

    public LotteryAccessDialog(Context context, int themeResId) {
        super(context, R.style.dialog_ad);

        initDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Height is a fixed 335 dp; width is 13/20 of the display width in integer math, e.g. 1080
        // * 13 / 20 = 702 px.
        lp.height = Util.dip2px(this.getContext(), 335);
        lp.width = d.getWidth() * 13 / 20; //宽度为屏幕的百分比
        getWindow().setAttributes(lp);
    }

    private void initDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialo_lottery_acc, null);
        setContentView(contentView);
        // Back key and outside touches are disabled, so the two views wired below are the only
        // shown ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        close = contentView.findViewById(R.id.close);
        btn = contentView.findViewById(R.id.btn_act);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRecorder.record(StatConst.MATRIX_PATH, "lottery_access_dialog_close", 1);
                LotteryAccessDialog.this.dismiss();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stat is recorded first, then LotteryActivity is started from the dialog's
                // context, and the popup closes last.
                StatRecorder.record(StatConst.MATRIX_PATH, "lottery_access_dialog_click", 1);
                Intent intent = new Intent(LotteryAccessDialog.this.getContext(), LotteryActivity.class);
                LotteryAccessDialog.this.getContext().startActivity(intent);
                LotteryAccessDialog.this.dismiss();
            }
        });
    }


}
