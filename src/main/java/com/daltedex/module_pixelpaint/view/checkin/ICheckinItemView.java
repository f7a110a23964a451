/*
 * The contract a check-in day view offers its owner: prize and checked state go in, prize, award
 * type and day come out, plus click wiring.
 */
package com.daltedex.module_pixelpaint.view.checkin;

import android.view.View;

public interface ICheckinItemView {
    void setPrize(int propType, int awardType, int dayIndex);

    void setChecked(boolean checked);

    int getPropType();

    int getAwardType();

    void setGoToLottery(boolean goToLottery);

    void setClickListener(View.OnClickListener listener);

    Object getCheckinDay();
}
