/*
 * Drives check-in, lottery chances and the debug host form through Robolectric against a
 * GameServerStub that each test starts, with its host written to PixelHttp.HOST_PREF before any
 * screen is built. The helpers start the home screen, follow the intent an activity started, read
 * text views and prop counts, and seed the stored check-in history as JSON in prefs. Every
 * assertion on chances reads the CHANCES pref with a fallback of 1, which is the value an unset
 * key reads as. Each test builds a fresh activity wherever state has to be reloaded.
 */
package com.daltedex.module_pixelpaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.activity.StarGateActivity;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.daltedex.module_pixelpaint.checkin.CheckInUtil;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.dialog.LotteryPrizeDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRuleDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryTipDialog;
import com.daltedex.module_pixelpaint.net.PixelHttp;
import com.daltedex.module_pixelpaint.stub.GameServerStub;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Check-in, lottery, lottery chances and the debug host screen against the stand-in server. The
 * HTTP library's io work runs in line (trampoline), so each answer is on the main looper when the
 * call returns.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinLotteryTest {
    /**
     * Pref key of the remaining lottery chance count, read by every chance assertion here.
     */
    static final String CHANCES = "have_exchange_count";
    /**
     * Created and started in setUp and stopped in tearDown; drawOnTheHostSetInTheDebugScreen
     * replaces its random before the home screen loads.
     */
    private GameServerStub stub;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        PixelPaintExpEntry.init(null);
        stub = new GameServerStub(0, false);
        stub.start();
        // Every request made during the test goes to this host unless a test clears the key, as
        // drawOnTheHostSetInTheDebugScreen does.
        PrefUtil.setKey(PixelHttp.HOST_PREF, stub.getHost());
    }

    @After
    public void tearDown() {
        stub.stop();
        // Puts the default io scheduler back so the trampoline does not leak into later tests.
        RxJavaPlugins.reset();
    }

    /**
     * Polls for up to 20 s of wall time, idling the main looper before each check and sleeping 20
     * ms between rounds. The condition is always checked at least once, and the timeout assertion
     * fires only after a check has failed past the deadline.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the home screen and waits until the library has loaded. */
    static MainActivity startHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View checkIn = main.findViewById(R.id.view_daily_checkin);
        View icon = main.findViewById(R.id.view_show_checkin_icon);
        // Which of the two views shows depends on whether today is already checked in, so the wait
        // accepts either one.
        waitFor(() -> checkIn.getVisibility() == View.VISIBLE || icon.getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Consumes the next intent the activity started, asserts its target class and builds that
     * activity from the same intent so its extras reach it.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Stored count of one prop type, read from the GamePropsCountHelper singleton.
     */
    static int props(int type) {
        return GamePropsCountHelper.getInstance().getPropStorage(type);
    }

    /** Check-ins on the first n days of January 2000. */
    static void storeCheckIns(int n) {
        // Dates are built by appending the 1-based index, with the 0-based index as the second
        // argument, so n = 3 gives "20000101"/0, "20000102"/1 and "20000103"/2; the tests pass
        // only 6 or 7.
        List<CheckInInfo.DailyCheckInInfo> list = new ArrayList<>();
        while (list.size() < n) {
            list.add(new CheckInInfo.DailyCheckInInfo("2000010" + (list.size() + 1), list.size()));
        }
        CheckInInfo info = new CheckInInfo();
        info.setcheckin_info(list);
        // The check-in screens read this history back, for example through
        // CheckInUtil.getCheckInInfo.
        PrefUtil.setKey(Constants.CHECKIN_INFO, new Gson().toJson(info));
    }

    @Test
    public void checkInFromLibraryOncePerDay() throws Exception {
        MainActivity main = startHome();
        View checkIn = main.findViewById(R.id.view_daily_checkin);
        View icon = main.findViewById(R.id.view_show_checkin_icon);
        checkIn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridLayout grid = dialog.findViewById(R.id.checkin_item_container);
        // The dialog lays out one cell per day of the seven-day round.
        assertEquals(7, grid.getChildCount());
        // Saved before the check-in so that the award is checked as a difference, independent of
        // earlier counts.
        int bombs = props(0);
        dialog.findViewById(R.id.checkin_btn).performClick();
        assertTrue(((TextView) grid.getChildAt(0)).getText().toString().endsWith("去抽奖"));
        // The day-one award of prop type 0 equals getAwardCount(105).
        assertEquals(bombs + GamePropsCountHelper.getInstance().getAwardCount(105), props(0));
        assertEquals(2, PrefUtil.getKeyInt(CHANCES, 1));
        assertEquals(main.getString(R.string.get_one_chance_to_lottery), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
        // After the dialog closes on a checked-in day, the entry view is hidden and only the icon
        // is left.
        assertEquals(View.GONE, checkIn.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // the same day again: the button only leads to the lottery
        icon.performClick();
        checkIn.performClick();
        dialog = ShadowDialog.getLatestDialog();
        TextView button = dialog.findViewById(R.id.checkin_btn);
        assertEquals(main.getString(R.string.checkin_to_lottery), button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
        // The second press only opens the lottery: the next two asserts show that neither the prop
        // count nor the chances moved.
        assertEquals(LotteryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(bombs + GamePropsCountHelper.getInstance().getAwardCount(105), props(0));
        assertEquals(2, PrefUtil.getKeyInt(CHANCES, 1));
    }

    @Test
    public void seventhDayThenNewRound() throws Exception {
        // None of the stored days is today, so today's check-in becomes the seventh entry.
        storeCheckIns(6);
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        int pens = props(5);
        lottery.findViewById(R.id.btn_checkin_exchange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.checkin_btn).performClick();
        dialog.findViewById(R.id.close_btn).performClick();
        // The seventh day awards one of prop type 5.
        assertEquals(pens + 1, props(5));
        assertEquals(7, CheckInUtil.getCheckInInfo().getcheckin_info().size());
        assertEquals("已签到", text(lottery, R.id.btn_checkin_exchange));
        assertTrue(text(lottery, R.id.txt_award_count).contains("2"));

        // the next day after a full round starts over at day one
        storeCheckIns(7);
        int bombs = props(0);
        lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        lottery.findViewById(R.id.btn_checkin_exchange).performClick();
        dialog = ShadowDialog.getLatestDialog();
        GridLayout grid = dialog.findViewById(R.id.checkin_item_container);
        // The first cell of the new round is not shown as checked in.
        assertFalse(((TextView) grid.getChildAt(0)).getText().toString().contains("已签到"));
        dialog.findViewById(R.id.checkin_btn).performClick();
        assertEquals(bombs + GamePropsCountHelper.getInstance().getAwardCount(105), props(0));
        // The history restarts with today's single entry instead of growing to eight.
        assertEquals(1, CheckInUtil.getCheckInInfo().getcheckin_info().size());
    }

    @Test
    public void drawOnTheHostSetInTheDebugScreen() throws Exception {
        // With the key cleared, the host falls back to Constants.SERVER_HOST, which the debug form
        // shows before it is edited.
        PrefUtil.setKey(PixelHttp.HOST_PREF, null);
        // Every nextInt on the server returns 0, so each draw picks the same prize.
        stub.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0; // prize 1: one fragment
            }
        };
        MainActivity main = startHome();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 11; i++) {
            main.findViewById(R.id.fragment_title).performClick();
        }
        StarGateActivity gate = follow(main, StarGateActivity.class);
        // The form is the first child of the content view: child 0 is the host field, and clicking
        // child 1 makes PixelHttp.getHost return the typed host.
        ViewGroup form = (ViewGroup) ((ViewGroup) gate.findViewById(android.R.id.content)).getChildAt(0);
        EditText host = (EditText) form.getChildAt(0);
        assertEquals(Constants.SERVER_HOST, host.getText().toString());
        host.setText(stub.getHost());
        form.getChildAt(1).performClick();
        assertEquals(stub.getHost(), PixelHttp.getHost());

        main.findViewById(R.id.view_lottery).performClick();
        LotteryActivity lottery = follow(main, LotteryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment counter starts at 0/10 on this server.
        assertTrue(text(lottery, R.id.cj_suipian).contains("0/10"));
        lottery.findViewById(R.id.lottery_guize).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LotteryRuleDialog);
        lottery.findViewById(R.id.btn_action).performClick();
        // The prize dialog appears only after delayed main-looper work, so looper time is advanced
        // in 100 ms steps, up to 30 s in all.
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof LotteryPrizeDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof LotteryPrizeDialog);
        assertTrue(text(lottery, R.id.cj_suipian).contains("1/10"));
        // The single chance (the fallback of 1) is spent by the draw.
        assertEquals(0, PrefUtil.getKeyInt(CHANCES, 1));

        // no chance left: the tip, and no draw
        lottery.findViewById(R.id.btn_action).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof LotteryTipDialog);
        assertEquals("剩余0次抽奖机会", ((TextView) tip.findViewById(R.id.text)).getText().toString());

        // the server keeps the fragments won
        LotteryActivity again = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(again, R.id.cj_suipian).contains("1/10"));
    }

    @Test
    public void networkErrorSpendsNoChance() throws Exception {
        // With the server stopped before the screen is built, the draw request fails.
        stub.stop();
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        lottery.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常，请稍候重试~", ShadowToast.getTextOfLatestToast());
        // The failed draw leaves the fallback chance unspent, both in prefs and in the displayed
        // count.
        assertEquals(1, PrefUtil.getKeyInt(CHANCES, 1));
        assertTrue(text(lottery, R.id.txt_award_count).contains("1"));
    }

    @Test
    public void paintTaskClaimedOnce() throws Exception {
        // A key made from today's date plus KEY_TODAY_COMPLATE_PAINT marks a picture as finished
        // today, which makes the first paint task claimable.
        PrefUtil.setKey(DateUtil.today() + Constants.KEY_TODAY_COMPLATE_PAINT, "animal_cat");
        LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        TextView paint1 = lottery.findViewById(R.id.btn_paint1_exchange);
        assertEquals("领取", paint1.getText().toString());
        assertEquals("去完成", text(lottery, R.id.btn_paint2_exchange));
        paint1.performClick();
        // Claiming adds one chance, so the count goes from 1 to 2, and the button is disabled.
        assertEquals(2, PrefUtil.getKeyInt(CHANCES, 1));
        assertFalse(paint1.isEnabled());

        // A rebuilt screen reads the claimed state from prefs, shows the button as claimed and
        // adds nothing more.
        lottery = Robolectric.buildActivity(LotteryActivity.class).setup().get();
        paint1 = lottery.findViewById(R.id.btn_paint1_exchange);
        assertEquals("已领取", paint1.getText().toString());
        assertFalse(paint1.isEnabled());
        assertEquals(2, PrefUtil.getKeyInt(CHANCES, 1));
    }
}
