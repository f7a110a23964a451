/*
 * Shows the lottery rules in a popup 420 dp tall and 7/9 of the display wide, closed only by its
 * close image.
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

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.Util;

public class LotteryRuleDialog extends Dialog {
    private ImageView close;

    public LotteryRuleDialog(Context context) {
        this(context, 0);
    }

    public LotteryRuleDialog(Context context, int themeResId) {
        super(context, R.style.dialog_ad);

        initDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = Util.dip2px(this.getContext(), 420);
        // Integer math multiplies first, so a 1080 px display gives 1080 * 7 / 9 = 840 px.
        lp.width = d.getWidth() * 7 / 9; //宽度为屏幕的百分比
        getWindow().setAttributes(lp);
    }

    private void initDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_lottery_rule, null);
        setContentView(contentView);
        // Back key and outside touches are disabled, so the close image is the only shown way to
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LotteryRuleDialog.this.dismiss();
            }
        });
    }
}
