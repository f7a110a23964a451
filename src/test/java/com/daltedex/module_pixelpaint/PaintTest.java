/*
 * Robolectric tests that drive DrawActivity end to end with synthetic touch events on its
 * DrawView, then check three things: cell state read by reflection from the activity's RoundData,
 * pixel colours rendered into a bitmap, and progress saved through DbHelper. Each test calls open
 * first. It writes the picture JSON, lets DrawActivity.startActivity build the intent, sets the
 * activity up and idles the main looper; the controller, activity and canvas fields are valid only
 * after that. Geometry helpers turn a (row, col) into screen coordinates from the canvas size and
 * current cell size. Every gesture helper idles the looper so posted work has run before the
 * asserts.
 */
package com.daltedex.module_pixelpaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.activity.DrawGuideVideoActivity;
import com.daltedex.module_pixelpaint.activity.ShareActivity;
import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.data.DbHelper;
import com.daltedex.module_pixelpaint.view.ColorItemView;
import com.daltedex.module_pixelpaint.view.DrawView;
import com.daltedex.module_pixelpaint.view.ToolView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Painting through DrawActivity as DrawActivity.startActivity starts it. The picture (4 x 2):
 * row 0 = 1 1 2 _, row 1 = 2 _ 2 2, where 1 is red, 2 blue and _ blank; cell (1,0) is a lone 2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintTest {
    /**
     * The picture written for id t1 is 4 columns by 2 rows, with a palette whose index 0 is white
     * and a row-major map where 0 marks a blank cell. Six cells are non-zero, so each correctly
     * painted cell adds 1/6 to the progress.
     */
    private static final String PIC = "{\"col\":4,\"row\":2,\"colors\":[\"#ffffff\",\"#e53935\",\"#1e88e5\"],"
            + "\"map\":[1,1,2,0,2,0,2,2]}";
    /**
     * Opaque ARGB forms of palette entries 1 and 2, compared against bitmap pixels from shown; the
     * NATIVE graphics mode makes those pixels real drawings.
     */
    private static final int RED = 0xFFE53935;
    private static final int BLUE = 0xFF1E88E5;

    /**
     * Kept so a test can pause, stop and destroy the activity before opening the same picture
     * again.
     */
    private ActivityController<DrawActivity> controller;
    private DrawActivity activity;
    private DrawView canvas;

    /**
     * Always writes t1.json whatever id is passed, so any other id reaches DrawActivity with no
     * file of its own name.
     */
    private void open(String id) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), "materials/data/images/t1.json");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(PIC);
        }
        // A throwaway Activity acts as the caller, so the intent comes from
        // DrawActivity.startActivity itself; the shadow records it as the next started activity.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        DrawActivity.startActivity(caller, id);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // setup drives the activity through create, start and resume; the idle after it lets
        // posted loading work finish before the canvas is looked up.
        controller = Robolectric.buildActivity(DrawActivity.class, intent).setup();
        activity = controller.get();
        idle();
        canvas = activity.findViewById(R.id.canvas);
    }

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One touch event with a finger at each (x, y) pair. */
    private void touch(int action, float... xy) {
        // The pointer count is half the coordinate count. Pointer ids are the indices 0..n-1, so a
        // second finger keeps id 1 across the calls of one gesture.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with x and y precision 1 and every other
        // field 0. For POINTER_DOWN and POINTER_UP, the caller ORs the pointer index into the
        // action.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The centre of a cell, the picture being fitted and centred in the canvas. */
    private float[] at(int row, int col) {
        // Example: a canvas of 1000 x 600 with cell size 200 gives margins (1000 - 800) / 2 = 100
        // and (600 - 400) / 2 = 100. Cell (1, 2) then centres at x = 100 + 2.5 * 200 = 600 and y =
        // 100 + 1.5 * 200 = 400.
        float s = canvas.getCurSize();
        return new float[]{(canvas.getWidth() - 4 * s) / 2 + (col + 0.5f) * s, (canvas.getHeight() - 2 * s) / 2 + (row + 0.5f) * s};
    }

    private void tap(int row, int col) {
        float[] p = at(row, col);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        idle();
    }

    /** Long press on the first cell, then drag through the others. */
    private void drag(int[]... cells) {
        float[] p = at(cells[0][0], cells[0][1]);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Advances the clock 600 ms with the finger held down, so the view's delayed long-press
        // handling runs before any move; the first move repeats the first cell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int[] cell : cells) {
            p = at(cell[0], cell[1]);
            touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        // The finger lifts where the last move ended.
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ColorItemView chip(int colorId) {
        return activity.findViewById(colorId);
    }

    private Pixel cell(int row, int col) throws Exception {
        // Reads the private roundData field; its map is indexed row first, then column.
        java.lang.reflect.Field f = DrawActivity.class.getDeclaredField("roundData");
        f.setAccessible(true);
        return ((RoundData) f.get(activity)).map.get(row).get(col);
    }

    /** The colour the canvas shows near the top left corner of a cell. */
    private int shown(int row, int col) {
        // Renders the whole view into a fresh ARGB_8888 bitmap on each call.
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(b));
        float s = canvas.getCurSize();
        float[] p = at(row, col);
        // Samples 3 px inside the cell's top-left corner rather than at its centre.
        return b.getPixel((int) (p[0] - s / 2 + 3), (int) (p[1] - s / 2 + 3));
    }

    private static float progress(String id) {
        // Reads the stored progress fraction for the id from the database, not from the view.
        return DbHelper.queryImageProgress(id);
    }

    @Test
    public void paintToCompletionOpensShare() throws Exception {
        // Marks the first-picture guide as done so it does not cover the screen.
        PrefUtil.setKey("GUIDE_DETAILS_190816", 1);
        open("t1");
        assertTrue(chip(1).getActive());
        // The fitted cell size must not fall below the canvas's minimum cell size.
        assertFalse(canvas.getCurSize() < canvas.minCellSize);
        int gray = shown(0, 0);
        // An unpainted cell shows a non-red colour whose blue and green bytes match, such as
        // 0xFFCCCCCC.
        assertTrue(gray != RED && (gray & 0xFF) == ((gray >> 8) & 0xFF));

        tap(0, 0);
        assertEquals(RED, shown(0, 0));
        // One of the six numbered cells is right, so progress is 1/6.
        assertEquals(1 / 6f, progress("t1"), 1e-4);
        tap(0, 1);
        assertTrue(chip(1).getFinished());
        // The switch to the next colour only shows after 300 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(chip(2).getActive());

        // One long-press drag paints the three connected 2 cells, bringing the total to 2 + 3 = 5
        // of 6.
        drag(new int[]{0, 2}, new int[]{1, 2}, new int[]{1, 3});
        assertEquals(5 / 6f, progress("t1"), 1e-4);
        assertEquals(BLUE, shown(1, 3));
        // Clock time at the last stroke, so the wait before the share screen can be measured from
        // it.
        long paintedAt = SystemClock.uptimeMillis();
        // Cell (1,0) is the lone 2 and the sixth numbered cell, so this tap completes the picture.
        tap(1, 0);
        assertEquals(1f, progress("t1"), 1e-4);
        assertEquals(activity.getString(R.string.toast_finished_work), ShadowToast.getTextOfLatestToast());
        ImageView share = activity.findViewById(R.id.btn_share);
        assertEquals(R.drawable.correct_green, shadowOf(share.getDrawable()).getCreatedFromResId());
        // the bounce animation may already have run the clock on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The share screen starts at least 3 s after the last stroke, measured from paintedAt
        // rather than from the idleFor call.
        assertTrue(SystemClock.uptimeMillis() - paintedAt >= 3000);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("materialId"));
    }

    @Test
    public void reopenRestoresFromCache() throws Exception {
        PrefUtil.setKey("GUIDE_DETAILS_190816", 1);
        open("t1");
        tap(0, 0);
        tap(0, 1);
        // Tearing the activity down before reopening is what makes the next open read the saved
        // state back.
        controller.pause().stop().destroy();

        open("t1");
        // Only the two red cells come back painted; (0,2) was never touched.
        assertTrue(cell(0, 0).selected && cell(0, 1).selected && !cell(0, 2).selected);
        assertEquals(RED, shown(0, 1));
        assertTrue(chip(1).getFinished());
        assertFalse(chip(2).getFinished());
        assertEquals(2 / 6f, progress("t1"), 1e-4);
    }

    @Test
    public void drawViewRules() throws Exception {
        PrefUtil.setKey("GUIDE_DETAILS_190816", 1);
        open("t1");
        // a wrong colour paints but counts nothing; the eraser clears it and leaves right cells alone
        click(2);
        tap(0, 0);
        assertTrue(cell(0, 0).selected);
        assertEquals(2, cell(0, 0).curId);
        // The wrong colour is drawn but adds nothing to progress.
        assertEquals(0f, progress("t1"), 1e-4);
        // Choosing the eraser deactivates the colour chip.
        click(R.id.normal_eraser);
        assertFalse(chip(2).getActive());
        tap(0, 0);
        assertFalse(cell(0, 0).selected);

        // bucket: the connected cells of the tapped number only, in their right colour
        click(1);
        click(R.id.bucket);
        // (1,2) joins (0,2) above and (1,3) to its right. (1,0) is cut off by the 1 at (0,0) and
        // the blank (1,1), so it stays unpainted.
        tap(1, 2);
        assertTrue(cell(0, 2).selected && cell(1, 2).selected && cell(1, 3).selected);
        assertFalse(cell(1, 0).selected);
        assertEquals(3 / 6f, progress("t1"), 1e-4);

        // protect: a right cell of a protected number is not painted over, others are
        tap(0, 0);
        click(R.id.protect);
        assertTrue(chip(1).getProtected());
        click(2);
        // With chip 2 active, the protected right cell (0,0) keeps curId 1, while the blank (0,1)
        // takes 2 and stays wrong.
        tap(0, 0);
        tap(0, 1);
        assertEquals(1, cell(0, 0).curId);
        assertEquals(2, cell(0, 1).curId);
        assertEquals(4 / 6f, progress("t1"), 1e-4);

        // magic eraser: after the confirm, every wrong cell is cleared
        click(R.id.magic_eraser);
        // The magic eraser asks first; the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cell(0, 1).selected);
        // The right (0,0) survives and progress stays 4/6, since only wrong cells were cleared.
        assertTrue(cell(0, 0).selected);
        assertEquals(4 / 6f, progress("t1"), 1e-4);
    }

    @Test
    public void emptyOrUnknownIdClosesAtOnce() throws Exception {
        // Neither "" nor "nope" has a picture file of that name, and the activity finishes
        // straight away for each.
        open("");
        assertTrue(activity.isFinishing());
        open("nope");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideOnFirstPictureOnlyAndHelpVideos() throws Exception {
        // No guide preference is set here, so the guide shows.
        open("t1");
        View guide = activity.findViewById(R.id.guider_container);
        TextView subtitle = activity.findViewById(R.id.guide_subtitle);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals("双指放大", subtitle.getText().toString());
        // A pinch about the canvas centre: two fingers 200 px apart close to 120 px, then lift one
        // at a time. Index 1 is shifted into the action for the second finger's down and up.
        float cx = canvas.getWidth() / 2f;
        float cy = canvas.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, cx - 100, cy);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 60, cy, cx + 60, cy);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 60, cy, cx + 60, cy);
        touch(MotionEvent.ACTION_UP, cx - 60, cy);
        // The guide subtitle moves on after the pinch and again after a tap.
        assertEquals("请填涂数字1", subtitle.getText().toString());
        tap(0, 0);
        assertTrue(cell(0, 0).selected);
        assertEquals("长按移动填色", subtitle.getText().toString());
        // The long-press drag is the guide's last step: it hides the guide and writes 1 to the
        // preference.
        drag(new int[]{0, 1}, new int[]{0, 2});
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(1, PrefUtil.getKeyInt("GUIDE_DETAILS_190816", 0));
        // right after the guide, a chip, a tool and the canvas each answer the first tap
        click(1);
        assertTrue(chip(1).getActive());
        click(R.id.bucket);
        assertTrue(((ToolView) activity.findViewById(R.id.bucket)).getActive());
        tap(1, 0);
        assertTrue(cell(1, 0).selected);
        controller.pause().stop().destroy();

        // Reopened, the guide stays hidden because the preference now holds 1.
        open("t1");
        assertEquals(View.GONE, activity.findViewById(R.id.guider_container).getVisibility());
        click(R.id.btn_question);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawGuideVideoActivity.class.getName(), help.getComponent().getClassName());
        // The help intent is built into DrawGuideVideoActivity to check its pager has five pages
        // and that the close view found in the pager finishes it.
        DrawGuideVideoActivity videos = Robolectric.buildActivity(DrawGuideVideoActivity.class, help).setup().get();
        idle();
        ViewPager pager = videos.findViewById(R.id.guide_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.findViewById(R.id.close_dialog).performClick();
        assertTrue(videos.isFinishing());
    }
}
