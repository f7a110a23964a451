/*
 * Robolectric tests for prop stock, rewards and the timed magic pen on DrawActivity, using a 4x4
 * picture written to a file named after each test's id. open resets shared singletons (purchase
 * status, experiment entry, bubble manager) and skips the guide. It then builds the activity from
 * an intent carrying IMAGE_ID and idles the looper. Cells are tapped at offsets read by reflection
 * from DrawView, and results come from the private RoundData, the ToolView badges and the
 * GamePropsCountHelper singleton. Timed behaviour is driven by moving the main looper's clock in
 * whole seconds.
 */
package com.daltedex.module_pixelpaint;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.activity.InfoFlowAdActivity;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.billing.BillingStatus;
import com.daltedex.module_pixelpaint.manager.ShowBubbleManager;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.util.DateUtil;
import com.daltedex.module_pixelpaint.view.DrawView;
import com.daltedex.module_pixelpaint.view.TimeLimitAwardView;
import com.daltedex.module_pixelpaint.view.ToolView;
import com.daltedex.module_pixelpaint.view.double_award.DoubleAwardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The props, rewards and magic pen of the drawing screen, on a 4x4 picture whose colour 1 lies in
 * two blocks of four (top left, bottom right) and colour 2 in the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class PropsTest {
    /**
     * Row-major, four per row: 1 1 2 2 / 1 1 2 2 / 2 2 1 1 / 2 2 1 1. Each colour has eight cells,
     * so one cell is 1/16 of progress.
     */
    private static final String MAP = "1,1,2,2,1,1,2,2,2,2,1,1,2,2,1,1";
    /**
     * A process-wide singleton: tests set stock through it before open and read it back
     * afterwards.
     */
    private static final GamePropsCountHelper PROPS = GamePropsCountHelper.getInstance();

    private DrawActivity open(String id) throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each id gets its own file; milestoneNodesClaimOnce opens "nodes" twice to see what the
        // first session kept.
        File f = new File(ctx.getExternalFilesDir(null), "materials/data/images/" + id + ".json");
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write("{\"col\":4,\"row\":4,\"colors\":[\"#ffffff\",\"#e53935\",\"#1e88e5\"],\"map\":[" + MAP + "]}");
        }
        PrefUtil.setKey("GUIDE_DETAILS_190816", 1);
        // singletons outlive a test: no purchase, no experiment provider, no bubble state
        BillingStatus.get().updatePurchase(null);
        PixelPaintExpEntry.init(null);
        ShowBubbleManager.destroy();
        // The intent is built directly with the IMAGE_ID extra instead of through a caller
        // activity.
        Intent intent = new Intent(ctx, DrawActivity.class).putExtra(DrawActivity.IMAGE_ID, id);
        DrawActivity a = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads a private field declared on class c itself; a field inherited from a superclass is not
     * found this way.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Pixel cell(DrawActivity a, int r, int c) throws Exception {
        return ((RoundData) field(a, DrawActivity.class, "roundData")).map.get(r).get(c);
    }

    private static boolean right(DrawActivity a, int r, int c) throws Exception {
        Pixel p = cell(a, r, c);
        // A cell is right when it is painted and carries its own colour number.
        return p.selected && p.curId == p.id;
    }

    /** Taps the middle of cell (r, c). */
    private static void tap(DrawActivity a, int r, int c) throws Exception {
        DrawView v = a.findViewById(R.id.canvas);
        float s = v.getCurSize();
        // The centre of cell (r, c) is the view's private offset plus (index + 0.5) cell sizes.
        // For example, with offsetX 100 and size 200, column 1 centres at x = 400.
        float x = (float) field(v, DrawView.class, "offsetX") + (c + 0.5f) * s;
        float y = (float) field(v, DrawView.class, "offsetY") + (r + 0.5f) * s;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, making a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static int badge(DrawActivity a, int id) {
        // The stock number the tool button shows.
        return ((ToolView) a.findViewById(id)).getStorage();
    }

    private static void click(DrawActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String videoCountKey() {
        // Reward videos are counted under a key that changes with each calendar day.
        return DateUtil.formatDate(new Date()) + "/critical_video_count";
    }

    /** Each tool changes the picture as named and costs one. */
    @Test
    public void toolsChangeThePictureAndCostOne() throws Exception {
        DrawActivity a = open("tools");
        DrawView v = a.findViewById(R.id.canvas);
        click(a, R.id.boom);
        tap(a, 0, 0);
        // The assertions expect the boom to paint cells up to two rows or columns from the tap,
        // each in its own colour, while (3,3), three away, stays blank. The badge drops to 1, and
        // the assertions treat 2 as each tool's starting stock.
        assertTrue(right(a, 0, 0) && right(a, 0, 2) && right(a, 2, 1));
        assertFalse(cell(a, 3, 3).selected);
        assertEquals(1, badge(a, R.id.boom));

        click(a, R.id.bucket);
        // (2,2) lies in the bottom-right block of 1s, so the bucket fills (2,2), (2,3), (3,2) and
        // (3,3), but not (3,1), which is a 2.
        tap(a, 2, 2);
        assertTrue(right(a, 3, 3) && right(a, 2, 3));
        assertFalse(cell(a, 3, 1).selected);
        assertEquals(1, badge(a, R.id.bucket));

        // A second of clock lets pending colour changes run before the current colour is read.
        wait(1);
        int cur = v.getCurId();
        click(a, R.id.prompt);
        assertEquals(1, badge(a, R.id.prompt));
        // The hint points at a cell of the current number that is not yet right.
        int row = (int) field(v, DrawView.class, "hintRow"), col = (int) field(v, DrawView.class, "hintCol");
        assertEquals(cur, cell(a, row, col).id);
        assertFalse(right(a, row, col));

        click(a, R.id.protect);
        assertEquals(1, badge(a, R.id.protect));
        // Protection is stored as the third field of the colour's entry in RoundData.colors.
        assertEquals("y", ((RoundData) field(a, DrawActivity.class, "roundData")).colors.get(cur)[2]);

        // These cells are 1s, and the taps leave them wrong; that makes the magic eraser's bubble
        // appear.
        tap(a, 0, 0);
        tap(a, 0, 1);
        tap(a, 1, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bubble_magic_eraser).getVisibility());
        click(a, R.id.magic_eraser);
        // After the confirm, the three wrong cells are cleared, the right (0,2) stays and a toast
        // reports it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cell(a, 0, 0).selected || cell(a, 0, 1).selected || cell(a, 1, 0).selected);
        assertTrue(right(a, 0, 2));
        assertEquals(1, badge(a, R.id.magic_eraser));
        assertEquals("所有的错误都已经被清除了", ShadowToast.getTextOfLatestToast());
    }

    /** Protect twice, the prompt on a finished colour and a cancelled eraser cost nothing. */
    @Test
    public void harmlessMistakesCostNothing() throws Exception {
        DrawActivity a = open("mistakes");
        // A second protect on the same colour only shows a toast, and the badge stays 1, so one
        // unit was spent in all.
        click(a, R.id.protect);
        click(a, R.id.protect);
        assertEquals("数字 1 已经被保护", ShadowToast.getTextOfLatestToast());
        assertEquals(1, badge(a, R.id.protect));

        // Bucket mode is chosen before each tap; the two taps fill both blocks of 1s and finish
        // colour 1.
        click(a, R.id.bucket);
        tap(a, 0, 0);
        click(a, R.id.bucket);
        tap(a, 2, 2);
        wait(1);
        click(a, 1); // the colour 1 item: back to the finished colour
        // A prompt on a finished colour shows a toast and leaves its badge at 2.
        click(a, R.id.prompt);
        assertEquals("这种颜色已经填涂完成", ShadowToast.getTextOfLatestToast());
        assertEquals(2, badge(a, R.id.prompt));

        // With colour 1 chosen, (0,2), a 2, is painted wrong so the eraser has a target.
        tap(a, 0, 2);
        click(a, R.id.magic_eraser);
        AlertDialog eraser = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling closes the dialog, keeps the wrong cell and leaves prop type 1's stock at 2.
        eraser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(eraser.isShowing());
        assertTrue(cell(a, 0, 2).selected);
        assertEquals(2, PROPS.getPropStorage(1));
    }

    /** At zero stock a video gives 2; with today's cap reached the 2 come without a video. */
    @Test
    public void emptyToolGivesTwoAfterVideoOrAtTheCap() throws Exception {
        // Types 0 and 4 are the boom's and the bucket's stocks, as the badge checks here and in
        // lotteryPrizesGoIntoStock and doublingAndStockNeverBelowZero show.
        PROPS.savePropStorage(0, 0);
        PROPS.savePropStorage(4, 0);
        DrawActivity a = open("empty");
        // With no stock, choosing the boom goes through a reward video that adds 2 and counts one
        // video for today.
        click(a, R.id.boom);
        assertEquals(2, badge(a, R.id.boom));
        assertEquals(1, PrefUtil.getKeyInt(videoCountKey(), 0));

        // The cap comes from PixelPaintExpEntry, which open initialised with null.
        int cap = PixelPaintExpEntry.getCriticalVideoCount("pixel_critical_video_count");
        PrefUtil.setKey(videoCountKey(), cap);
        // Clears recorded dialogs so a null latest dialog proves that none opened.
        ShadowDialog.reset();
        // At the cap, no dialog shows and the count stays put, yet the 2 are still given and
        // InfoFlowAdActivity starts.
        click(a, R.id.bucket);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, badge(a, R.id.bucket));
        assertEquals(cap, PrefUtil.getKeyInt(videoCountKey(), 0));
        assertEquals(InfoFlowAdActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** At 20 % the first node gives 2 once; at 50 % the second gives 4 after a video. */
    @Test
    public void milestoneNodesClaimOnce() throws Exception {
        DrawActivity a = open("nodes");
        View node = a.findViewById(R.id.node_progress);
        // A bucket at (0,0) fills the top-left block of four: 4/16 = 25 %, past the first node's
        // 20 %.
        click(a, R.id.bucket);
        tap(a, 0, 0);
        assertEquals(View.VISIBLE, node.findViewById(R.id.view_claim_prompt).getVisibility());
        // Tapping the node opens a claim dialog, and closing it grants 2, taking the boom from 2
        // to 4.
        node.findViewById(R.id.img_node).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_click_to_close).performClick();
        idle();
        assertEquals(4, badge(a, R.id.boom));
        ShadowDialog.reset();
        // A second tap opens nothing and the claim prompt is gone, so the node pays once.
        node.findViewById(R.id.img_node).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, node.findViewById(R.id.view_claim_prompt).getVisibility());

        click(a, R.id.bucket);
        // The second bucket fills the bottom-right block: 8/16 = 50 %, reaching the second node.
        tap(a, 2, 2);
        // node 1 (magic eraser): the first ImageView under the second node layout
        View second = ((android.view.ViewGroup) ((android.view.ViewGroup) node).getChildAt(0)).getChildAt(2);
        second.findViewById(R.id.img_node).performClick();
        // The double-claim button grants 4, taking the magic eraser's badge from 2 to 6.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_click_to_claim_double).performClick();
        idle();
        assertEquals(6, badge(a, R.id.magic_eraser));

        // Reopening the same id shows no claim prompt, so claimed nodes are kept after the
        // activity closes.
        DrawActivity again = open("nodes");
        assertEquals(View.GONE, again.findViewById(R.id.node_progress).findViewById(R.id.view_claim_prompt).getVisibility());
    }

    /** The time-limited box asks once, then gives 2 of its prop after the video and hides. */
    @Test
    public void timeLimitedTreasureGivesTwo() throws Exception {
        DrawActivity a = open("treasure");
        TimeLimitAwardView box = a.findViewById(R.id.limit_reward_view);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The box's prop type is read before the claim so its stock can be checked afterwards.
        int type = box.getCurrentPropType();
        box.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start_btn).performClick();
        idle();
        // 2 are added to a stock of 2.
        assertEquals(4, PROPS.getPropStorage(type));
        assertEquals(View.GONE, box.getVisibility());
        // The box is visible again once 31 s of clock have passed after it hid.
        wait(31);
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    /** Double award: a video buys 3 minutes of doubled awards; the treasure then gives 4. */
    @Test
    public void doubleAwardRoundDoublesTheTreasure() throws Exception {
        DrawActivity a = open("double");
        View dbl = a.findViewById(R.id.double_reward_view);
        dbl.performClick();
        // The dialog's play button starts a doubled-award round, and the general add-prop award
        // reads 4 during it.
        ShadowDialog.getLatestDialog().findViewById(R.id.start_play).performClick();
        idle();
        assertTrue(DoubleAwardManager.getInstance().isTimerRunning());
        assertEquals(4, PROPS.getAwardCount(GamePropsCountHelper.TYPE_GENERAL_ADD_PROP));

        TimeLimitAwardView box = a.findViewById(R.id.limit_reward_view);
        int type = box.getCurrentPropType();
        // Marks the box's dialog as already shown, so the click claims directly; the doubled round
        // gives 4, so stock goes 2 + 4 = 6.
        PrefUtil.setKey("has_showed_time_limit_dialog", true);
        box.performClick();
        idle();
        assertEquals(6, PROPS.getPropStorage(type));

        // 181 s is just past three minutes: the round has ended and the award is back to 2.
        wait(181);
        assertFalse(DoubleAwardManager.getInstance().isTimerRunning());
        assertEquals(2, PROPS.getAwardCount(GamePropsCountHelper.TYPE_GENERAL_ADD_PROP));

        dbl.performClick(); // a second video: its round replaces the first round's listener
        idle();
        assertTrue(DoubleAwardManager.getInstance().isTimerRunning());
        // The manager's private listener list holds one entry after the second round, not one per
        // round.
        assertEquals(1, ((List<?>) field(DoubleAwardManager.getInstance(), DoubleAwardManager.class, "mListeners")).size());
    }

    /** The balloon's video, then 8 s in which every tapped cell gets its own colour. */
    @Test
    public void magicPenPaintsForItsSeconds() throws Exception {
        DrawActivity a = open("pen");
        DrawView v = a.findViewById(R.id.canvas);
        // After 61 s of clock time, the balloon has moved down into view.
        wait(61);
        assertTrue(a.findViewById(R.id.qiqiu).getTranslationY() > 0);
        click(a, R.id.qiqiu);
        assertEquals(View.VISIBLE, a.findViewById(R.id.drawac_mask_huode).getVisibility());
        click(a, R.id.drawac_getsbml);
        // After drawac_getsbml and 2 s of clock, drawac_mask_daojishi is gone and drawac_djs is
        // shown.
        wait(2);
        assertEquals(View.GONE, a.findViewById(R.id.drawac_mask_daojishi).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.drawac_djs).getVisibility());
        tap(a, 0, 2);
        // (0,2) is a 2, and it is painted right while the pen is on.
        assertTrue(right(a, 0, 2));
        // isSBML is still set 7 s after drawac_getsbml and cleared by 10 s, which fits 8 s of pen
        // after the 2 s countdown.
        wait(5);
        assertTrue(v.isSBML);
        wait(3);
        assertFalse(v.isSBML);
        tap(a, 0, 3);
        // With the pen off, a tap on (0,3) no longer comes out right, and the balloon shows again.
        assertFalse(right(a, 0, 3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.qiqiu).getVisibility());
    }

    /** Stored magic pen: a 20 s session from the side button uses one pen. */
    @Test
    public void storedPenLastsTwentySecondsAndIsUsed() throws Exception {
        // One stored pen, prop type 5.
        PROPS.savePropStorage(5, 1);
        DrawActivity a = open("stored");
        DrawView v = a.findViewById(R.id.canvas);
        click(a, R.id.sbmlview);
        click(a, R.id.drawac_getsbml);
        // Started from the side button, the pen is still on 15 s later and off by 23 s; the stored
        // pen is spent and the button hides.
        wait(15);
        assertTrue(v.isSBML);
        wait(8);
        assertFalse(v.isSBML);
        assertEquals(0, PROPS.getPropStorage(5));
        assertEquals(View.GONE, a.findViewById(R.id.sbmlview).getVisibility());
    }

    /** The lottery's waiting props go into stock when the screen opens. */
    @Test
    public void lotteryPrizesGoIntoStock() throws Exception {
        // Three boom units wait as a lottery prize; opening the screen moves them into stock (2 +
        // 3 = 5) and empties the waiting list.
        PROPS.sendLotteryProp(0, 3);
        DrawActivity a = open("lottery");
        assertEquals(5, PROPS.getPropStorage(0));
        assertTrue(PROPS.checkTempProp().isEmpty());
        // After the prize dialog's confirm, the badge shows the same stock of 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_prop_prize).performClick();
        idle();
        assertEquals(5, badge(a, R.id.boom));
    }

    /** Rules: awards double during a round (the last check-in day excepted); a tap in bucket mode with no stock left paints nothing. */
    @Test
    public void doublingAndStockNeverBelowZero() throws Exception {
        // The round is started before open: the progress-with-ad award reads 8, while the last
        // check-in day award stays 1.
        PROPS.startDoubleAward();
        assertEquals(8, PROPS.getAwardCount(GamePropsCountHelper.TYPE_PROGRESS_WITH_AD));
        assertEquals(1, PROPS.getAwardCount(GamePropsCountHelper.TYPE_CHECKIN_LAST_DAY));
        DrawActivity a = open("zero");
        // Once the screen has opened, the same award reads 4, so the round started before it no
        // longer doubles.
        assertEquals(4, PROPS.getAwardCount(GamePropsCountHelper.TYPE_PROGRESS_WITH_AD));
        click(a, R.id.bucket);
        // Stock is zeroed after bucket mode is chosen, so the tap meets a bucket with nothing
        // left.
        PROPS.savePropStorage(4, 0);
        tap(a, 0, 0);
        // (0,1) is the cell checked because a bucket fill from (0,0) would reach it. The stock
        // stays at 0 rather than going negative, and the bucket turns off.
        assertFalse(cell(a, 0, 1).selected);
        assertEquals(0, PROPS.getPropStorage(4));
        assertFalse(((ToolView) a.findViewById(R.id.bucket)).getActive());
    }
}
