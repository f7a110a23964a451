/*
 * Runs the import flow end to end: the Import tab sends ACTION_GET_CONTENT, the test answers it
 * with the Uri of a generated PNG, and each next screen (ImagePreHandleActicity,
 * UserUploadActivity, DrawActivity) is built from the intent the previous one started. Private
 * results are read through reflection, so the ImageResultData grid and the DrawActivity RoundData
 * can be checked after slider taps and canvas taps. Further tests cover a null picker result, a
 * file that is not an image and a crop output path that cannot be written. The last test calls
 * JniUtil directly to check the colour reduction.
 */
package com.daltedex.module_pixelpaint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.activity.ImagePreHandleActicity;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.activity.UserUploadActivity;
import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.fragment.UserImportFragment;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.module_pixelpaint.view.DrawView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import jni.util.ImageResultData;
import jni.util.JniUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo from the album becomes a pattern that opens in the drawing screen; and the native reduction. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {

    @Before
    public void setUp() {
        // a static that outlives the app of an earlier test
        ImagePreHandleActicity.imagePreHandleActicity = null;
    }

    /**
     * Runs all work posted to the main looper up to now, such as posted layout and click handling.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the intent targets cls, then builds the activity through setup and idles so its
     * posted start-up work has run.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Looks only at fields declared on the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A DOWN and an UP at (x, y) of the view, as a finger tap. */
    static void tap(View view, float x, float y) {
        // Both events share the same down time, and the UP comes 50 ms later, so the view sees one
        // short press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static UserImportFragment importTab(MainActivity main) throws Exception {
        ((SmartTabLayout) field(main, "mSmartTabLayout")).getTabAt(2).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserImportFragment) {
                return (UserImportFragment) f;
            }
        }
        throw new AssertionError("no import tab");
    }

    static File photo() throws Exception {
        // 240 by 160 pixels coloured rgb(x, y, 255 - x), so every channel stays within 0..255 and,
        // for example, pixel (10, 20) is rgb(10, 20, 245); the gradient gives a great many
        // distinct colours.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, Color.rgb(x, y, 255 - x));
            }
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality value has no effect on the written pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The Import tab's album button, answered with the photo; the crop screen it starts. */
    static ActivityController<ImagePreHandleActicity> pickFromAlbum(MainActivity main, File photo) throws Exception {
        importTab(main).getView().findViewById(R.id.btn_from_albums).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Delivers RESULT_OK with the file Uri to the activity as the picker's answer.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop screen is built from the intent the activity started in answer to the result.
        ActivityController<ImagePreHandleActicity> pre = Robolectric.buildActivity(ImagePreHandleActicity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return pre;
    }

    @Test
    public void albumPhotoBecomesPaintablePattern() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtil.setKey("GUIDE_DETAILS_190816", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ImagePreHandleActicity pre = pickFromAlbum(main, photo()).get();
        pre.findViewById(R.id.btn_rotate).performClick();
        pre.findViewById(R.id.btn_pre_handle_done).performClick();
        UserUploadActivity upload = start(UserUploadActivity.class, shadowOf(pre).getNextStartedActivity());

        // The first grid is 100 by 100 cells with a 20-colour palette.
        ImageResultData grid = (ImageResultData) field(upload, "result");
        assertEquals(100, grid.col);
        assertEquals(100, grid.row);
        assertEquals(20, grid.colors.length);

        View colorBar = upload.findViewById(R.id.color_seek_bar);
        // A tap at the left end of the colour bar sets its minimum of 10 colours and recomputes
        // the result.
        tap(colorBar, 0, colorBar.getHeight() / 2f);
        grid = (ImageResultData) field(upload, "result");
        assertEquals("10", ((TextView) upload.findViewById(R.id.color_num_text)).getText().toString());
        assertEquals(10, grid.colors.length);

        View sizeBar = upload.findViewById(R.id.size_seek_bar);
        // width - 1 is the last pixel inside the bar, which sets the maximum size of 200, so the
        // map holds 200 * 200 = 40000 entries.
        tap(sizeBar, sizeBar.getWidth() - 1, sizeBar.getHeight() / 2f);
        grid = (ImageResultData) field(upload, "result");
        assertEquals("200", ((TextView) upload.findViewById(R.id.size_text)).getText().toString());
        assertEquals(200, grid.col);
        assertEquals(200 * 200, grid.map.length);

        upload.findViewById(R.id.btn_finished).performClick();
        // Finishing the upload screen also finishes the crop screen under it.
        assertTrue(upload.isFinishing() && pre.isFinishing());
        DrawActivity draw = start(DrawActivity.class, shadowOf(upload).getNextStartedActivity());
        String id = draw.getIntent().getStringExtra(DrawActivity.IMAGE_ID);
        assertTrue(id.startsWith("up_"));
        // The saved pattern lives under pixel/user_upload/ plus the up_ id, as a colour image and
        // a gray image.
        File dir = new File(app.getExternalFilesDir(null), "pixel/user_upload/" + id);
        assertTrue(new File(dir, "color.png").exists() && new File(dir, "gray.png").exists());
        RoundData pattern = (RoundData) field(draw, "roundData");
        assertFalse(draw.isFinishing());
        assertEquals(200, pattern.col);

        // on a canvas of known size, a tap zooms the small cells in and the next one paints the cell under it
        DrawView canvas = draw.findViewById(R.id.canvas);
        // Without this layout the canvas has no fixed size, so tap coordinates would not map to
        // known cells.
        canvas.layout(0, 0, 320, 320);
        tap(canvas, 160, 160);
        // Lets 500 ms of delayed main-looper work run between the two taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(canvas, 160, 160);
        // Counts the selected cells across all rows of the pattern; exactly one must be painted.
        int painted = 0;
        for (List<Pixel> row : pattern.map) {
            for (Pixel p : row) {
                painted += p.selected ? 1 : 0;
            }
        }
        assertEquals(1, painted);
    }

    @Test
    public void eachImportClosesItsOwnCropScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        File photo = photo();
        // Two imports in a row within one MainActivity, destroying each pair of screens before the
        // next round.
        for (int i = 0; i < 2; i++) {
            ActivityController<ImagePreHandleActicity> pre = pickFromAlbum(main, photo);
            pre.get().findViewById(R.id.btn_pre_handle_done).performClick();
            ActivityController<UserUploadActivity> upload = Robolectric.buildActivity(UserUploadActivity.class,
                    shadowOf(pre.get()).getNextStartedActivity()).setup();
            upload.get().findViewById(R.id.btn_finished).performClick();
            assertTrue("import " + i, upload.get().isFinishing() && pre.get().isFinishing());
            // as the framework does with finished screens
            upload.pause().stop().destroy();
            pre.pause().stop().destroy();
        }
    }

    @Test
    public void emptyPickerAndUnreadableFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        importTab(main).getView().findViewById(R.id.btn_from_albums).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // A null result intent makes the activity show a toast and start nothing.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals("No picture was taken.", ShadowToast.getTextOfLatestToast());
        // the last screen started is still the picker
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());

        File bad = new File(app.getExternalFilesDir(null), "bad.png");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not an image".getBytes());
        }
        // The upload screen is given the path of a file holding plain text, with type 4, and must
        // finish during setup.
        Intent intent = new Intent(app, UserUploadActivity.class).putExtra("path", bad.getPath()).putExtra("type", 4);
        assertTrue(Robolectric.buildActivity(UserUploadActivity.class, intent).setup().get().isFinishing());

        // the cropped picture cannot be written (a folder stands where it goes): nothing starts
        File temp = new File(Util.getAppRoot(app), "upload_temp.png");
        // mkdirs returns true only if it created the folder, so the path was free before the test.
        assertTrue(temp.mkdirs());
        ImagePreHandleActicity pre = pickFromAlbum(main, photo()).get();
        // Empties the queue of started intents, so the assertNull below sees only what the done
        // button starts.
        while (shadowOf(pre).getNextStartedActivity() != null) {
            // what the import itself started
        }
        pre.findViewById(R.id.btn_pre_handle_done).performClick();
        assertNull(shadowOf(pre).getNextStartedActivity());
    }

    /**
     * Stride equals width, so colors is read row by row and must hold at least width * height
     * values.
     */
    static Bitmap pixels(int width, int height, int[] colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Test
    public void nativeReductionKeepsAtMostColorNum() {
        // Loads the native library and initialises it before any conversion.
        System.loadLibrary("ImgPixel-lib");
        JniUtil jni = new JniUtil();
        jni.initImgStitcher();
        // noise: far more colours than any slider value
        int[] noise = new int[50 * 40];
        // A fixed seed keeps the noise the same on every run; OR with 0xFF000000 makes every pixel
        // opaque, and nextInt(0x1000000) gives any 24-bit RGB value.
        Random random = new Random(7);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        // Converted once and reused for both colour counts.
        byte[] bytes = jni.Bitmap2Bytes(pixels(50, 40, noise));
        for (int colorNum : new int[]{10, 30}) {
            ImageResultData r = jni.CrossStitchedImg(bytes, 50, 40, colorNum);
            assertEquals(50, r.col);
            assertEquals(40, r.row);
            assertEquals(50 * 40, r.map.length);
            // The palette may be smaller than colorNum, and every map entry must index into it.
            assertTrue(r.colors.length <= colorNum);
            for (int index : r.map) {
                assertTrue(index >= 0 && index < r.colors.length);
            }
        }

        // two colours stay two, each cell keeps its own
        int[] two = new int[7 * 5];
        for (int i = 0; i < two.length; i++) {
            // Column i % 7 below 3 takes the first colour and the rest take the second, so i = 10
            // (column 3) gets the second.
            two[i] = i % 7 < 3 ? 0xFFE53935 : 0xFF1E88E5;
        }
        ImageResultData r = jni.CrossStitchedImg(jni.Bitmap2Bytes(pixels(7, 5, two)), 7, 5, 10);
        assertEquals(2, r.colors.length);
        assertEquals(7 * 5, r.map.length);
        for (int i = 0; i < two.length; i++) {
            // Each cell maps back to exactly its input colour, with no blending between the two.
            assertEquals(two[i], r.colors[r.map[i]]);
        }
    }
}
