/*
 * Runs the pixel paint-by-number screen for one image id. init loads a RoundData grid from cache,
 * a user upload or an external file, hands it to DrawView, and builds the color strip and the five
 * prop tools. Canvas touches go through MGuideOnTouchListener for a three-step tutorial, and
 * afterwards through MOnTouchListener, which pans, zooms, paints on tap and paints along a drag
 * once the long-press detector has fired. updateProgress and updateColorStatus scan the grid and
 * post results to drawHandler, which refreshes the progress views, picks the next color, records
 * milestones and opens ShareActivity on completion. A once-per-second loop shows the SBML balloon
 * and runs the timed SBML session, and onPause stores the grid and the play time.
 */
package com.daltedex.module_pixelpaint.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.activity_assist.TimeLimitAwardAssist;
import com.daltedex.module_pixelpaint.bean.ImageData;
import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.bean.Point;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.Settings;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.DbHelper;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.data.ImageFileHelper;
import com.daltedex.module_pixelpaint.data.dbmodel.ImageWorkInfo;
import com.daltedex.module_pixelpaint.dialog.DialogManager;
import com.daltedex.module_pixelpaint.manager.ShowBubbleManager;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.util.AnimationUtil;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.daltedex.module_pixelpaint.util.DensityUtil;
import com.daltedex.module_pixelpaint.util.LongPressDetector;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.ColorItemView;
import com.daltedex.module_pixelpaint.view.DrawView;
import com.daltedex.module_pixelpaint.view.EraserView;
import com.daltedex.module_pixelpaint.view.NodeProgressBar;
import com.daltedex.module_pixelpaint.view.ProgressView;
import com.daltedex.module_pixelpaint.view.SbmlView;
import com.daltedex.module_pixelpaint.view.TimeLimitAwardView;
import com.daltedex.module_pixelpaint.view.ToolView;
import com.daltedex.module_pixelpaint.view.double_award.DoubleAwardManager;
import com.daltedex.module_pixelpaint.view.double_award.DoubleAwardTreasureView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DrawActivity extends BaseAppCompatActivity {
    public static final String TAG = "DrawActivity";

    public static final String IMAGE_ID = "image_id";
    public static final String EXTRA_NEED_INTERACTION_AD = "need_interaction_ad";
    /**
     * Message codes for drawHandler. UPDATE_PROGRESS carries progress, wrong and paintCount;
     * UPDATE_COLOR_STATUS carries a color index, its finished flag and the origin.
     */
    final int UPDATE_PROGRESS = 0;
    final int UPDATE_COLOR_STATUS = 1;
    public static final int OP_SCROLL = 0;
    public static final int OP_TAP = 1;
    /**
     * Origin values for the "from" field of both messages. init passes UPDATE_FROM_INIT, and for
     * color status the value reaches ColorItemView.setFinished.
     */
    public static int UPDATE_FROM_INIT = 0;
    public static int UPDATE_FROM_PROGRESS_CHANGED = 1;
    public static final int LONG_PRESS_PEN = 0;
    public static final int LONG_PRESS_MAGNIFIER = 1;
    /**
     * When false, a long-press drag returns false from onTouch before painting. That return also
     * skips feeding the event to the long-press detector.
     */
    public boolean allowOperation = true;

    /**
     * gesture    *
     */
    LongPressDetector detector = null;
    public Vibrator vibrator;

    /**
     * tools    *
     */
    Gson gson = new Gson();
    Context context = this;
    /**
     * Maps each GameProps type to its ToolView. It is filled in init, and refreshToolView and
     * updateToolStatus expect all five entries to be present.
     */
    HashMap<Integer, ToolView> toolViewHashMap = new HashMap();

    /**
     * round data    *
     */
    RoundData roundData;

    /**
     * draw board    *
     */
    DrawView drawView;

    /**
     * progress    *
     */
    private ProgressView mProgressView;
    private NodeProgressBar mNodeProgress;
    private float mProgress;
    /**
     * Stays false until drawHandler has handled its first progress message. Because of this,
     * reopening an already finished image does not replay the finish sound, the shrink or the
     * toast.
     */
    boolean hasInitProgress = false;
    boolean hasInitColorFinished = false;
    private int wrongCount;
    public String materialId;
    /**
     * Set when the user paints in this activity instance, by tap or by long-press drag. The
     * automatic jump to ShareActivity requires it, so opening a finished image does not jump.
     */
    boolean hasPained = false;
    private View mBanner;

    /**
     * color board    *
     */
    LinearLayout colorGroup;


    View viewToolsMask;
    LottieAnimationView lottieView;
    TextView txtGuideTitle;
    TextView txtGuideSubTitle;


    private TimeLimitAwardView limitAwardView;

    public static final String DOUBLE_FINGER_COUNT = "double_finger_count";
    public static final String SINGLE_FINGER_COUNT = "single_finger_count";
    public static final String SWITCH_MODE_COUNT = "switch_mode_count";
    public static final String LONG_PRESS_PAINT_COUNT = "long_press_paint_count";
    public static final String TAP_PAINT_COUNT = "tap_paint_count";
    public static final String SWITCH_COLOR_COUNT = "switch_color_count";
    public static final String ENLARGE_COUNT = "enlarge_count";
    public static final String SHRINK_COUNT = "shrink_count";

    private HorizontalScrollView colorScrollView;
    /**
     * Screen x of the color scroll view, measured lazily in scrollByDistance; 0 means not yet
     * measured.
     */
    private int colorScrollViewLeft;

    /**
     * toast    *
     */
    Toast topToast = null;
    Toast bottomToast = null;

    boolean canJumpShare = true; //当前activity在前台时，jump没有执行，设为false，点击保存时，不再跳转

    //手势多指处理
    public static final int PINCH_MODE_FREE = 0;
    public static final int PINCH_MODE_SCALE = 1;
    boolean hasJump = false;
    /**
     * Becomes PINCH_MODE_SCALE when a second finger goes down and stays so until the gesture ends.
     * On finger up it decides whether the gesture counts as single-finger or double-finger.
     */
    private int pinchMode;
    private Point scaleCenter = new Point();
    private Point lastCenter = new Point();
    /**
     * Set by the long-press callback; while it is true, single-finger moves paint instead of
     * panning. It is cleared at the end of each gesture.
     */
    private boolean hasLongPressed;
    /**
     * Stays true only while no second finger has touched and no single move has gone more than 5
     * px. If it is still true at finger up, handleTap runs.
     */
    private boolean isTap = true;

    //道具栏模式
    public static final int TAP_MODE_NORMAL = 0;
    public static final int TAP_MODE_BOOM = 1;
    public static final int TAP_MODE_PAINTBUCKET = 2;
    /**
     * Decides what handleTap does: normal paint, bomb or paint bucket. updateToolStatus sets it,
     * and it returns to normal after each bomb or bucket use.
     */
    private int tapMode;


    private RelativeLayout maskGetSBML;
    private RelativeLayout maskCountDown;
    private RelativeLayout maskBottom;
    private RelativeLayout sbmlKeepCountDown;
    private LottieAnimationView sbmlLottie;
    private LottieAnimationView sbmlCountDownLottie;
    private TextView sbmlbuttonText;
    private ImageView balloon;
    private ImageView sbmlTopCount20;
    private SbmlView sbmlViewOffside;
    private TextView sbmloffsideText;
    /**
     * Local copy of the stored SBML_CHANCE count. It is shown on sbmlViewOffside and lowered when
     * a session started from that view ends.
     */
    private int sbmloffsidenumber;
    /**
     * Number of non-blank cells, counted once in init. When an SBML session ends, it turns the
     * progress gained into a cell count.
     */
    private int photoTotal = 0;
    /**
     * The touch timer raises this about once per millisecond while a finger is down, from the
     * timer's own thread. It is reset when an SBML session starts and reported and reset when the
     * session ends.
     */
    private final AtomicInteger sbmlTouchTime = new AtomicInteger();
    private ImageView miao;
    /**
     * Countdown digit images. sbmlKeepTimeRunnable shows the entry whose index equals the seconds
     * left (0 to 7), so the array must hold exactly eight entries.
     */
    private int[] sbmlKeepCountDownPhoto = {R.drawable.shenbimaliang_daojishi_number1, R.drawable.shenbimaliang_daojishi_number2,
            R.drawable.shenbimaliang_daojishi_number3, R.drawable.shenbimaliang_daojishi_number4, R.drawable.shenbimaliang_daojishi_number5,
            R.drawable.shenbimaliang_daojishi_number6, R.drawable.shenbimaliang_daojishi_number7, R.drawable.shenbimaliang_daojishi_number8};
    private int sbmlViewOffsideSign = 0;//0,为不使用;1,为使用；
    /**
     * Progress at the start of an SBML session; it is subtracted from the final progress to report
     * how much was painted during the session.
     */
    private float beginProgress = 0;

    /**
     * Seconds left in an SBML session. The default is 8, it is 20 when the session starts from
     * sbmlViewOffside, and it resets to 8 when the session ends.
     */
    private int sbmlKeepTime = 8;
    /**
     * Seconds until the next balloon animation; it counts down only while isSbmlCirculation is
     * true. The first wait is 60 s and each later wait is 120 s.
     */
    private int time = 60;
    private Timer sbmlTouchTimer;
    private TimerTask sbmlTouchTimerTask;

    private RewardVideoAdHelper SBMLVideoHelper;
    private boolean shouldShowAdAt30 = true;
    private boolean shouldShowAdAt60 = true;

    private GamePropsCountHelper mPropsCountHelper = GamePropsCountHelper.getInstance();

    //时间限制活动
    private DoubleAwardTreasureView doubleAwardView;

    private Dialog inDrawingAdDialog;
    private RewardVideoAdHelper mRewardVideoHelper;
    /**
     * Set in each onResume; sendRoundData measures the foreground span from this value.
     */
    private long mStartTime;

    private int switchColorCount = 0;
    private int tapPaintCount = 0;
    private int longPressPaintCount = 0;
    private int switchModeCount = 0;
    private int singleFingerCount = 0;
    private int doubleFingerCount = 0;
    private float lastDistance;
    private int enlargeCount = 0;
    private int shrinkCount = 0;

    /**
     * Zeroes the gesture counters. onResume calls it, so each pause report covers only the span
     * since the last resume.
     */
    private void initDataCount() {
        switchColorCount = 0;
        tapPaintCount = 0;
        longPressPaintCount = 0;
        switchModeCount = 0;
        singleFingerCount = 0;
        doubleFingerCount = 0;
        enlargeCount = 0;
        shrinkCount = 0;

    }


    /**
     * Receives the scan results that updateProgress and updateColorStatus post, so the view
     * updates run on the main looper after the current touch handling. The no-argument Handler
     * binds to the looper of the thread that constructs the activity.
     */
    @SuppressLint("HandlerLeak")
    Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int i;
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    //update progress
                    float old = mProgress;
                    mProgress = msg.getData().getFloat("progress");
                    wrongCount = msg.getData().getInt("wrong");
                    paintCount = msg.getData().getInt("paintCount");
                    // Passes the mistake count and the progress to the bubble manager, which
                    // decides whether to hint at the magic eraser.
                    ShowBubbleManager.getShowBubbleManager().triggerMagicEraser(wrongCount, mProgress);

                    // Progress is stored on every message, including the first one from init.
                    DbHelper.saveOrUpdateImageProgress(materialId, mProgress);
                    // The finish effects need hasInitProgress. They fire only when progress
                    // reaches 1 after the first message, not when an already complete image is
                    // opened.
                    if (mProgress >= 1.0f && hasInitProgress) {
                        SoundManager.getSoundManager(context).playShort(2);
                        drawView.shrink(true);
                        toast(getResources().getString(R.string.toast_finished_work), true);
                    }

                    ShowBubbleManager.getShowBubbleManager().triggerBomb(paintCount);
                    mNodeProgress.setProgress(mProgress);
                    mProgressView.setProgress(mProgress);
                    if (mProgressView.getVisibility() == View.VISIBLE) {
                        mProgressView.invalidate();
                    }

                    // The share button shows the check icon when the image is complete and the
                    // save icon otherwise, so it follows progress back down if cells are erased.
                    ImageView share = findViewById(R.id.btn_share);
                    if (mProgress >= 1.0f) {
                        share.setImageDrawable(getResources().getDrawable(R.drawable.correct_green));
                    } else {
                        share.setImageDrawable(getResources().getDrawable(R.drawable.pixel_painting_save));
                    }

                    // Together these conditions allow one jump per instance, only after painting
                    // in this session, and not after the user has pressed share (pressing share
                    // clears canJumpShare).
                    if (hasPained && mProgress >= 1.0f && canJumpShare && !hasJump) {
                        hasJump = true;
                        YoYo.with(Techniques.Bounce).duration(600).repeat(5).playOn(share);
                        saveTodayPaint(materialId);
                        // After 3 s the share screen opens only if canJumpShare is still true. The
                        // flag is then set false either way, and onResume sets it true again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (canJumpShare) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ShareActivity.class);
                                    intent.putExtra("materialId", materialId);
                                    DrawActivity.this.startActivity(intent);
                                }
                                canJumpShare = false;
                            }
                        }, 3000);
                    }
                    // Marks the first message as handled, so later messages may trigger the finish
                    // effects.
                    hasInitProgress = true;

                    //对20%,50%,75%,100% 几个“绘画时机”进行埋点
                    if (mProgress > 0.19F && mProgress < 0.21F && !paintComplete20) {
                        paintComplete20 = true;
                        StatRecorder.record(StatConst.MATRIX_PATH, "key_paint_arrive_at_milestone", 0.2);
                    }
                    if (mProgress > 0.49F && mProgress < 0.51F && !paintComplete50) {
                        paintComplete50 = true;
                        StatRecorder.record(StatConst.MATRIX_PATH, "key_paint_arrive_at_milestone", 0.5);
                    }
                    if (mProgress > 0.74F && mProgress < 0.76F && !paintComplete75) {
                        paintComplete75 = true;
                        StatRecorder.record(StatConst.MATRIX_PATH, "key_paint_arrive_at_milestone", 0.75);
                    }
                    if (mProgress >= 1.0F && !paintComplete100) {
                        paintComplete100 = true;
                        StatRecorder.record(StatConst.MATRIX_PATH, "key_complete_painting", 1);
                    }
                    break;

                case UPDATE_COLOR_STATUS:
                    // The id is a color index, which is also the view id that addColorToGroup gave
                    // that color's item.
                    int id = msg.getData().getInt("id");
                    boolean finished = msg.getData().getBoolean("finished");
                    int from = msg.getData().getInt("from");
                    ColorItemView item = findViewById(id);
                    item.setFinished(finished, from);
                    hasInitColorFinished = true;

                    ColorItemView usedItem = findViewById(drawView.getCurId());
                    // When the color that just finished is the current one, the next color is
                    // picked. It is the first unfinished non-white index, unless the index right
                    // after the current one is unfinished, which wins. Example: current 2 finished
                    // with 1, 3 and 5 unfinished gives 3; with only 1 and 5 unfinished it gives 1.
                    if (usedItem.getFinished() && drawView.getCurId() == id) {
                        int firstUnfinishedIdx = -1;
                        for (i = 0; i < roundData.colors.size(); i++) {
                            if (roundData.colors.get(i)[0].equals("#ffffff")
                                    || ((ColorItemView) findViewById(i)).getFinished()) {
                                continue;
                            }
                            if (-1 == firstUnfinishedIdx) {
                                firstUnfinishedIdx = i;
                            }
                            if (i == drawView.getCurId() + 1) {
                                firstUnfinishedIdx = i;
                            }
                        }
                        // A result of 0 or -1 (nothing unfinished) switches nothing. Otherwise
                        // setActiveColor is posted 200 ms later.
                        if (firstUnfinishedIdx > 0) {
                            final int finalIdx = firstUnfinishedIdx;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setActiveColor(finalIdx);
                                }
                            }, 200);
                        }
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tutorial step from 0 to 3: 0 is pinch zoom, 1 is tap paint, 2 is long-press paint, and 3
     * ends the tutorial and switches to the normal listener.
     */
    int iGuidStep = 0;
    /**
     * One entry per tutorial step, holding the title, the subtitle and a Lottie asset path.
     * initGuide fills it and guideStep reads it by index.
     */
    ArrayList<ArrayList<String>> guideConfigArr = new ArrayList<>();

    public static void startActivity(Context context, String materiaId) {
        startActivity(context, materiaId, false);
    }

    /**
     * Builds the launch intent. onCreate reads IMAGE_ID, and EXTRA_NEED_INTERACTION_AD decides
     * whether an info-flow ad starts there.
     */
    public static void startActivity(Context context, String materiaId, boolean needInteractionAd) {
        Intent intent = new Intent(context, DrawActivity.class);
        intent.putExtra(IMAGE_ID, materiaId);
        intent.putExtra(EXTRA_NEED_INTERACTION_AD, needInteractionAd);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground re-enables the delayed share jump.
        canJumpShare = true;
        mStartTime = System.currentTimeMillis();
        SoundManager.getSoundManager(this).playLongBgm(1);
        // Counters restart on every resume, matching the span measured from mStartTime.
        initDataCount();
        if(doubleAwardView != null){
            doubleAwardView.resumeTimer();
        }
    }

    /**
     * Touch handling during the tutorial. Step 0 accepts only two-finger pan and zoom. From step
     * 1, one finger pans or taps and two fingers pan and zoom. Step 2 also feeds the long-press
     * detector, so a drag can paint. isComplete marks the current step as done, and the next
     * finger up advances it.
     */
    class MGuideOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: //触地
                    lastCenter.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: //多点触地
                    isTap = false;
                    pinchMode = PINCH_MODE_SCALE;
                    // The pinch starts here. The center and the finger distance come from pointers
                    // 0 and 1, so later moves are measured against them.
                    scaleCenter.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastCenter.set(scaleCenter);
                    lastDistance = (float) Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_UP: //多点松开
                    break;
                case MotionEvent.ACTION_MOVE: //触摸点移动
                    if (event.getPointerCount() > 1) {
                        float distance;
                        scaleCenter.set(event.getX(0), event.getY(0), event.getX(1),
                                event.getY(1));
                        // In step 0, a zoom that passes the threshold completes the step.
                        if(iGuidStep == 0){
                            distance = (float) Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            float absScaled = Math.abs(distance - lastDistance);
                            // Scale is applied only when the finger distance has changed by more
                            // than 30 px since the last applied scale, using the ratio of the two
                            // distances. lastDistance moves only then, so small changes build up
                            // until they pass the threshold.
                            if(absScaled > 30){
                                drawView.doScale(distance / lastDistance, scaleCenter.x, scaleCenter.y);
                                lastDistance = distance;
                                isComplete = true;
                            }
                        }
                        // The negated movement of the pinch center goes to doScroll. This is the
                        // same sign convention as single-finger panning, which passes last minus
                        // current.
                        float deltaX = scaleCenter.x - lastCenter.x;
                        float deltaY = scaleCenter.y - lastCenter.y;
                        drawView.doScroll(-deltaX, -deltaY);

                        lastCenter.set(scaleCenter);
                    }
                    // From step 1 the two-finger block above has already panned and moved
                    // lastCenter. The pan here therefore adds a zero delta, and only the scale in
                    // this block takes effect.
                    if(iGuidStep >= 1) {
                        if (event.getPointerCount() > 1) { //双指放大缩小
                            scaleCenter.set(event.getX(0), event.getY(0), event.getX(1),
                                    event.getY(1));
                            float distance = (float) Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            float absScaled = Math.abs(distance - lastDistance);
                            if (absScaled > 30) {
                                drawView.doScale(distance / lastDistance, scaleCenter.x, scaleCenter.y);
                                lastDistance = distance;
                            }
                            float deltaX = scaleCenter.x - lastCenter.x;
                            float deltaY = scaleCenter.y - lastCenter.y;
                            drawView.doScroll(-deltaX, -deltaY);
                            lastCenter.set(scaleCenter);
                        }

                        if (event.getPointerCount() == 1) {
                            float currX, currY;
                            // isTap is cleared when a single move event lands more than 5 px from
                            // lastCenter. Panning updates lastCenter on each move, so the test is
                            // made per event.
                            if (isTap) {
                                currX = event.getX();
                                currY = event.getY();
                                if (Util.getDistance(lastCenter.x, lastCenter.y, currX, currY) > 5)
                                    isTap = false;
                            }
                            if(!hasLongPressed) { //移动
                                drawView.doScroll(lastCenter.x - event.getX(), lastCenter.y - event.getY());
                                lastCenter.set(event.getX(), event.getY());
                            } else { //画
                                // While painting is blocked the event returns false, and the
                                // detector below does not see it.
                                if(!allowOperation){
                                    return false;
                                }
                                hasPained = true;

                                currX = event.getX();
                                currY = event.getY();
                                drawView.isDrawing = true;
                                ArrayList<Point> arrPoints = new ArrayList<>();
                                float distance = (float) Util.getDistance(lastCenter.x, lastCenter.y, currX, currY);

                                //插值
                                if (distance > 15) {
                                    int insertCount = (int) (distance / 10);
                                    for (int i = 0; i < insertCount; i++) {
                                        Point pt = new Point();
                                        pt.x = lastCenter.x + (currX - lastCenter.x) * (i + 1) * (10 / distance);
                                        pt.y = lastCenter.y + (currY - lastCenter.y) * (i + 1) * (10 / distance);
                                        arrPoints.add(pt);
                                    }
                                    arrPoints.add(new Point(currX, currY));
                                    drawView.doUserPaint(arrPoints, OP_SCROLL);
                                    // A painted drag completes step 2. Only step 2 feeds the
                                    // detector, so only that step can have a long press.
                                    isComplete = true;
                                }
                                lastCenter.set(event.getX(), event.getY());
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP: //触地点松开
                    // Tap painting and the single/double finger counters are handled only in step
                    // 1.
                    if(iGuidStep == 1){
                        if (!hasLongPressed && pinchMode == PINCH_MODE_FREE) {
                            singleFingerCount++;
                        }else if(!hasLongPressed && pinchMode == PINCH_MODE_SCALE){
                            doubleFingerCount++;
                        }

                        drawView.setMagnifierDirect(event.getX(), event.getY());
                        if(isTap) {
                            handleTap(event);
                        }
                    }
                    // Every step ends its gesture here, so the next step and the tools after the
                    // guide start from a plain touch.
                    hasLongPressed = false;
                    pinchMode = PINCH_MODE_FREE;
                    drawView.isDrawing = false;
                    isTap = true;

                    // A completed step advances on finger up. The check iGuidStep <= 2 allows at
                    // most the move to 3, where guideStep ends the tutorial and replaces this
                    // listener.
                    if(isComplete && iGuidStep <= 2){
                        iGuidStep ++;
                        guideStep(iGuidStep);
                        isComplete = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL: //异常返回
                    // A cancel is handled the same way as an up.
                    if(iGuidStep == 1){
                        if (!hasLongPressed && pinchMode == PINCH_MODE_FREE) {
                            singleFingerCount++;
                        }else if(!hasLongPressed && pinchMode == PINCH_MODE_SCALE){
                            doubleFingerCount++;
                        }
                        drawView.setMagnifierDirect(event.getX(), event.getY());
                        if(isTap) {
                            handleTap(event);
                        }
                    }
                    hasLongPressed = false;
                    pinchMode = PINCH_MODE_FREE;
                    drawView.isDrawing = false;
                    isTap = true;

                    if(isComplete && iGuidStep <= 2){
                        iGuidStep ++;
                        guideStep(iGuidStep);
                        isComplete = false;
                    }
                    break;
            }

            // Only step 2 feeds the long-press detector, so long-press painting is possible only
            // there. The detector runs after the switch, so it sees an up event after the flags
            // above are reset.
            if(iGuidStep == 2){
                detector.onTouchEvent(event);
            }
            return true;
        }
    }


    /**
     * Touch handling after the tutorial. One finger pans, paints on tap, or paints along the drag
     * once onLongPress has set hasLongPressed, and two fingers pan and zoom around their center.
     * Every event goes to the long-press detector after the switch.
     */
    class MOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastCenter.set(event.getX(), event.getY());
                    // A finger down starts the touch timer unless one is already running. Both
                    // fields are cleared together on up or cancel, so at most one timer runs per
                    // gesture.
                    if (sbmlTouchTimer == null && sbmlTouchTimerTask == null) {
                        sbmlTouchTimer = new Timer();
                        sbmlTouchTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                sbmlTouchTime.incrementAndGet();
                            }
                        };
                        // Delay 0 and period 1 ms, so sbmlTouchTime grows by about one per
                        // millisecond while the finger stays down. The task runs on the Timer
                        // thread, which is why the counter is an AtomicInteger.
                        sbmlTouchTimer.schedule(sbmlTouchTimerTask, 0, 1);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isTap = false;
                    pinchMode = PINCH_MODE_SCALE;
                    scaleCenter.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastCenter.set(scaleCenter);
                    lastDistance = (float) Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts during a pinch, the center or the pan origin is rebuilt
                    // from the fingers that stay, so the next move does not jump.
                    if (pinchMode == PINCH_MODE_SCALE) {
                        if (event.getPointerCount() > 2) {    //>=3,程序松开手指
                            // The bits above 8 of the action hold the index of the lifting
                            // pointer. With three or more fingers, when pointer 0 lifts, pointers
                            // 1 and 2 form the new center; when pointer 1 lifts, pointers 0 and 2
                            // do.
                            if (event.getAction() >> 8 == 0) { //第一个手指抬起
                                scaleCenter.set(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                                lastCenter.set(scaleCenter);
                            } else if (event.getAction() >> 8 == 1) {  //第二个手指抬起
                                scaleCenter.set(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
                                lastCenter.set(scaleCenter);
                            }
                        } else {  //程序只剩下一个手指，重置移动的原点
                            if (event.getAction() >> 8 == 0) {
                                lastCenter.set(event.getX(1), event.getY(1));
                            } else if (event.getAction() >> 8 == 1) {
                                lastCenter.set(event.getX(0), event.getY(0));
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    {
                        if (event.getPointerCount() > 1) { //双指放大缩小
                            float distance = (float) Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            scaleCenter.set(event.getX(0), event.getY(0), event.getX(1),
                                    event.getY(1));

                            float absScaled = Math.abs(distance - lastDistance);
                            // This is the same 30 px threshold as in the tutorial. With
                            // lastDistance 200, a distance of 240 applies scale 1.2 and stores
                            // 240, while 220 applies nothing and leaves 200.
                            if (absScaled > 30) {
                                drawView.doScale(distance / lastDistance, scaleCenter.x, scaleCenter.y);
                                lastDistance = distance;
                            }

                            // The pan follows the pinch center even when no scale is applied.
                            float deltaX = scaleCenter.x - lastCenter.x;
                            float deltaY = scaleCenter.y - lastCenter.y;
                            drawView.doScroll(-deltaX, -deltaY);

                            lastCenter.set(scaleCenter);
                        }

                        float currX, currY;
                        if (event.getPointerCount() == 1) { //1根手指同时只能触发且只能触发一种操作
                            if (isTap) {
                                currX = event.getX();
                                currY = event.getY();
                                if (Util.getDistance(lastCenter.x, lastCenter.y, currX, currY) > 5)
                                    isTap = false;
                            }
                            if(!hasLongPressed) {
                                //move
                                drawView.doScroll(lastCenter.x - event.getX(), lastCenter.y - event.getY());
                                lastCenter.set(event.getX(), event.getY());
                            } else {
                                // Painting is blocked while allowOperation is false; returning
                                // here also skips detector.onTouchEvent at the end.
                                if(!allowOperation){
                                    return false;
                                }
                                hasPained = true;
                                currX = event.getX();
                                currY = event.getY();
                                drawView.isDrawing = true;
                                ArrayList<Point> arrPoints = new ArrayList<>();
                                float distance = (float) Util.getDistance(lastCenter.x, lastCenter.y, currX, currY);
                                // This is the same 10 px interpolation as in the tutorial
                                // listener; a move of 15 px or less from the previous event adds
                                // no points.
                                if (distance > 15) {
                                    int insertCount = (int) (distance / 10);
                                    for (int i = 0; i < insertCount; i++) {
                                        Point pt = new Point();
                                        pt.x = lastCenter.x + (currX - lastCenter.x) * (i + 1) * (10 / distance);
                                        pt.y = lastCenter.y + (currY - lastCenter.y) * (i + 1) * (10 / distance);

                                        arrPoints.add(pt);
                                    }
                                    arrPoints.add(new Point(currX, currY));
                                    drawView.doUserPaint(arrPoints, OP_SCROLL);

                                }
                                lastCenter.set(event.getX(), event.getY());
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Stops and clears the touch timer, so the next finger down can start a new
                    // one.
                    if(sbmlTouchTimerTask != null && sbmlTouchTimer != null){
                        sbmlTouchTimer.cancel();
                        sbmlTouchTimer = null;
                        sbmlTouchTimerTask.cancel();
                        sbmlTouchTimerTask = null;
                    }

                    // A gesture without a long press counts as single-finger unless a second
                    // finger went down during it. Long-press gestures are counted in neither.
                    if (!hasLongPressed && pinchMode == PINCH_MODE_FREE) {
                        singleFingerCount++;
                    }else if(!hasLongPressed && pinchMode == PINCH_MODE_SCALE){
                        doubleFingerCount++;
                    }
                    hasLongPressed = false;
                    pinchMode = PINCH_MODE_FREE;
                    drawView.isDrawing = false;
                    drawView.setMagnifierDirect(event.getX(), event.getY());
                    // isTap survives a long press that moved no more than 5 px, so such a press
                    // also reaches handleTap.
                    if(isTap) {
                        handleTap(event);
                    }
                    isTap = true;
                    break;
            }
            // The detector sees every event here, after this listener has handled it.
            detector.onTouchEvent(event);
            return true; //若为false，only the down event will be delivered to the View
        }
    }

    /**
     * Acts on a finished tap. When cells are smaller than minCellSize the tap only zooms;
     * otherwise tapMode chooses normal paint, bomb or bucket. Bomb and bucket each spend one prop
     * and switch tapMode back to normal, so each activation covers one tap.
     */
    private void handleTap(MotionEvent event) {
        if(drawView == null) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        // The zoom ratio is middleCellSize over the current size, passed to doAnimate with the tap
        // point and 300. Example: a current size of 10 and a middle size of 40 give a factor of 4.
        if (drawView.getCurSize() < drawView.minCellSize) { //快速放大到最中间大小
            enlargeCount++;
            drawView.doAnimate(drawView.middleCellSize / drawView.getCurSize(), x, y, 300);
        } else if (tapMode == TAP_MODE_BOOM) {
            // With no stock left, the mode is reset and nothing is painted.
            if (mPropsCountHelper.getPropStorage(GameProps.BOMB) <= 0) {
                updateToolStatus(GameProps.BOMB, false);
                return;
            }
            SoundManager.getSoundManager(this).playShort(4);

            drawView.boomAt(x, y);

            // The mode is switched off, then the count is lowered and the tool views refreshed.
            updateToolStatus(GameProps.BOMB, false);
            mPropsCountHelper.useOneProp(GameProps.BOMB);
            refreshToolView();
            StatRecorder.record(StatConst.MATRIX_PATH,"key_consume_property","喷枪");
        } else if (tapMode == TAP_MODE_NORMAL) {
            tapPaintCount++;
            drawView.doUserPaint(x, y, OP_TAP);
            hasPained = true;
        } else if (tapMode == TAP_MODE_PAINTBUCKET) {
            if (mPropsCountHelper.getPropStorage(GameProps.BUCKET) <= 0) {
                updateToolStatus(GameProps.BUCKET, false);
                return;
            }
            SoundManager.getSoundManager(this).playShort(4);
            drawView.doPaintBucket(x, y);

            updateToolStatus(GameProps.BUCKET, false);
            mPropsCountHelper.useOneProp(GameProps.BUCKET);
            refreshToolView();
            StatRecorder.record(StatConst.MATRIX_PATH,"key_consume_property","油漆桶");
        }
    }

    /**
     * Order matters: init loads roundData and the views that initGuide and guideStep use. The
     * guide runs while the pref flag is 0; otherwise the time-limit award and the double award
     * view start at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        materialId = intent.getStringExtra(IMAGE_ID);

        setContentView(R.layout.activity_draw);

        StatRecorder.record(StatConst.MATRIX_PATH, "key_open_draw_activity", 1);
        // The check comes first because EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 初始化数据
        mPropsCountHelper.resetAwardMulti();

        init();

        DoubleAwardManager.getInstance().init();
        if (PrefUtil.getKeyInt("GUIDE_DETAILS_190816", 0) == 0) {
            initGuide();
            guideContainerView.setVisibility(View.VISIBLE);
        } else {
            startTimeLimitAward();
            if(doubleAwardView != null){
                doubleAwardView.setVisibility(View.VISIBLE);
            }
        }
        mRewardVideoHelper = new RewardVideoAdHelper(this, Constants.AD_REWARD_PROPERTY_TU);
        if(mRewardVideoHelper.checkVideoCount() &&  balloon != null){
            balloon.setVisibility(View.GONE);
        }
        SBMLVideoHelper = new RewardVideoAdHelper(this, Constants.AD_SBML);
        // Launchers that pass EXTRA_NEED_INTERACTION_AD as true get an info-flow ad on entry.
        if(intent.getBooleanExtra(EXTRA_NEED_INTERACTION_AD, false)) {
            InfoFlowAdHelper.startInfoFlowAd(this, Constants.AD_INFOFLOW_TU);
        }

        // When the lottery can show, a prize dialog opens, and its confirm button refreshes the
        // tool counts.
        if (PixelPaintExpEntry.canShowLottery()) {
            DialogManager.showLotteryPropPrizeDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshToolView();
                    StatRecorder.record(StatConst.MATRIX_PATH, "confirm_lottery_prize_in_draw_click", 1);
                }
            });
        }
    }

    /**
     * Keeps a comma-separated list of the image ids finished today, under a key prefixed with
     * DateUtil.today(). An id is added only if it is not listed yet. Example: "a,b" plus c gives
     * "a,b,c", adding b again changes nothing, and an empty value becomes just the id.
     */
    private void saveTodayPaint(String materiaId) {
        String keyString = PrefUtil.getKeyString(DateUtil.today() + "KEY_TODAY_COMPLATE_PAINT", "");
        if (keyString.length() > 0) {
            String[] temp = keyString.split(",");
            if (temp != null) {
                boolean isHasPaint = false;
                for (int m = 0; m < temp.length; m++) {
                    if (temp[m].equals(materiaId)) {
                        isHasPaint = true;
                    }
                }
                if (!isHasPaint) {
                    PrefUtil.setKey(DateUtil.today() + "KEY_TODAY_COMPLATE_PAINT", keyString + "," + materiaId);
                }
            }
        } else {
            PrefUtil.setKey(DateUtil.today() + "KEY_TODAY_COMPLATE_PAINT", materiaId);
        }
    }

    /**
     * Plays the SBML reward video. Closing it opens the SBML offer mask, and the session then
     * lasts the default 8 s because sbmlViewOffsideSign stays 0. A failure brings back the balloon
     * and its loop.
     */
    private void playSBMLAd(View view) {
        if (SBMLVideoHelper != null) {
            SBMLVideoHelper.setCallback(new IVideoRewardCallback() {
                @Override
                public void onVideoClosed(View adView, List data) {
                    maskGetSBML.setVisibility(View.VISIBLE);
                    sbmlLottie.playAnimation();
                }

                @Override
                public void onVideoFailed(View adView, List data) {
                    isSbmlCirculation = true;
                    balloon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVideoFull(View adView, List data) {
                }
            });
            SBMLVideoHelper.startRewardAD(view, null);
        }
    }

    /**
     * Finds the time-limit award view if needed and starts it; when the award finishes, the tool
     * counts are refreshed.
     */
    private void startTimeLimitAward() {
        if(limitAwardView == null) {
            limitAwardView = findViewById(R.id.limit_reward_view);
        }
        TimeLimitAwardAssist.getInstance().startShow(limitAwardView, new TimeLimitAwardAssist.LimitAwardListener() {
            @Override
            public void onFinish() {
                refreshToolView();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    View guideContainerView;

    /**
     * Fills the three step entries, covers the tool area with a mask that eats clicks, and
     * prepares the sample color item shown from step 1. It then shows step 0.
     */
    protected void initGuide() {
        ArrayList<String> guideItem = new ArrayList<>();
        guideItem.add("请跟随手势操作");
        guideItem.add("双指放大");
        guideItem.add("guideimagev2/fangda.json");
        guideConfigArr.add(guideItem);

        guideItem = new ArrayList<>();
        guideItem.add("单指点击或滑动屏幕");
        guideItem.add("请填涂数字1");
        guideItem.add("guideimagev2/tianse.json");
        guideConfigArr.add(guideItem);

        guideItem = new ArrayList<>();
        guideItem.add("请跟随手势操作");
        guideItem.add("长按移动填色");
        guideItem.add("guideimagev2/changan.json");
        guideConfigArr.add(guideItem);

        viewToolsMask = findViewById(R.id.toolsmask);
        // The empty listener makes the mask consume clicks, so the tools underneath cannot be used
        // during the tutorial.
        viewToolsMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        guideContainerView = findViewById(R.id.guider_container);

        lottieView = findViewById(R.id.guide_animationview);
        txtGuideTitle = findViewById(R.id.guide_title);
        txtGuideSubTitle = findViewById(R.id.guide_subtitle);

        lottieView.setImageAssetsFolder("guideimagev2/images");

        // Without round data the guide stops here, after its views are found, and no step is
        // shown.
        if (roundData == null) {
            return;
        }

        // The sample color item takes the first color whose first entry is not white. It is made
        // active but stays invisible until step 1.
        for (int i = 0; i < roundData.colors.size(); i++) {
            if (roundData.colors.get(i)[0].equals("#ffffff")) {
                continue;
            }
            ColorItemView item = findViewById(R.id.guide_color_item);
            item.setText("" + roundData.colorMap.get(i));
            item.setColor(roundData.colors.get(i)[0]);

            item.setVisibility(View.INVISIBLE);
            item.toggleActive();
            break;
        }
        iGuidStep = 0;
        guideStep(iGuidStep);
    }

    /**
     * Shows the entry for steps 0 to 2 and loops its animation. Step 3 instead removes the mask
     * and the guide, swaps in MOnTouchListener, starts the award views and stores the pref flag,
     * so the guide is not shown again.
     */
    protected void guideStep(int iGuidStep) {

        if (iGuidStep == 3) {
            viewToolsMask.setVisibility(View.GONE);

            guideContainerView.setVisibility(View.GONE);
            drawView.setOnTouchListener(new MOnTouchListener());

            startTimeLimitAward();
            doubleAwardView.setVisibility(View.VISIBLE);
            PrefUtil.setKey("GUIDE_DETAILS_190816", 1);
            StatRecorder.record(StatConst.MATRIX_PATH, "paint_details_guide_3_click", 1);
            return;
        }
        if (iGuidStep == 1) {
            ColorItemView item = findViewById(R.id.guide_color_item);
            item.setVisibility(View.VISIBLE);
        }

        // Reads the step entry by index, so initGuide must have filled guideConfigArr first.
        lottieView.setAnimation(guideConfigArr.get(iGuidStep).get(2));
        txtGuideTitle.setText(guideConfigArr.get(iGuidStep).get(0));
        txtGuideSubTitle.setText(guideConfigArr.get(iGuidStep).get(1));

        lottieView.loop(true);
        lottieView.playAnimation();
        StatRecorder.record(StatConst.MATRIX_PATH, "key_guide_line_arrive", iGuidStep);
    }

    /**
     * Loads the image and builds the screen. It ends the activity when the id is empty or no data
     * can be loaded. Otherwise it starts the balloon loop, wires the SBML views, the long-press
     * detector and the tools, and runs the first progress and color scans.
     */
    protected void init() {
        if (TextUtils.isEmpty(materialId)) {
            finish();
            return;
        }
        // Starts the once-per-second balloon loop; onDestroy removes it.
        sbmlTotalHandler.postDelayed(runnable,1000);

        mNodeProgress = findViewById(R.id.node_progress);
        mProgressView = findViewById(R.id.progress_view);
        sbmlbuttonText = findViewById(R.id.drawac_getsbmltext);
        sbmlViewOffside = findViewById(R.id.sbmlview);
        sbmloffsideText = findViewById(R.id.sbml_number);
        sbmloffsidenumber = mPropsCountHelper.getPropStorage(GameProps.SBML_CHANCE);
        // The side view appears only when at least one chance is stored; with exactly one, the
        // number text is hidden.
        if (sbmloffsidenumber > 0) {
            if (sbmloffsidenumber == 1) {
                sbmloffsideText.setVisibility(View.GONE);
            }
            sbmlViewOffside.setVisibility(View.VISIBLE);
            sbmlViewOffside.setSbmlNumber(sbmloffsidenumber);
        }
        // Starting from the side view sets sbmlViewOffsideSign. The get button then gives a 20 s
        // session, and the chance is spent when the session ends. This also pauses the balloon
        // loop.
        sbmlViewOffside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbmlViewOffsideSign = 1;
                isSbmlCirculation = false;
                balloon.setVisibility(View.GONE);
                sbmlbuttonText.setText("立即附体！20s");

                maskGetSBML.setVisibility(View.VISIBLE);
                sbmlLottie.playAnimation();
            }
        });
        mBanner = findViewById(R.id.view_banner);
        TLog.i(DrawActivity.class, "PixelPaintExpEntry.canShowLottery() = [%s]", PixelPaintExpEntry.canShowLottery());
        mBanner.setVisibility(PixelPaintExpEntry.canShowLottery() ? View.VISIBLE : View.GONE);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRecorder.record(StatConst.MATRIX_PATH, "lottery_draw_access", 1);
                Intent intent = new Intent(DrawActivity.this, LotteryActivity.class);
                startActivity(intent);
            }
        });
        mNodeProgress.setRefreshTools(new NodeProgressBar.IOnRefreshCallback() {
            @Override
            public void onRefresh(int position) {
                refreshToolView();
            }
        });
        mNodeProgress.setMaterialId(materialId);

        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        drawView = findViewById(R.id.canvas);
        sbmlKeepCountDown = findViewById(R.id.drawac_djs);

        drawView.setOnTouchListener(new MOnTouchListener());
        drawView.isSBML = false;

        // This replaces the listener set just above; which one stays depends on whether the
        // tutorial is done.
        if(PrefUtil.getKeyInt("GUIDE_DETAILS_190816", 0) == 0) {
            drawView.setOnTouchListener(new MGuideOnTouchListener());
        } else {
            drawView.setOnTouchListener(new MOnTouchListener());
        }

        /**
         * 长按    *
         */
        detector = new LongPressDetector(this, new LongPressDetector.OnLongPressListener() {

            @Override
            public void onLongPress(MotionEvent event) {
                // A long press is ignored while zoomed out below minCellSize or when more than one
                // finger is down. Otherwise it turns the gesture into painting, vibrates for 100
                // ms and moves lastCenter to the press point, so interpolation starts there.
                if(drawView.getCurSize() < drawView.minCellSize) {
                    return;
                }
                if (event.getPointerCount() != 1) {
                    return;
                }
                longPressPaintCount ++;
                hasLongPressed = true;
                vibrator.vibrate(100);

                float currX = event.getX();
                float currY = event.getY();
                drawView.isDrawing = true;
                drawView.drawOperation = OP_SCROLL;

                drawView.setMagnifierDirect(currX, currY);
                lastCenter.set(currX, currY);

                StatRecorder.record(StatConst.MATRIX_PATH, "paint_details_longpress", 1);


            }
        });

        colorGroup = findViewById(R.id.color_list);
        maskGetSBML = findViewById(R.id.drawac_mask_huode);
        maskCountDown = findViewById(R.id.drawac_mask_daojishi);
        maskBottom = findViewById(R.id.drawac_mask_bottom);

        LinearLayout buttons = findViewById(R.id.drawac_getsbml);
        sbmlLottie = findViewById(R.id.lottie_sbml);
        sbmlLottie.setImageAssetsFolder("sbmlImage/images");
        sbmlLottie.setAnimation("sbmlImage/sbml.json");
        sbmlLottie.loop(true);


        sbmlCountDownLottie = findViewById(R.id.lottie_sbmlcountdown);
        sbmlCountDownLottie.setImageAssetsFolder("sbmlImage2/images");
        sbmlCountDownLottie.setAnimation("sbmlImage2/sbmlcountdown.json");
        sbmlCountDownLottie.loop(false);
        // When the countdown animation ends, the SBML session starts. The progress view replaces
        // the node bar, the start progress and the touch time are reset, and the first tick runs
        // after 1 ms.
        sbmlCountDownLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 隐藏、显示ui
                maskCountDown.setVisibility(View.GONE);
                beginProgress = mProgress;

                mProgressView.setVisibility(View.VISIBLE);
                mNodeProgress.setVisibility(View.GONE);
                maskBottom.setVisibility(View.VISIBLE);
                sbmlViewOffside.setVisibility(View.GONE);
                sbmlTouchTime.set(0);
                sbmlTotalHandler.postDelayed(sbmlKeepTimeRunnable, 1);
            }
        });

        // 添加事件
        buttons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                maskGetSBML.setVisibility(View.GONE);
                StatRecorder.record(StatConst.MATRIX_PATH, "key_click_put_in_pocket", 1);
                // The get button uses 20 s only for a session started from the side view; a
                // session reached through the balloon keeps the default 8.
                if (sbmlViewOffsideSign == 1) {
                    sbmlKeepTime = 20;
                }
                maskCountDown.setVisibility(View.VISIBLE);
                sbmlCountDownLottie.playAnimation();
                drawView.isSBML = true;
            }
        });

        balloon = findViewById(R.id.qiqiu);
        // Clicking the balloon pauses its loop, hides it and plays the SBML video.
        balloon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRecorder.record(StatConst.MATRIX_PATH, "key_click_balloon", 1);
                isSbmlCirculation = false;
                playSBMLAd(v);
                balloon.setVisibility(View.GONE);
            }
        });

        miao = findViewById(R.id.drawac_number);
        sbmlTopCount20 = findViewById(R.id.drawac_sbmltop);

        // Sources are tried in this order. First the cached JSON, where a parse error leaves
        // roundData null. Then, for ids containing "up", the user upload file. Then the external
        // file for any id still without data. If none gives data, the activity finishes.
        if (ImageFileHelper.hasCacheFile(this, materialId)) {
            String imageCacheJson = ImageFileHelper.getCacheFileJson(this, materialId);
            try {
                roundData = gson.fromJson(imageCacheJson, RoundData.class);
            } catch (Exception ex) {
                ;
            }
            if (roundData != null) {
                roundData.initColors();
            }
        } else if (materialId.contains("up")) { // 用户上传图
            String imageUploadJson = ImageFileHelper.getUserUploadFileJson(this, materialId);
            ImageData imageData = gson.fromJson(imageUploadJson, ImageData.class);
            if (imageData != null) {
                roundData = new RoundData(imageData);
            }
        }

        if (roundData == null) {
            String json = ImageFileHelper.getExternalFileJson(this, materialId);
            ImageData imageData = gson.fromJson(json, ImageData.class);
            if (imageData != null) {
                roundData = new RoundData(imageData);
            }
        }

        if (roundData == null) {
            finish();
            return;
        }

        //计算照片数量
        for(int i = 0; i < roundData.row; i++){
            // Counts the cells whose color's second entry is not white; this is the same test that
            // updateProgress uses for its total.
            for(int j = 0; j < roundData.col; j++){
                Pixel pixel = roundData.map.get(i).get(j);
                if(!(roundData.colors.get(pixel.id)[1].equals("#ffffff"))){
                    photoTotal++;
                }
            }
        }


        //找到第一个可用的
        int i;
        boolean curColorProtected;
        // The starting color is the first whose first entry is not white; if every color is white,
        // the index falls back to 1.
        for (i = 0; i < roundData.colors.size(); i++) {
            if (!roundData.colors.get(i)[0].equals("#ffffff")) {
                break;
            }
        }
        // 没有可用颜色时退回到 1
        if (i >= roundData.colors.size()) {
            i = 1;
        }
        int curId = i;
        // A third entry of "y" marks a color as protected; it sets the protect tool's initial
        // state and is passed to DrawView.
        curColorProtected = roundData.colors.get(curId)[2].equals("y");

        drawView.init(roundData, curId, curColorProtected);
        drawView.render();

        ToolView boom = findViewById(R.id.boom);
        boom.setTag(R.id.property_type, GameProps.BOMB);
        ToolView magic = findViewById(R.id.magic_eraser);
        magic.setTag(R.id.property_type, GameProps.MAGIC_ERASER);
        ToolView protect = findViewById(R.id.protect);
        protect.setTag(R.id.property_type, GameProps.PROTECT);
        ToolView prompt = findViewById(R.id.prompt);
        prompt.setTag(R.id.property_type, GameProps.PROMPT);
        ToolView bucket = findViewById(R.id.bucket);
        bucket.setTag(R.id.property_type, GameProps.BUCKET);

        // The map is filled before the init calls and the bubble manager setup below, because both
        // read it.
        toolViewHashMap.put(GameProps.BOMB, boom);
        toolViewHashMap.put(GameProps.MAGIC_ERASER, magic);
        toolViewHashMap.put(GameProps.PROTECT, protect);
        toolViewHashMap.put(GameProps.PROMPT, prompt);
        toolViewHashMap.put(GameProps.BUCKET, bucket);

        toolViewHashMap.get(GameProps.BOMB).init(R.drawable.penqiang_icon, mPropsCountHelper.getPropStorage(GameProps.BOMB), false);
        toolViewHashMap.get(GameProps.MAGIC_ERASER).init(R.drawable.mofabang_icon, mPropsCountHelper.getPropStorage(GameProps.MAGIC_ERASER), false);
        toolViewHashMap.get(GameProps.PROTECT).init(R.drawable.pen_protect_icon, mPropsCountHelper.getPropStorage(GameProps.PROTECT), curColorProtected);
        toolViewHashMap.get(GameProps.PROMPT).init(R.drawable.light, mPropsCountHelper.getPropStorage(GameProps.PROMPT), false);
        toolViewHashMap.get(GameProps.BUCKET).init(R.drawable.youqitong_icon, mPropsCountHelper.getPropStorage(GameProps.BUCKET), false);

        // Creates one color item per non-white color, with its index as the view id, and marks
        // curId as active.
        addColorToGroup(roundData, curId);

        //气泡管理类
        ShowBubbleManager bubbleManager = ShowBubbleManager.getShowBubbleManager();
        bubbleManager.setPropsViewMap(GameProps.MAGIC_ERASER, toolViewHashMap.get(GameProps.MAGIC_ERASER));
        bubbleManager.setPropsViewMap(GameProps.BOMB, toolViewHashMap.get(GameProps.BOMB));
        bubbleManager.setPropsViewMap(GameProps.PROTECT, toolViewHashMap.get(GameProps.PROTECT));
        bubbleManager.setPropsViewMap(GameProps.PROMPT, toolViewHashMap.get(GameProps.PROMPT));
        bubbleManager.setPropsViewMap(GameProps.BUCKET, toolViewHashMap.get(GameProps.BUCKET));

        bubbleManager.setBubbleViewMap(GameProps.MAGIC_ERASER, findViewById(R.id.bubble_magic_eraser));
        bubbleManager.setBubbleViewMap(GameProps.BOMB, findViewById(R.id.bubble_bomb));
        bubbleManager.setBubbleViewMap(GameProps.PROTECT, findViewById(R.id.bubble_protect));
        bubbleManager.setBubbleViewMap(GameProps.PROMPT, findViewById(R.id.bubble_prompt));
        bubbleManager.setBubbleViewMap(GameProps.BUCKET, findViewById(R.id.bucket_prompt));

        ((ImageView) findViewById(R.id.brush)).setImageDrawable(this.getResources().getDrawable(R.drawable.brush_active));
        // Long press starts in pen mode, with the brush icon active.
        drawView.longPressMode = LONG_PRESS_PEN;

        // The first scans run here. Their messages reach drawHandler later, and the first one sets
        // hasInitProgress.
        updateProgress(UPDATE_FROM_INIT);
        updateColorStatus(UPDATE_FROM_INIT);

        DbHelper.saveImageWorkInfo(new ImageWorkInfo(materialId, 0, 0, 0));
        colorScrollView = findViewById(R.id.scrollView);

        limitAwardView = findViewById(R.id.limit_reward_view);
        doubleAwardView = findViewById(R.id.double_reward_view);
    }

    /**
     * For each non-white color, the color is finished when every cell with that id has curId equal
     * to id and is selected. The scan stops at the first failing cell, and a color with no cells
     * counts as finished. One message per color goes to drawHandler.
     */
    public void updateColorStatus(int from) {
        int i, j;
        for (i = 0; i < roundData.colors.size(); i++) {
            if (roundData.colors.get(i)[0].equals("#ffffff")) {
                continue;
            }
            boolean finished = true;
            for (j = 0; j < roundData.row; j++) {
                for (int k = 0; k < roundData.col; k++) {
                    Pixel pixel = roundData.map.get(j).get(k);
                    if (pixel.id != i) {
                        continue;
                    }
                    if (pixel.curId != pixel.id || !pixel.selected) {
                        finished = false;
                        break;
                    }
                }

                if (!finished) {
                    break;
                }
            }

            Message msgClr = new Message();
            Bundle bundleClr = new Bundle();
            bundleClr.putInt("id", i);
            bundleClr.putInt("from", from);

            if (finished) {
                bundleClr.putBoolean("finished", true);
            } else {
                bundleClr.putBoolean("finished", false);
            }
            msgClr.setData(bundleClr);
            msgClr.what = UPDATE_COLOR_STATUS;
            drawHandler.sendMessage(msgClr); //updateColor
        }
    }

    boolean isComplete = false;

    /**
     * Moves the tutorial from step 1 to step 2 when called during step 1. The tutorial listener
     * sets isComplete only in steps 0 and 2.
     */
    public void paintCorrectRect() {
        if(iGuidStep == 1){
            iGuidStep++;
            guideStep(iGuidStep);
        }
    }
    private int paintCount;

    /**
     * Scans every cell once and posts the totals to drawHandler. Blank cells (second color entry
     * white) are left out of the total and the done count. Progress is done over total: 40 correct
     * out of 100 gives 0.4. With no non-blank cells the float division is 0/0, which gives NaN.
     */
    public void updateProgress(int from) {
        TLog.i(TAG, "updateProgress from  = [%s]", from);

        // cntWrong holds a count of mistakes. The handler stores it as wrongCount.
        int cntTotal = 0, cntDone = 0, cntWrong = 0;
        int cntPaint = 0;
        for (int x = 0; x < roundData.row; x++) {
            for (int y = 0; y < roundData.col; y++) {
                Pixel pixel = roundData.map.get(x).get(y);
                boolean isBlank = roundData.colors.get(pixel.id)[1].equals("#ffffff");
                if (!isBlank) {
                    cntTotal++;
                }

                if (!isBlank && pixel.id == pixel.curId && pixel.selected) {
                    cntDone++;
                }

                // paintCount counts every selected non-blank cell, right or wrong.
                if (!isBlank && pixel.selected) {
                    cntPaint++;
                }

                // && binds tighter than ||. A cell is wrong when it is blank and selected, or when
                // it is non-blank, selected and filled with another color.
                if (isBlank && pixel.selected || !isBlank && pixel.selected && pixel.id != pixel.curId) {
                    cntWrong++;
                }
            }
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        float progress = (float) cntDone / cntTotal;
        bundle.putFloat("progress", progress);

        bundle.putInt("wrong", cntWrong);
        bundle.putInt("from", from);
        bundle.putInt("paintCount", cntPaint);

        msg.setData(bundle);
        msg.what = UPDATE_PROGRESS;
        drawHandler.sendMessage(msg);
    }

    /**
     * Rebuilds the color strip using the template's layout params and skips white colors. Each
     * item's view id is its color index, which drawHandler, setActiveColor and updateToolStatus
     * use to find it.
     */
    private void addColorToGroup(RoundData roundData, int curId) {
        ColorItemView template = findViewById(R.id.color_item);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) template.getLayoutParams();
        colorGroup.removeAllViews();
        for (int i = 0; i < roundData.colors.size(); i++) {
            if (roundData.colors.get(i)[0].equals("#ffffff")) {
                continue;
            }
            ColorItemView item = new ColorItemView(this);
            item.setId(i);
            item.setText("" + roundData.colorMap.get(i));
            item.setColor(roundData.colors.get(i)[0]);
            //可点击
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchColorCount++;
                    SoundManager.getSoundManager(context).playShort(8);
                    // The color change is ignored while a drag is painting, though the click is
                    // still counted and its sound plays.
                    if (drawView.isDrawing) {
                        return;
                    }

                    int id = v.getId();
                    setActiveColor(id);
                    StatRecorder.record(StatConst.MATRIX_PATH, "paint_details_pen_click", 1);
                }
            });

            item.setLayoutParams(layoutParams);


            //已被保护
            if (roundData.colors.get(i)[2].equals("y")) {
                item.setProtected(true);
            }

            //初始化选中当前curId
            if (i == curId) {
                item.toggleActive();
            }

            colorGroup.addView(item);
        }
    }

    /**
     * Switches the active color. DrawView gets the id first, even when the item is already active.
     * Then the eraser is turned off, the previous active item is deselected, the protect tool
     * follows the color's protected flag, and the strip scrolls if the item is off screen.
     */
    public void setActiveColor(int id) {
        drawView.setUserPaintColorId(id);
        // toggle colors
        ColorItemView curColor = findViewById(id);

        if (curColor.getActive()) {
            return;
        }
        EraserView eraser = findViewById(R.id.normal_eraser);
        if (eraser.getActive()) {
            drawView.isEraser = false;
            eraser.toggleActive();
            eraser.invalidate();
        }

        for (int i = 0; i < colorGroup.getChildCount(); i++) {
            ColorItemView old = (ColorItemView) colorGroup.getChildAt(i);
            if (old.getActive()) {
                old.toggleActive();
                old.invalidate();
                break;
            }
        }

        if (curColor.getProtected()) {
            updateToolStatus(GameProps.PROTECT, true);
        } else {
            updateToolStatus(GameProps.PROTECT, false);
        }
        curColor.toggleActive();
        curColor.invalidate();

        // scroll to this
        Rect rect = new Rect();
        // getLocalVisibleRect returns false when no part of the item is visible. In that case the
        // strip scrolls so the item lands about 20 dp from the left edge.
        boolean visible = curColor.getLocalVisibleRect(rect);
        if (!visible) {
            int[] location = new int[2];
            curColor.getLocationOnScreen(location);
            scrollByDistance(location[0] - DensityUtil.dp2px(20));
        }

        // check if non-protected color needs to add to protect color
        if (!curColor.getProtected()) {
            // For an unprotected color, the bubble manager may suggest protecting it.
            ShowBubbleManager.getShowBubbleManager().calcNeedProtectBubble(roundData, id);
        }
    }

    /**
     * dx is a screen x; subtracting the scroll view's own screen x turns it into a scroll
     * distance. Example: an item at 500 px minus 20 dp (60 px at density 3) gives 440, and with
     * the view's left at 40 the scroll is 400.
     */
    public void scrollByDistance(int dx) {

        // The left edge is measured only once, but a scroll view that really sits at x 0 is
        // measured again on each call, with the same result.
        if (colorScrollViewLeft == 0) {
            int[] location = new int[2];
            colorScrollView.getLocationOnScreen(location);
            colorScrollViewLeft = location[0];
        }
        int nx = dx - colorScrollViewLeft;

        colorScrollView.fling(nx);
        colorScrollView.smoothScrollBy(nx, 0);
    }

    /**
     * Prop toasts (isProps true) reuse one toast shown 100 dp from the top. Other toasts get a new
     * one 140 dp from the bottom. Each kind cancels the other before showing, so they do not
     * overlap.
     */
    public void toast(String text, boolean isProps) {
        Toast toast;
        if (isProps) {
            if (bottomToast != null) {
                bottomToast.cancel();
            }
            if (topToast == null) {
                topToast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
            }
            topToast.setGravity(Gravity.TOP, 0, Util.dip2px(context, 100));
            toast = topToast;

        } else {
            if (topToast != null) {
                topToast.cancel();
            }
            bottomToast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
            bottomToast.setGravity(Gravity.BOTTOM, 0, Util.dip2px(context, 140));
            toast = bottomToast;
        }
        toast.setText(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    //道具刷新
    public void refreshToolView() {
        // Reloads all five counts from storage into their tool views; it is called after every use
        // or award.
        toolViewHashMap.get(GameProps.BOMB).updateStorage(mPropsCountHelper.getPropStorage(GameProps.BOMB));
        toolViewHashMap.get(GameProps.MAGIC_ERASER).updateStorage(mPropsCountHelper.getPropStorage(GameProps.MAGIC_ERASER));
        toolViewHashMap.get(GameProps.PROTECT).updateStorage(mPropsCountHelper.getPropStorage(GameProps.PROTECT));
        toolViewHashMap.get(GameProps.PROMPT).updateStorage(mPropsCountHelper.getPropStorage(GameProps.PROMPT));
        toolViewHashMap.get(GameProps.BUCKET).updateStorage(mPropsCountHelper.getPropStorage(GameProps.BUCKET));
    }


    //道具状态更新
    public void updateToolStatus(int propType, boolean isShow) {
        // Applies a tool's on/off state. Bomb and bucket exclude each other and set tapMode.
        // PROTECT applies to the current color's item and to DrawView. Magic eraser and prompt
        // only re-render. Every path ends by rendering the tool.
        ToolView currentToolView = toolViewHashMap.get(propType);
        switch (propType) {
            case GameProps.BOMB:
                if (isShow) {
                    currentToolView.setActive(true);
                    toolViewHashMap.get(GameProps.BUCKET).setActive(false);
                    toolViewHashMap.get(GameProps.BUCKET).render();
                    toolViewHashMap.get(GameProps.MAGIC_ERASER).setActive(false);
                    toolViewHashMap.get(GameProps.MAGIC_ERASER).render();
                    tapMode = TAP_MODE_BOOM;
                } else {
                    tapMode = TAP_MODE_NORMAL;
                    currentToolView.setActive(false);
                }
                break;
            case GameProps.MAGIC_ERASER:
                //暂时什么都不做
                break;
            case GameProps.PROTECT:
                // The color item is found by the current color index, which is its view id.
                ColorItemView colorItemView = findViewById(drawView.getCurId());
                drawView.setShouldProtect(isShow);
                colorItemView.setProtected(isShow);
                currentToolView.setActive(isShow);
                break;
            case GameProps.PROMPT:
                break;
            case GameProps.BUCKET:
                if (isShow) {
                    currentToolView.setActive(true);
                    toolViewHashMap.get(GameProps.MAGIC_ERASER).setActive(false);
                    toolViewHashMap.get(GameProps.MAGIC_ERASER).render();
                    toolViewHashMap.get(GameProps.BOMB).setActive(false);
                    toolViewHashMap.get(GameProps.BOMB).render();
                    tapMode = TAP_MODE_PAINTBUCKET;
                } else {
                    tapMode = TAP_MODE_NORMAL;
                    currentToolView.setActive(false);
                }
                break;
        }
        currentToolView.render();
    }

    /**
     * Click handler for the tool bar and the buttons, ignored while a drag is painting. A tool
     * with stock acts; a tool without stock goes to a reward ad. Every ToolView click is then
     * recorded according to its stock.
     */
    public void onClick(View view) {
        if (drawView.isDrawing) {
            return;
        }
        int id = view.getId();
        if (id == R.id.boom) {
            SoundManager.getSoundManager(context).playShort(14);
            // With stock, the bomb toggles between bomb mode and normal mode; without stock, a
            // reward ad is offered.
            if (mPropsCountHelper.getPropStorage(GameProps.BOMB) > 0) {
                if (tapMode == TAP_MODE_BOOM) {
                    updateToolStatus(GameProps.BOMB, false);
                } else {
                    toast("点击大块区域进行涂色", false);
                    updateToolStatus(GameProps.BOMB, true);
                }

            } else {
                playRewardPropertyAds(view, GameProps.BOMB);
            }
        } else if (id == R.id.bucket) {
            SoundManager.getSoundManager(context).playShort(14);
            if (mPropsCountHelper.getPropStorage(GameProps.BUCKET) > 0) {
                if (tapMode == TAP_MODE_PAINTBUCKET) {
                    updateToolStatus(GameProps.BUCKET, false);
                } else {
                    toast("点击使用油漆桶", false);
                    updateToolStatus(GameProps.BUCKET, true);
                }
            } else {
                playRewardPropertyAds(view, GameProps.BUCKET);
            }
        } else if (id == R.id.protect) {
            // Protection is refused in eraser mode.
            if (drawView.isEraser) {
                toast("橡皮擦不能使用盾牌道具", false);
                return;
            }
            ToolView currentView = (ToolView) view;
            int propType = GameProps.PROTECT;
            int count = mPropsCountHelper.getPropStorage(propType);
            if (count > 0) {
                // An active protect tool means the current color is already protected, so no prop
                // is spent.
                if (currentView.getActive()) {
                    toast("数字 " + roundData.colorMap.get(drawView.getCurId()) + " 已经被保护", false);
                    return;
                }
                SoundManager.getSoundManager(this).playShort(7);
                drawView.setShouldProtect(true);
                updateToolStatus(GameProps.PROTECT, true);
                // The "y" flag goes into roundData, which onPause passes to Util.cacheRoundData
                // and which addColorToGroup reads to mark protected items.
                roundData.colors.get(drawView.getCurId())[2] = "y";
                toast("已经保护了数字" + roundData.colorMap.get(drawView.getCurId()), false);
                mPropsCountHelper.savePropStorage(propType, count - 1);
                refreshToolView();
                StatRecorder.record(StatConst.MATRIX_PATH, "key_consume_property", "涂色保护");
            } else {
                playRewardPropertyAds(view, GameProps.PROTECT);
            }
        } else if (id == R.id.prompt) {
            int propType = GameProps.PROMPT;
            int count = mPropsCountHelper.getPropStorage(propType);
            if (count > 0) {
                ColorItemView curColorItem = findViewById(drawView.getCurId());
                // The prompt is refused for a finished color; otherwise goNextPosition runs and
                // one prop is spent.
                if (curColorItem.getFinished()) {
                    toast("这种颜色已经填涂完成", false);
                    return;
                }
                drawView.goNextPosition();
                mPropsCountHelper.savePropStorage(propType, count - 1);
                refreshToolView();
                StatRecorder.record(StatConst.MATRIX_PATH, "key_consume_property", "GPS");

            } else {
                playRewardPropertyAds(view, GameProps.PROMPT);
            }

        } else if (id == R.id.magic_eraser) {
            SoundManager.getSoundManager(context).playShort(14);
            final int propType = GameProps.MAGIC_ERASER;
            // The count is read at click time and stored as count - 1 on confirm; cancelling
            // spends nothing.
            final int count = mPropsCountHelper.getPropStorage(propType);
            if (count > 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_use_magic_eraser))
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                drawView.doMagicEraser();
                                SoundManager.getSoundManager(context).playShort(6);
                                mPropsCountHelper.savePropStorage(propType, count - 1);
                                refreshToolView();
                                toast("所有的错误都已经被清除了", false);
                                StatRecorder.record(StatConst.MATRIX_PATH,"key_consume_property","魔法棒");

                            }
                        }).create();
                alertDialog.show();
            } else {
                playRewardPropertyAds(view, GameProps.MAGIC_ERASER);
            }
        } else if (id == R.id.magnifier) {
            SoundManager.getSoundManager(context).playShort(14);
            switchModeCount++;
            // Both mode buttons swap the icons, and the toast shows only when the mode actually
            // changes.
            if (drawView.longPressMode == DrawActivity.LONG_PRESS_PEN) {
                toast(getResources().getString(R.string.toast_change_to_magnifier), true);
            }
            drawView.longPressMode = DrawActivity.LONG_PRESS_MAGNIFIER;

            ((ImageView) findViewById(R.id.brush)).setImageDrawable(this.getResources().getDrawable(R.drawable.brush));
            ImageView magn = findViewById(R.id.magnifier);
            magn.setImageDrawable(this.getResources().getDrawable(R.drawable.magnifier_active));


        } else if (id == R.id.brush) {
            SoundManager.getSoundManager(context).playShort(14);

            switchModeCount++;
            if (drawView.longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER) {
                toast(getResources().getString(R.string.toast_change_to_brush), true);
            }
            drawView.longPressMode = DrawActivity.LONG_PRESS_PEN;

            ImageView magn = findViewById(R.id.magnifier);
            magn.setImageDrawable(this.getResources().getDrawable(R.drawable.magnifier));
            ((ImageView) findViewById(R.id.brush)).setImageDrawable(this.getResources().getDrawable(R.drawable.brush_active));


        } else if (id == R.id.normal_eraser) {
            SoundManager.getSoundManager(context).playShort(9);
            final EraserView normalEraserView = (EraserView) view;
            // Choosing the eraser deselects the active color item, sets isEraser and turns off the
            // protect tool view. Choosing a color in setActiveColor turns the eraser off again.
            if (normalEraserView.getActive()) {
                return;
            }
            for (int i = 0; i < colorGroup.getChildCount(); i++) {
                ColorItemView old = (ColorItemView) colorGroup.getChildAt(i);
                if (old.getActive()) {
                    old.toggleActive();
                    old.invalidate();
                    break;
                }
            }
            drawView.isEraser = true;
            normalEraserView.toggleActive();
            normalEraserView.invalidate();

            // 橡皮擦模式是不能使用盾牌的
            ToolView protectView = findViewById(R.id.protect);
            protectView.setActive(false);
            protectView.invalidate();

            StatRecorder.record(StatConst.MATRIX_PATH, "key_click_to_activate_eraser", 1);

        } else if (id == R.id.btn_share) {
            SoundManager.getSoundManager(this).playShort(14);
            // Pressing share clears canJumpShare, so a pending automatic jump does not open a
            // second share screen.
            canJumpShare = false;
            Intent intent = new Intent();
            intent.setClass(this, ShareActivity.class);
            intent.putExtra("materialId", materialId);
            startActivity(intent);
            StatRecorder.record(StatConst.MATRIX_PATH,"key_click_to_save_painting",1);
        } else if (id == R.id.btn_back) {
            SoundManager.getSoundManager(this).playShort(14);
            StatRecorder.record(StatConst.MATRIX_PATH, "paint_details_back_click", 1);
            finish();
        } else if (id == R.id.btn_question) {
            DrawGuideVideoActivity.startActivity(this);
        }

        // Stock is read after the action above, so a protect or prompt click that spends the last
        // prop is recorded under the claim key.
        if (view instanceof ToolView) {
            ToolView tool = (ToolView) view;
            if (tool.getStorage() > 0) {
                StatRecorder.record(StatConst.MATRIX_PATH, "key_click_property", tool.getToolName());
            } else {
                StatRecorder.record(StatConst.MATRIX_PATH, "key_click_claim_property", tool.getToolName());
            }
        }
    }

    /**
     * With unlimited props the count is set to 10 and no ad plays. Otherwise the requested type
     * goes into the list, and the prop type is read back from the first Integer in the callback
     * list, defaulting to 0.
     */
    private void playRewardPropertyAds(View view, int propertyType) {
        TLog.i(TAG, "playRewardPropertyAds");
        if (Settings.isUnlimitedProps()) {
            mPropsCountHelper.savePropStorage(propertyType, 10);
            refreshToolView();
            return;
        }

        if (mRewardVideoHelper != null) {
            // onVideoFull and onVideoClosed both read the prop type back from the list and grant
            // it through sendAwardProp; onVideoFull also starts an info-flow ad.
            mRewardVideoHelper.setCallback(new IVideoRewardCallback() {
                @Override
                public void onVideoFull(View adView, List data) {
                    int propType = 0;
                    if(data != null && data.size() > 0 && data.get(0) instanceof Integer) {
                        propType = (int) data.get(0);
                    }
                    TLog.i(TAG, "onVideoClosed awardType = [%d]", propType);
                    //发奖
                    mPropsCountHelper.sendAwardProp(propType, GamePropsCountHelper.TYPE_GENERAL_ADD_PROP);
                    refreshToolView();
                    InfoFlowAdHelper.startInfoFlowAd(DrawActivity.this, Constants.AD_INFOFLOW_TU);
                }

                @Override
                public void onVideoFailed(View view, List data) {
                    TLog.w(TAG, "onVideoFailed view = [%s]", view);
                }

                @Override
                public void onVideoClosed(View adView, List data) {
                    int propType = 0;
                    if(data != null && data.size() > 0 && data.get(0) instanceof Integer) {
                        propType = (int) data.get(0);
                    }
                    TLog.i(TAG, "onVideoClosed awardType = [%d]", propType);
                    //发奖
                    mPropsCountHelper.sendAwardProp(propType, GamePropsCountHelper.TYPE_GENERAL_ADD_PROP);
                    refreshToolView();
                }
            });
            List<Integer> intList = new ArrayList<>();
            intList.add(propertyType);
            mRewardVideoHelper.startRewardAD(view, intList);
        }
    }

    //神笔

    Handler sbmlTotalHandler = new Handler();

    boolean isSbmlCirculation = true;//判断球球滚动和神笔倒计时的情况，false表示使用，true表示不使用。

    /**
     * One tick per second of an SBML session, and each run lowers sbmlKeepTime first. Above 7 it
     * shows the top count image, from 7 down to 0 it shows that second's digit, and below 0 it
     * ends the session. Starting from 8, the ticks show 7 to 0 and the ninth tick ends the
     * session. Starting from 20, twelve ticks show the top image first.
     */
    Runnable sbmlKeepTimeRunnable = new Runnable() {
        @Override
        public void run() {

            sbmlKeepTime--;
            // Ending the session restores the default 8 s, the node bar and the balloon, turns off
            // isSBML, and reports the touch time and the cells painted. Example: progress from
            // 0.30 to 0.45 with photoTotal 200 reports 30.
            if (sbmlKeepTime < 0) { //结束绘制

                sbmlKeepTime = 8;
                sbmlbuttonText.setText("立即附体！8s");

                sbmlViewOffside.setVisibility(View.VISIBLE);
                // Only a session started from the side view spends a stored chance and updates its
                // count display.
                if (sbmlViewOffsideSign == 1) {
                    sbmlViewOffsideSign = 0;
                    sbmloffsidenumber -= 1;
                    sbmlViewOffside.setSbmlNumber(sbmloffsidenumber);
                    mPropsCountHelper.useOneProp(GameProps.SBML_CHANCE);
                    if (sbmloffsidenumber <= 0) {
                        sbmlViewOffside.setVisibility(View.GONE);
                    } else if (sbmloffsidenumber == 1) {
                        sbmloffsideText.setVisibility(View.GONE);
                    }
                }

                if (sbmloffsidenumber <= 0) {
                    sbmlViewOffside.setVisibility(View.GONE);
                }
                sbmlKeepCountDown.setVisibility(View.GONE);
                maskBottom.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mNodeProgress.setVisibility(View.VISIBLE);
                drawView.isSBML = false;

                StatRecorder.record(StatConst.MATRIX_PATH, "key_sbml_touch_time", sbmlTouchTime.getAndSet(0));
                StatRecorder.record(StatConst.MATRIX_PATH, "key_sbml_color_proportion",(int)((mProgress - beginProgress) * photoTotal));

                // 一些ui操作
                miao.setImageResource(sbmlKeepCountDownPhoto[7]);
                isSbmlCirculation = true;
                balloon.setVisibility(View.VISIBLE);
            } else if(sbmlKeepTime <= 7){
                sbmlTopCount20.setVisibility(View.GONE);
                miao.setVisibility(View.VISIBLE);
                miao.setImageResource(sbmlKeepCountDownPhoto[sbmlKeepTime]);
                sbmlKeepCountDown.setVisibility(View.VISIBLE);
                sbmlTotalHandler.postDelayed(this,1000);

            } else {
                miao.setVisibility(View.GONE);
                sbmlTopCount20.setVisibility(View.VISIBLE);
                sbmlKeepCountDown.setVisibility(View.VISIBLE);
                sbmlTotalHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Balloon loop, reposted every second from init until onDestroy. While isSbmlCirculation is
     * true, time counts down; at 0 the balloon animation plays and the wait becomes 120 s. While
     * it is false, the loop keeps rescheduling without counting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isSbmlCirculation) {
                time-=1;
                if (time <= 0) {
                    AnimationUtil.sbmlBalloonAnimation(balloon, DrawActivity.this);
                    time = 120;
                }
            }
            sbmlTotalHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Each milestone stat is recorded at most once per activity instance.
     */
    boolean paintComplete20 = false;
    boolean paintComplete50 = false;
    boolean paintComplete75 = false;
    boolean paintComplete100 = false;

    /**
     * Another screen can close this one by posting a MessageEvent with close_drawActivity;
     * delivery runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.i("LibraryCategoryFragment", "onMessageEvent: " + event.event);
        if ("close_drawActivity".equals(event.event)) {
            finish();
        }
    }

    /**
     * Back first dismisses a visible SBML offer mask and restarts the balloon loop; only when the
     * mask is not showing does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (maskGetSBML != null) {
            if (maskGetSBML.getVisibility() == View.VISIBLE){
                maskGetSBML.setVisibility(View.GONE);
                isSbmlCirculation = true;
                balloon.setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every pause saves the play time and caches the grid with its painted and protected state. It
     * then posts an IMAGE_CACHE_CHANGED event carrying the id, stops the music and pauses the
     * double award timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sendRoundData();
        Util.cacheRoundData(this, roundData, materialId);
        EventBus.getDefault().post(new MessageEvent("IMAGE_CACHE_CHANGED", materialId));
        SoundManager.getSoundManager(this).stopLongBgm(1);
        if(doubleAwardView != null){
            doubleAwardView.pauseTimer();
        }
    }

    /**
     * Takes the span since the last onResume and saves it with DbHelper.saveOrUpdateImagePlayTime.
     * It then gathers the progress and the gesture counters, scaled per 30 s.
     */
    private void sendRoundData() {
        int isFirstOpen = PrefUtil.getKeyInt("FIRST_OPEN_STATUS", -1);
        long currentTime = System.currentTimeMillis();
        long totalTime = currentTime - mStartTime;
        // multiple is the span in 30 s units, with a minimum of 1. 90 s gives 3, so 12 taps become
        // 4; under 30 s the counts stay as they are.
        float multiple = totalTime/30000.0f;
        if(multiple < 1){
            multiple = 1;
        }
        DbHelper.saveOrUpdateImagePlayTime(materialId, totalTime);
        Map<String, Object> map = new HashMap<>();
        map.put("image_id", materialId);
        map.put("playing_time", totalTime);
        map.put("progress", mProgress);
        map.put("switch_color_count",switchColorCount/multiple);
        map.put("tap_paint_count",tapPaintCount/multiple);
        map.put("long_press_paint_count",longPressPaintCount/multiple);
        map.put("switch_mode_count",switchModeCount/multiple);
        map.put("single_finger_count",singleFingerCount/multiple);
        map.put("double_finger_count",doubleFingerCount/multiple);
        map.put("enlarge_count",enlargeCount/multiple);
        map.put("shrink_count", shrinkCount/multiple);
        map.put("is_first_open", isFirstOpen == 0);
    }

    /**
     * Besides finishing, clears the award timers and the double award manager's state.
     */
    @Override
    public void finish() {
        super.finish();
        if(limitAwardView != null) {
            TimeLimitAwardAssist.getInstance().clearTimer(limitAwardView);
        }
        if(doubleAwardView != null){
            doubleAwardView.clearTimer();
        }
        DoubleAwardManager.getInstance().clear();
    }

    /**
     * Unregisters from EventBus, removes the balloon loop and clears the bubble manager. The final
     * stat records 0 when the last scan found no painted cell and -1 when mistakes remained;
     * otherwise nothing is recorded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if(sbmlTotalHandler != null){
            sbmlTotalHandler.removeCallbacks(runnable);
        }
        ShowBubbleManager.destroy();

        if (paintCount == 0) {
            StatRecorder.record(StatConst.MATRIX_PATH, "key_paint_arrive_at_milestone", 0);
        } else if (wrongCount > 0) {
            StatRecorder.record(StatConst.MATRIX_PATH, "key_paint_arrive_at_milestone", -1);
        }
    }
}
