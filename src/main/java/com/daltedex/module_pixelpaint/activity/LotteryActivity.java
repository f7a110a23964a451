/*
 * Runs a lottery screen where the user spends stored draw chances on a spinning prize panel and
 * earns more chances from daily tasks. Setup reads saved preferences to put each task button into
 * a claimable, claimed or go-complete state. Claiming a task raises the chance count, saves it and
 * refreshes the panel's action button. Starting the panel asks the server for a prize, spends one
 * chance, spins, and three seconds later stops at the panel slot mapped from the prize id. The
 * stop callback then shows the reward dialog. Per-day task flags use keys prefixed with today's
 * date, but the chance count key is not date-scoped, so unspent chances carry over from one day to
 * the next.
 */
package com.daltedex.module_pixelpaint.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.bean.PrizeInfo;
import com.daltedex.module_pixelpaint.checkin.CheckInUtil;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.dialog.CheckinDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryPrizeDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRuleDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryTipDialog;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.daltedex.module_pixelpaint.view.lottery.LotteryPanelStateListener;
import com.daltedex.module_pixelpaint.view.lottery.LuckyMonkeyPanelView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LotteryActivity extends BaseAppCompatActivity {
    /**
     * Preference key for the stored number of draw chances, shared by the instance code and the
     * static addExchangeCount. Every read defaults to 1, so a fresh install starts with one
     * chance.
     */
    private static final String KEY_HAVEEXCHANGE_COUNT = "have_exchange_count";
    private TextView txtSuiPian;
    /**
     * Number of fragments needed for the exchange. It is used only to build the "x/10" progress
     * text and the prize dialog message.
     */
    private final int EXCHANGE_PRIZE_SUIPIAN_COUNT = 10;
    private ScrollView mScrollView;
    /**
     * Maps a server prize id to a slot index on the panel. It is filled in setupData and read
     * after the spin to pick the stop slot.
     */
    private HashMap<Integer, Integer> prizePositionMap;
    private Button btnCheckInExTicket;
    private Button btnPaint1ExTicket;
    private Button btnPaint2ExTicket;
    private Button btnPaint4ExTicket;
    private Button btnPaint7ExTicket;
    private Button btnPaint10ExTicket;
    private Button btnWatchVideoExTicket;
    private Button btnExchangePhone;
    private int haveExchangeCount = 0;//抽奖机会
    private String strToday;
    private LinearLayout mMoreLinearLayout;
    /**
     * Fragment count shown in txtSuiPian. It is first set from the server in getLotteryPrize and
     * then raised locally when a fragment prize is won, without another server read.
     */
    private int currentPrizeCount = 0;
    /**
     * Result of the last successful draw request. The delayed stop and onPanelStateStop both read
     * it, so it must be set before luckPan.startGame.
     */
    private PrizeInfo currentPrizeResult;
    private LuckyMonkeyPanelView luckPan;
    private RewardVideoAdHelper exchangeAdHelper;
    /**
     * Pending request handles. Each is cancelled before a new request of the same kind starts, and
     * both are cancelled in onDestroy.
     */
    private Disposable mProdisposable;
    private Disposable mPrizeDisposable;

    /**
     * The five painting-task buttons, which share one click listener. The check-in and video
     * buttons are not in this list; they have their own listeners.
     */
    private ArrayList<Button> exchangeBtn;

    private final String KEY_CHECKIN = "cj_checkin";

    /**
     * Suffixes for per-day claim flags. Each is appended to DateUtil.today(), so a new date reads
     * a fresh key that defaults to false and the tasks reset daily.
     */
    private final String KEY_PAINT1 = "cj_paint1";
    private final String KEY_PAINT2 = "cj_paint2";
    private final String KEY_PAINT4 = "cj_paint4";
    private final String KEY_PAINT7 = "cj_paint7";
    private final String KEY_PAINT10 = "cj_paint10";
    private final String KEY_WATCHVIDEO = "cj_watchvideo";
    /**
     * Suffix for the number of reward videos counted today. The claim flag for each video is
     * KEY_WATCHVIDEO plus that count.
     */
    private final String KEY_WATCHVIDEO_COUNT = "cj_watchvideo_count";

    /**
     * The button text doubles as its state. Click handlers compare getText() against these values
     * to decide whether a click claims a chance or leaves to do the task.
     */
    private final String TITLE_LINGQU = "领取";
    private final String TITLE_HAS_LINGQU = "已领取";
    private final String TITLE_GOTO_COMPLETE = "去完成";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_show", 1);
        // setupViews must run first because setupData writes to luckPan and to the buttons it
        // looks up.
        setupViews();
        setupData();
        getLotteryPrize();
        // The ad helper is created after setup, so the video button's listener checks it for null
        // before use.
        exchangeAdHelper = new RewardVideoAdHelper(this, Constants.AD_LOTTERY_EXCHANGE_TU);
    }

    private void setupData() {
        strToday = DateUtil.today();
        // Loads the saved chance count, defaulting to 1 when nothing is stored, and shows it on
        // the panel.
        haveExchangeCount = PrefUtil.getKeyInt(KEY_HAVEEXCHANGE_COUNT, 1);
        luckPan.updateActionButton(haveExchangeCount);
        exchangeBtn = new ArrayList<>();
        exchangeBtn.add(btnPaint1ExTicket);
        exchangeBtn.add(btnPaint2ExTicket);
        exchangeBtn.add(btnPaint4ExTicket);
        exchangeBtn.add(btnPaint7ExTicket);
        exchangeBtn.add(btnPaint10ExTicket);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                //未领取
                if (button.getText().equals(TITLE_LINGQU)) {
                    button.setText(TITLE_HAS_LINGQU);
                    // Disabling the button after the text change blocks a second claim in this
                    // session, and the date-keyed flag written below blocks it on the next launch.
                    button.setEnabled(false);
                    haveExchangeCount += 1;
                    // The new total is saved right away so it is kept if the activity is closed
                    // before a draw.
                    PrefUtil.setKey(KEY_HAVEEXCHANGE_COUNT, haveExchangeCount);
                    luckPan.updateActionButton(haveExchangeCount);
                    int id = v.getId();
                    if (id == R.id.btn_paint1_exchange) {//完成一幅画
                        PrefUtil.setKey(DateUtil.today() + KEY_PAINT1, true);
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_acquire", KEY_PAINT1);
                    } else if (id == R.id.btn_paint2_exchange) {
                        PrefUtil.setKey(DateUtil.today() + KEY_PAINT2, true);
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_acquire", KEY_PAINT2);
                    } else if (id == R.id.btn_paint4_exchange) {
                        PrefUtil.setKey(DateUtil.today() + KEY_PAINT4, true);
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_acquire", KEY_PAINT4);
                    } else if (id == R.id.btn_paint7_exchange) {
                        PrefUtil.setKey(DateUtil.today() + KEY_PAINT7, true);
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_acquire", KEY_PAINT7);
                    } else if (id == R.id.btn_paint10_exchange) {
                        PrefUtil.setKey(DateUtil.today() + KEY_PAINT10, true);
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_acquire", KEY_PAINT10);
                    }
                    Toast.makeText(LotteryActivity.this, "收获1次抽手机机会", Toast.LENGTH_SHORT).show();
                } else {
                    int id = v.getId();
                    if (id == R.id.btn_paint1_exchange) {
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_complete", KEY_PAINT1);
                    } else if (id == R.id.btn_paint2_exchange) {
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_complete", KEY_PAINT2);
                    } else if (id == R.id.btn_paint4_exchange) {
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_complete", KEY_PAINT4);
                    } else if (id == R.id.btn_paint7_exchange) {
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_complete", KEY_PAINT7);
                    } else if (id == R.id.btn_paint10_exchange) {
                        StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_work_complete", KEY_PAINT10);
                    }
                    // Not yet earned: posts a close_drawActivity event on the default EventBus and
                    // closes this screen, so the user leaves it to go and paint.
                    EventBus.getDefault().post(new MessageEvent("close_drawActivity", ""));
                    finish();
                }
            }
        };

        for (int i = 0; i < exchangeBtn.size(); i++) {
            exchangeBtn.get(i).setOnClickListener(clickListener);
        }

        // prize id -> position on the panel
        prizePositionMap = new HashMap<>();
        prizePositionMap.put(1, 0);
        prizePositionMap.put(8, 1);
        prizePositionMap.put(2, 2);
        prizePositionMap.put(4, 3);
        prizePositionMap.put(7, 4);
        prizePositionMap.put(6, 5);
        prizePositionMap.put(5, 6);
        prizePositionMap.put(3, 7);


        // Check-in state comes from CheckInUtil for today's date. Once checked in, the button
        // stays disabled until a later day.
        if (CheckInUtil.hasCheckedIn(CheckInUtil.getTodayDateString())) {
            btnCheckInExTicket.setText("已签到");
            btnCheckInExTicket.setEnabled(false);
        } else {
            btnCheckInExTicket.setText("签到");
            btnCheckInExTicket.setEnabled(true);
        }

        // Today's finished paintings are kept as one comma-separated string. Their count is the
        // number of parts after splitting, so "a,b,c" gives 3.
        String todayCompletePaints = PrefUtil.getKeyString(DateUtil.today() + "KEY_TODAY_COMPLATE_PAINT", "");
        int todayCompleteCount = 0;
        // The length check is needed because splitting an empty string gives one empty element,
        // which would count as one painting.
        if (todayCompletePaints.length() > 0) {
            todayCompleteCount = todayCompletePaints.split(",").length;
        }

        boolean has_paint1 = PrefUtil.getKeyBoolean(DateUtil.today() + KEY_PAINT1, false);
        // Each task has a threshold of 1, 2, 4, 7 or 10 paintings. With 3 paintings done, the 1
        // and 2 tasks can be claimed (or show claimed), while 4, 7 and 10 stay on
        // TITLE_GOTO_COMPLETE and enabled.
        if (todayCompleteCount >= 1) {
            String title = has_paint1 ? TITLE_HAS_LINGQU : TITLE_LINGQU;
            btnPaint1ExTicket.setText(title);
            btnPaint1ExTicket.setEnabled(!has_paint1);
        } else {
            btnPaint1ExTicket.setText(TITLE_GOTO_COMPLETE);
            btnPaint1ExTicket.setEnabled(true);
        }

        boolean has_paint2 = PrefUtil.getKeyBoolean(DateUtil.today() + KEY_PAINT2, false);
        if (todayCompleteCount >= 2) {
            String title = has_paint2 ? TITLE_HAS_LINGQU : TITLE_LINGQU;
            btnPaint2ExTicket.setText(title);
            btnPaint2ExTicket.setEnabled(!has_paint2);
        } else {
            btnPaint2ExTicket.setText(TITLE_GOTO_COMPLETE);
            btnPaint2ExTicket.setEnabled(true);
        }

        boolean has_paint4 = PrefUtil.getKeyBoolean(DateUtil.today() + KEY_PAINT4, false);
        if (todayCompleteCount >= 4) {
            String title = has_paint4 ? TITLE_HAS_LINGQU : TITLE_LINGQU;
            btnPaint4ExTicket.setText(title);
            btnPaint4ExTicket.setEnabled(!has_paint4);
        } else {
            btnPaint4ExTicket.setText(TITLE_GOTO_COMPLETE);
            btnPaint4ExTicket.setEnabled(true);
        }

        boolean has_paint7 = PrefUtil.getKeyBoolean(DateUtil.today() + KEY_PAINT7, false);
        if (todayCompleteCount >= 7) {
            String title = has_paint7 ? TITLE_HAS_LINGQU : TITLE_LINGQU;
            btnPaint7ExTicket.setText(title);
            btnPaint7ExTicket.setEnabled(!has_paint7);
        } else {
            btnPaint7ExTicket.setText(TITLE_GOTO_COMPLETE);
            btnPaint7ExTicket.setEnabled(true);
        }

        boolean has_paint10 = PrefUtil.getKeyBoolean(DateUtil.today() + KEY_PAINT10, false);
        if (todayCompleteCount >= 10) {
            String title = has_paint10 ? TITLE_HAS_LINGQU : TITLE_LINGQU;
            btnPaint10ExTicket.setText(title);
            btnPaint10ExTicket.setEnabled(!has_paint10);
        } else {
            btnPaint10ExTicket.setText(TITLE_GOTO_COMPLETE);
            btnPaint10ExTicket.setEnabled(true);
        }

        // The video button follows its own daily counter rather than the painting count, so its
        // state is set separately.
        resetWatchVideoButtonStatus();
    }

    /**
     * Sets the video task button from today's video count and that count's claim flag. It allows
     * up to three videos a day.
     */
    private void resetWatchVideoButtonStatus() {
        // The count is the number of videos rewarded today. The flag checked below belongs to the
        // latest video, so it tells whether that video's chance was already claimed.
        int watchVideoCount = PrefUtil.getKeyInt(DateUtil.today() + KEY_WATCHVIDEO_COUNT, 0);
        boolean has_watchvideo = PrefUtil.getKeyBoolean(DateUtil.today() + KEY_WATCHVIDEO + watchVideoCount, false);

        if (watchVideoCount < 3) {
            // With count 1 and flag false, the user has watched one video but not claimed it, so
            // the button shows TITLE_LINGQU. After the claim, the flag is true, so it returns to
            // TITLE_GOTO_COMPLETE for the next video.
            if (watchVideoCount == 0) {
                btnWatchVideoExTicket.setText(TITLE_GOTO_COMPLETE);
            } else {
                String title = has_watchvideo ? TITLE_GOTO_COMPLETE : TITLE_LINGQU;
                btnWatchVideoExTicket.setText(title);
            }
        } else {
            btnWatchVideoExTicket.setText(TITLE_HAS_LINGQU);
            btnWatchVideoExTicket.setEnabled(false);
        }
    }

    private void setupViews() {
        luckPan = findViewById(R.id.luckpan);
        luckPan.setPanelStateListener(new LotteryPanelStateListener() {

            @Override
            public void onPanelStateStart(View view) {
                StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_draw", 1);
                // A draw starts only if chances remain. The chance is spent in
                // getLotteryProbability's success path, not here.
                if (haveExchangeCount > 0) {
                    getLotteryProbability();
                } else {
                    LotteryTipDialog lotteryTipDialog = new LotteryTipDialog(LotteryActivity.this,
                            "剩余0次抽奖机会", "赚抽奖机会");
                    lotteryTipDialog.setCallBack(new LotteryTipDialog.callback() {
                        @Override
                        public void onAction() {
                            // The scroll is posted so it runs after the dialog action finishes and
                            // layout is done. It brings the more-ways-to-earn section to the top.
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.scrollTo(0, mMoreLinearLayout.getTop());
                                }
                            });
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    lotteryTipDialog.show();
                }
            }

            @Override
            public void onPanelStateStop() {
                // The stop can arrive after the activity is gone, because the stop request is
                // posted with a delay and never cancelled. Returning early avoids touching dead
                // views.
                if (!ContextUtil.activityIsAlive(LotteryActivity.this))
                    return;
                // Re-enables the start button that the panel turned off while spinning.
                luckPan.changeStartBtnStatus(true);
                // A null result means no draw succeeded, so there is no reward to show.
                if (currentPrizeResult == null) {
                    return;
                }
                // Prize ids 7 and 8 are no-win results. Ids 1 and 6 add one or two phone
                // fragments. Ids 2 to 5 grant game props through GamePropsCountHelper, and the
                // dialog shows the kind and amount.
                switch (currentPrizeResult.prize) {
                    case 7:
                        LotteryTipDialog lotteryTipDialog1 = new LotteryTipDialog(LotteryActivity.this,
                                "没有抽到奖品,\n下次中奖概率更高哦~", "我知道了");
                        lotteryTipDialog1.show();
                        break;
                    case 1:
                        // The fragment count is raised only on this screen; the server value is
                        // not reread. For example, 3 fragments become 4 and the text shows 4/10.
                        ++currentPrizeCount;
                        txtSuiPian.setText("当前已有" + currentPrizeCount + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + "个碎片");
                        new LotteryPrizeDialog(LotteryActivity.this, R.drawable.huodong_shoujisuipian_icon
                                , "恭喜抽到华为P30手机碎片！\n当前累积获得" + currentPrizeCount + "个，集满" + EXCHANGE_PRIZE_SUIPIAN_COUNT + "个\n即可兑换手机！").show();
                        break;
                    case 6:
                        currentPrizeCount += 2;
                        txtSuiPian.setText("当前已有" + currentPrizeCount + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + "个碎片");
                        new LotteryPrizeDialog(LotteryActivity.this, R.drawable.huodong_shoujisuipian_icon
                                , "恭喜抽到华为P30手机碎片！\n当前累积获得" + currentPrizeCount + "个，集满" + EXCHANGE_PRIZE_SUIPIAN_COUNT + "个\n即可兑换手机！").show();
                        break;
                    case 5:
                        // Prize 5 grants three BUCKET props and prize 4 grants one, with the same
                        // dialog icon.
                        GamePropsCountHelper.getInstance().sendLotteryProp(GameProps.BUCKET, 3);
                        new LotteryPrizeDialog(LotteryActivity.this, R.drawable.huodong_youqitong_icon
                                , "恭喜抽到3个油漆桶道具\n已经自动生效，赶快去涂色吧~").show();
                        break;
                    case 4:
                        GamePropsCountHelper.getInstance().sendLotteryProp(GameProps.BUCKET, 1);
                        new LotteryPrizeDialog(LotteryActivity.this, R.drawable.huodong_youqitong_icon
                                , "恭喜抽到1个油漆桶道具\n已经自动生效，赶快去涂色吧~").show();
                        break;
                    case 2:
                        GamePropsCountHelper.getInstance().sendLotteryProp(GameProps.BOMB, 2);
                        new LotteryPrizeDialog(LotteryActivity.this, R.drawable.huodong_penqiang_icon
                                , "恭喜抽到2个喷枪道具\n已经自动生效，赶快去涂色吧~").show();
                        break;
                    case 3:
                        GamePropsCountHelper.getInstance().sendLotteryProp(GameProps.PROMPT, 2);
                        new LotteryPrizeDialog(LotteryActivity.this, R.drawable.huodong_tishi_icon
                                , "恭喜抽到2个GPS道具\n已经自动生效，赶快去涂色吧~").show();
                        break;
                    case 8:
                        LotteryTipDialog lotteryTipDialog = new LotteryTipDialog(LotteryActivity.this,
                                "没有抽到奖品,\n下次中奖概率更高哦~", "我知道了");
                        lotteryTipDialog.show();
                        break;
                    default:
                        break;
                }
            }
        });
        btnCheckInExTicket = findViewById(R.id.btn_checkin_exchange);
        btnPaint1ExTicket = findViewById(R.id.btn_paint1_exchange);
        btnPaint2ExTicket = findViewById(R.id.btn_paint2_exchange);
        btnPaint4ExTicket = findViewById(R.id.btn_paint4_exchange);
        btnPaint7ExTicket = findViewById(R.id.btn_paint7_exchange);
        btnPaint10ExTicket = findViewById(R.id.btn_paint10_exchange);
        btnWatchVideoExTicket = findViewById(R.id.btn_watchvideo_exchange);

        txtSuiPian = findViewById(R.id.cj_suipian);
        mScrollView = findViewById(R.id.scroll);
        mMoreLinearLayout = findViewById(R.id.moreexchange);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ruleview = findViewById(R.id.lottery_guize);
        ruleview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_rule", 1);
                LotteryRuleDialog lotteryRuleDialog = new LotteryRuleDialog(LotteryActivity.this);
                lotteryRuleDialog.show();
            }
        });

        // Check-in is done inside CheckinDialog in lottery mode. This screen only reacts when the
        // dialog closes.
        btnCheckInExTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_checkin", 1);
                CheckinDialog checkinDialog = new CheckinDialog(LotteryActivity.this);
                checkinDialog.setIsInLottery(true);
                checkinDialog.setDialogCloseListener(new CheckinDialog.DialogCloseListener() {
                    @Override
                    public void onClose(boolean isCheckedIn) {
                        if (isCheckedIn) {
                            // The count is reread from preferences instead of being raised here,
                            // so it picks up whatever the dialog saved. The view then scrolls to
                            // the top so the updated panel is visible.
                            haveExchangeCount = PrefUtil.getKeyInt(KEY_HAVEEXCHANGE_COUNT, 1);
                            luckPan.updateActionButton(haveExchangeCount);
                            mScrollView.fullScroll(ScrollView.FOCUS_UP);
                            btnCheckInExTicket.setText("已签到");
                            btnCheckInExTicket.setEnabled(false);
                        }
                    }
                });
                checkinDialog.show();
            }
        });
        btnWatchVideoExTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text selects the action. TITLE_GOTO_COMPLETE plays a reward video,
                // and TITLE_LINGQU claims a chance for a video already counted.
                if (btnWatchVideoExTicket.getText().toString().equals(TITLE_GOTO_COMPLETE)) {
                    StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_video_complete", 1);
                    if (exchangeAdHelper != null) {
                        exchangeAdHelper.setCallback(new IVideoRewardCallback() {
                            @Override
                            public void onVideoFull(View videoView, List rewards) {
                                // Both the full-view callback and the close callback raise today's
                                // video count and switch the button to TITLE_LINGQU. A failed
                                // video changes nothing.
                                int watchVideoCount = PrefUtil.getKeyInt(DateUtil.today() + KEY_WATCHVIDEO_COUNT, 0);
                                ++watchVideoCount;
                                PrefUtil.setKey(DateUtil.today() + KEY_WATCHVIDEO_COUNT, watchVideoCount);

                                btnWatchVideoExTicket.setText(TITLE_LINGQU);
                            }

                            @Override
                            public void onVideoClosed(View videoView, List rewards) {
                                int watchVideoCount = PrefUtil.getKeyInt(DateUtil.today() + KEY_WATCHVIDEO_COUNT, 0);
                                ++watchVideoCount;
                                PrefUtil.setKey(DateUtil.today() + KEY_WATCHVIDEO_COUNT, watchVideoCount);

                                btnWatchVideoExTicket.setText(TITLE_LINGQU);
                            }

                            @Override
                            public void onVideoFailed(View videoView, List rewards) {

                            }
                        });
                        exchangeAdHelper.startRewardAD(v, null);
                    }
                } else if (btnWatchVideoExTicket.getText().toString().equals(TITLE_LINGQU)) {
                    StatRecorder.record(StatConst.MATRIX_PATH, "lottery_activity_video_acquire", 1);
                    // Claiming raises the saved chance count by one. It then marks the current
                    // video number as claimed, so resetWatchVideoButtonStatus sees the flag and
                    // moves the button on.
                    LotteryActivity.this.haveExchangeCount += 1;
                    PrefUtil.setKey(KEY_HAVEEXCHANGE_COUNT, haveExchangeCount);
                    luckPan.updateActionButton(haveExchangeCount);
                    int watchVideoCount = PrefUtil.getKeyInt(DateUtil.today() + KEY_WATCHVIDEO_COUNT, 0);
                    PrefUtil.setKey(DateUtil.today() + KEY_WATCHVIDEO + watchVideoCount, true);
                    Toast.makeText(LotteryActivity.this, "收获1次抽手机机会", Toast.LENGTH_SHORT).show();

                    // The button is reset 100 ms later, on a new Handler on the UI thread, instead
                    // of right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetWatchVideoButtonStatus();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Requests the prize for one draw. Any request still in flight is cancelled first, so only the
     * latest start can spin the panel.
     */
    private void getLotteryProbability() {
        DaltedexHttp.cancelSubscription(mProdisposable);
        mProdisposable = ApiSevice.getInstance().getLotteryProbability(new SimpleCallBack<PrizeInfo>() {
            @Override
            public void onError(CooHttpException e) {
                // On a network error no chance is spent and the panel is not started.
                Toast.makeText(LotteryActivity.this, "网络异常，请稍候重试~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(PrizeInfo prizeInfo) {
                // The chance is spent only after the server returns a prize, and the reduced count
                // is saved before the spin starts.
                --haveExchangeCount;
                PrefUtil.setKey(KEY_HAVEEXCHANGE_COUNT, haveExchangeCount);
                luckPan.updateActionButton(haveExchangeCount);
                currentPrizeResult = prizeInfo;
                luckPan.startGame();
                // The panel spins for a fixed 3000 ms, then stops at the slot mapped from the
                // prize id. For example, prize 2 stops at slot 2.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        luckPan.tryToStop(prizePositionMap.get(currentPrizeResult.prize));
                    }
                }, 3000);
            }
        });
    }

    /**
     * Loads the fragment count saved on the server for display. Errors are ignored, so the text
     * keeps its layout default.
     */
    private void getLotteryPrize() {
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        mPrizeDisposable = ApiSevice.getInstance().getLotteryPrize(new SimpleCallBack<PrizeInfo>() {

            @Override
            public void onSuccess(PrizeInfo prizeInfo) {
                if (prizeInfo != null) {
                    currentPrizeCount = prizeInfo.prize_count;
                    txtSuiPian.setText("当前已有" + prizeInfo.prize_count + "/" + EXCHANGE_PRIZE_SUIPIAN_COUNT + "个碎片");
                }
            }

            @Override
            public void onError(CooHttpException e) {
            }
        });
    }

    /**
     * Lets other code add draw chances without this activity running, by updating the same
     * preference key. If nothing is stored it starts from 1, so adding 2 gives 3. A running
     * instance only sees the new total when it rereads preferences.
     */
    public static void addExchangeCount(int count) {
        int exchangeCount = PrefUtil.getKeyInt(KEY_HAVEEXCHANGE_COUNT, 1);
        exchangeCount = exchangeCount + count;
        PrefUtil.setKey(KEY_HAVEEXCHANGE_COUNT, exchangeCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad helper and cancels both network requests, so their callbacks do not
        // reach this activity after it is destroyed.
        if (exchangeAdHelper != null) {
            exchangeAdHelper.onDestroy();
        }
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        DaltedexHttp.cancelSubscription(mProdisposable);
    }
}
