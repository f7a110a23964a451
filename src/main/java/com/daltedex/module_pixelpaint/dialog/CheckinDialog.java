/*
 * Shows a seven-slot daily check-in grid in which each day's prize comes from PRIZE_LIST, and lets
 * the user claim today's slot either by tapping it or through the main button. init reads the
 * stored check-in records and starts a new round once all seven days are filled.
 * arrangeCheckinGrid then marks the past days and wires up the slot for today. The shared
 * checkinClickListener stores the check-in and awards the prop, and when the lottery is enabled it
 * turns both the claimed slot and the button into links to LotteryActivity. Every closing path
 * cancels the dialog and reports todayChecked to the DialogCloseListener.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.checkin.CheckInUtil;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.view.checkin.ICheckinItemView;

import java.util.ArrayList;
import java.util.List;

public class CheckinDialog extends Dialog {
    private Context mContext;
    /**
     * True once today's check-in is already stored or has been claimed in this dialog; it decides
     * the button state and is passed to the close listener.
     */
    private boolean todayChecked;
    /**
     * When true, the lottery shortcuts only close the dialog instead of also starting
     * LotteryActivity.
     */
    private boolean isInLottery = false;
    private DialogCloseListener dialogCloseListener;

    private GridLayout checkinContainer;
    private TextView checkinBtn;
    private ImageView closeBtn;
    /**
     * The grid slot that today's check-in will fill; it is set to null after claiming, so a
     * repeated click cannot award its prop twice.
     */
    private ICheckinItemView waitToCheckItem;
    private List<CheckInInfo.DailyCheckInInfo> mCheckInfo;
    /**
     * The prize for each of the seven days in order; its length sets the round length and must
     * equal the grid's child count.
     */
    private final int[] PRIZE_LIST = {GameProps.BOMB, GameProps.PROTECT, GameProps.BUCKET, GameProps.BOMB, GameProps.PROTECT, GameProps.BUCKET, GameProps.SBML_CHANCE};

    public CheckinDialog(Context context) {
        this(context, 0);
    }

    public CheckinDialog(Context context, int targetMonthLastSaturdayStamp) {
        super(context, R.style.dialog_ad);
        mContext = context;
        init();
    }

    public void setDialogCloseListener(DialogCloseListener listener) {
        dialogCloseListener = listener;
    }

    public void setIsInLottery(boolean isInLottery) {
        this.isInLottery = isInLottery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The window wraps its content height, spans the full screen width, and is centered.
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = dm.widthPixels;
        getWindow().setAttributes(attributes);
    }

    private View.OnClickListener checkinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result only gates the lottery chance granted below; the pending slot is marked
            // and awarded whatever the result.
            boolean checkInResult = CheckInUtil.checkIn();
            TLog.d("checkin", "checkin result: " + checkInResult);
            if (waitToCheckItem != null) {
                waitToCheckItem.setChecked(true);
                // The prop and award type are the ones that setPrize gave this slot in
                // arrangeCheckinGrid.
                GamePropsCountHelper.getInstance().sendAwardProp(waitToCheckItem.getPropType(), waitToCheckItem.getAwardType());
                if (PixelPaintExpEntry.canShowLottery()) {
                    waitToCheckItem.setGoToLottery(true);
                    waitToCheckItem.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatRecorder.record(StatConst.MATRIX_PATH, "checkin_dialog_click_lottery_item", 1);
                            CheckinDialog.this.cancel();
                            if (dialogCloseListener != null) {
                                dialogCloseListener.onClose(todayChecked);
                            }

                            if (!isInLottery) {
                                Intent intent = new Intent(getContext(), LotteryActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
                waitToCheckItem = null;
            }

            // Each successful check-in adds exactly one lottery chance, and only when the lottery
            // is enabled.
            if (checkInResult && PixelPaintExpEntry.canShowLottery()) {
                Toast.makeText(mContext, R.string.get_one_chance_to_lottery, Toast.LENGTH_SHORT).show();
                LotteryActivity.addExchangeCount(1);
            }

            // Switching the button off also replaces its listener, so the button can no longer run
            // checkinClickListener.
            setCheckBtnEnable(false);
            todayChecked = true;

            // The slot-view branch is tested first so that a slot logs its day index, while the
            // main button logs a plain count.
            if (v instanceof ICheckinItemView) {
                StatRecorder.record(StatConst.MATRIX_PATH,
                        "checkin_dialog_item_click",
                        ((ICheckinItemView) v).getCheckinDay());
            } else if (v instanceof TextView) {
                StatRecorder.record(StatConst.MATRIX_PATH,
                        "checkin_dialog_get_prize_click",
                        1);
            }
        }
    };


    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_check_in, null);
        setContentView(view);

        // Neither outside taps nor the back key dismiss the dialog, so every close goes through a
        // path that notifies the close listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        checkinContainer = view.findViewById(R.id.checkin_item_container);
        checkinBtn = view.findViewById(R.id.checkin_btn);
        closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckinDialog.this.cancel();
                StatRecorder.record(StatConst.MATRIX_PATH, "checkin_dialog_close_click", 1);
                if (dialogCloseListener != null) {
                    dialogCloseListener.onClose(todayChecked);
                }
            }
        });
        // A missing check-in record is treated as an empty list, meaning no days have been checked
        // yet.
        if (CheckInUtil.getCheckInInfo() != null)
            mCheckInfo = CheckInUtil.getCheckInInfo().getcheckin_info();
        else
            mCheckInfo = new ArrayList<>();
        todayChecked = CheckInUtil.hasCheckedIn(CheckInUtil.getTodayDateString());
        setCheckBtnEnable(!todayChecked);
        // a full round of check-ins starts over with a new round
        if (!todayChecked && mCheckInfo.size() >= PRIZE_LIST.length) {
            CheckInUtil.clearCheckInfo();
            mCheckInfo = new ArrayList<>();
        }

        arrangeCheckinGrid();
    }

    private void arrangeCheckinGrid() {
        final int childCount = checkinContainer.getChildCount();
        // If the layout does not hold exactly seven slots, no slot is set up, including the click
        // listener for today.
        if (PRIZE_LIST.length != childCount) {
            return;
        }

        final int checkedNumber = mCheckInfo != null ? mCheckInfo.size() : 0;
        for (int i = 0; i < childCount; i++) {
            ICheckinItemView childView = (ICheckinItemView) checkinContainer.getChildAt(i);
            // Slots 0-2, 3-5 and 6 use the first-round, second-round and last-day award types, and
            // the slot index is passed as the day number.
            if (i < 3) {
                childView.setPrize(PRIZE_LIST[i], GamePropsCountHelper.TYPE_CHECKIN_FIRST_ROUND, i);
            } else if (i < 6) {
                childView.setPrize(PRIZE_LIST[i], GamePropsCountHelper.TYPE_CHECKIN_SECOND_ROUND, i);
            } else if (i == 6) {
                childView.setPrize(PRIZE_LIST[i], GamePropsCountHelper.TYPE_CHECKIN_LAST_DAY, i);
            }
            childView.setChecked(i < checkedNumber);

            // Example: with two days stored and today unchecked, slots 0 and 1 show as checked and
            // slot 2 becomes the clickable pending slot; with three stored including today, slot 2
            // becomes the lottery shortcut instead; with none stored, checkedNumber - 1 is -1, so
            // no slot matches.
            if (!todayChecked && i == checkedNumber) {
                waitToCheckItem = childView;
                childView.setClickListener(checkinClickListener);
            } else if (PixelPaintExpEntry.canShowLottery() && todayChecked && i == checkedNumber -1) {
                childView.setGoToLottery(false);
                childView.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatRecorder.record(StatConst.MATRIX_PATH, "checkin_dialog_click_lottery_item", 1);
                        CheckinDialog.this.cancel();
                        if (dialogCloseListener != null) {
                            dialogCloseListener.onClose(todayChecked);
                        }

                        if (!isInLottery) {
                            Intent intent = new Intent(getContext(), LotteryActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Three states: before today's check-in the button is the active claim button; after it, with
     * the lottery enabled, the button links to the lottery; otherwise it looks disabled and a tap
     * only records a statistic.
     */
    private void setCheckBtnEnable(boolean enable) {
        if (checkinBtn == null) {
            return;
        }

        if (enable) {
            checkinBtn.setText(R.string.checkin_btn_enabled);
            checkinBtn.setBackgroundResource(R.drawable.checkin_button_enable);
            checkinBtn.setOnClickListener(checkinClickListener);
        } else if (PixelPaintExpEntry.canShowLottery()) {
            checkinBtn.setText(R.string.checkin_to_lottery);
            checkinBtn.setBackgroundResource(R.drawable.checkin_button_enable);
            checkinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatRecorder.record(StatConst.MATRIX_PATH, "checkin_dialog_click_lottery_button", 1);
                    CheckinDialog.this.cancel();
                    if (dialogCloseListener != null) {
                        dialogCloseListener.onClose(todayChecked);
                    }

                    if (!isInLottery) {
                        Intent intent = new Intent(getContext(), LotteryActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }else {
            checkinBtn.setText(R.string.checkin_btn_disabled);
            checkinBtn.setBackgroundResource(R.drawable.checkin_button_disable);
            checkinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatRecorder.record(StatConst.MATRIX_PATH, "checkin_dialog_no_prize_click", 1);
                }
            });
        }
    }

    @Override
    public void show() {
        // The show statistic is recorded only after the window has actually been shown.
        super.show();
        StatRecorder.record(StatConst.MATRIX_PATH, "checkin_dialog_show", 1);
    }

    public interface DialogCloseListener {
        /**
         * Receives the value of todayChecked at the moment of closing, not the return value of
         * CheckInUtil.checkIn.
         */
        void onClose(boolean checkInResult);
    }

}
