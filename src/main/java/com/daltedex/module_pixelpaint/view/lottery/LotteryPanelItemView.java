/*
 * A lottery prize cell: bind sets a top icon and the text, and the focus state swaps the
 * background between two fixed colours.
 */
package com.daltedex.module_pixelpaint.view.lottery;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One prize cell of the lottery panel: its icon above its text, highlighted while focused.
 */
public class LotteryPanelItemView extends TextView implements ItemView {

    public LotteryPanelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#333333"));
        // The cell starts with the unfocused colour.
        setFocus(false);
    }

    public void bind(int drawableRes, String text) {
        // -1 means no icon, and passing 0 tells the TextView to draw none.
        setCompoundDrawablesWithIntrinsicBounds(0, drawableRes == -1 ? 0 : drawableRes, 0, 0);
        setText(text);
    }

    @Override
    public void setFocus(boolean isFocused) {
        setBackgroundColor(Color.parseColor(isFocused ? "#ffd54f" : "#fff8e1"));
    }
}
