/*
 * Shows a prize popup with a caller-supplied drawable resource and text, sized to a fixed 350 by
 * 420 dp and closed only by its single button.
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

public class LotteryPrizeDialog extends Dialog {
    private int mDrawable;
    private String mText;

    public LotteryPrizeDialog(Context context,int drawable,String text) {
        this(context, 0, drawable, text);
    }

    public LotteryPrizeDialog(Context context, int themeResId, int drawable,String tex) {
        super(context, R.style.dialog_ad);
        // Both fields are set before initDialog because it reads them to fill the image and text.
        // mDrawable must be a valid drawable id, since the lookup runs during construction and
        // Resources throws NotFoundException for an unknown id.
        mDrawable = drawable;
        mText = tex;
        initDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = Util.dip2px(this.getContext(), 420);
        lp.width = Util.dip2px(this.getContext(), 350);
        getWindow().setAttributes(lp);
    }

    private void initDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_lottery_prize, null);
        setContentView(contentView);
        // Back key and outside touches are disabled, leaving the button as the only shown way to
        // close the popup.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView btn = contentView.findViewById(R.id.btn_act);
        ImageView img = contentView.findViewById(R.id.img);
        TextView tv = contentView.findViewById(R.id.tv_prize);
        tv.setText(mText);
        img.setImageDrawable(getContext().getResources().getDrawable(mDrawable));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LotteryPrizeDialog.this.dismiss();
            }
        });
    }
}
