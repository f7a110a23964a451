/*
 * Shows one check-in day as text with the prize icon above it. setPrize, setChecked and
 * setGoToLottery store state and call render, which rebuilds the text and background from the
 * stored fields.
 */
package com.daltedex.module_pixelpaint.view.checkin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.data.GameProps;

/**
 * One day of the check-in grid: the day, its prize icon and count, and whether it is checked.
 */
public class CheckinItemView extends TextView implements ICheckinItemView {
    private int mPropType;
    private int mAwardType;
    private int mDayIndex;
    private boolean mChecked;

    public CheckinItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#333333"));
    }

    @Override
    public void setPrize(int propType, int awardType, int dayIndex) {
        mPropType = propType;
        mAwardType = awardType;
        mDayIndex = dayIndex;
        // The icon chosen by the prop type goes above the text.
        setCompoundDrawablesWithIntrinsicBounds(0, GameProps.getPropResId(propType), 0, 0);
        render(false);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        render(false);
    }

    @Override
    public int getPropType() {
        return mPropType;
    }

    @Override
    public int getAwardType() {
        return mAwardType;
    }

    @Override
    public void setGoToLottery(boolean goToLottery) {
        // The lottery flag is not stored, so the next setPrize or setChecked renders without the
        // lottery text.
        render(goToLottery);
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public Object getCheckinDay() {
        // The day is stored 0-based and is shown and returned 1-based.
        return mDayIndex + 1;
    }

    private void render(boolean goToLottery) {
        // The award count is read at every render, so a changed count appears only after the next
        // render.
        String prize = "x" + GamePropsCountHelper.getInstance().getAwardCount(mAwardType);
        // The first line is "Day N". On the second line the lottery prompt wins over the checked
        // label, which wins over the "x" count.
        setText("第" + (mDayIndex + 1) + "天\n" + (goToLottery ? "去抽奖" : mChecked ? "已签到" : prize));
        // The background follows only the checked flag, even while the lottery prompt is shown.
        setBackgroundColor(Color.parseColor(mChecked ? "#c8e6c9" : "#fff3e0"));
    }
}
