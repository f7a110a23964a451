/*
 * Robolectric tests of the material update that LibraryFragment requests once the library has
 * loaded, served by a local GameServerStub whose host is stored under the PixelHttp host
 * preference. setUp moves RxJava io work onto the trampoline scheduler so requests run in line,
 * and it clears static state left by earlier tests. settle drains the main looper and the file
 * executor, so the download, the unzip and the dialog have all happened before anything is
 * asserted. The tests compare the version file in the app's files dir with the bundled asset and
 * count the pictures in the first library tab. They cover a successful update, a shrinking tab
 * list, a missing token and failed downloads.
 */
package com.daltedex.module_pixelpaint;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.bean.MaterialVersionBean;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.data.ImageDataHelper;
import com.daltedex.module_pixelpaint.data.ImageFileHelper;
import com.daltedex.module_pixelpaint.dialog.UpdateDialog;
import com.daltedex.module_pixelpaint.fragment.LibraryFragment;
import com.daltedex.module_pixelpaint.net.PixelHttp;
import com.daltedex.module_pixelpaint.stub.GameServerStub;
import com.daltedex.module_pixelpaint.util.ExecutorServiceManager;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.view.DrawView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import sun.misc.Unsafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The material update LibraryFragment asks for after the library loads, against the stand-in
 * server; the HTTP library's io work runs in line (trampoline).
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialUpdateTest {
    /**
     * The server for the current test; tearDown stops it, and failuresLeaveTheLibrary replaces it
     * partway through.
     */
    private GameServerStub stub;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs each io task on the calling thread, so a network call has finished
        // before the caller's next line; RxJavaPlugins.reset in tearDown undoes this.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Static state from earlier tests in this JVM: the library cache and the materials path
        // fixed when Constants was first loaded (each test has its own files dir).
        Field helper = ImageDataHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        // Clearing the cached singleton makes the next ImageDataHelper.get() build a fresh
        // instance that reads this test's files.
        helper.set(null, null);
        // BASE_PATH is static final, which Field.set refuses to change, so its slot is written
        // through Unsafe at the static field's base and offset.
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        Field base = Constants.class.getField("BASE_PATH");
        // The path ends with a separator, so a name appended to it lands inside materials.
        unsafe.putObject(unsafe.staticFieldBase(base), unsafe.staticFieldOffset(base),
                BaseUtil.getAppContext().getExternalFilesDir(null) + File.separator + "materials" + File.separator);
    }

    @After
    public void tearDown() {
        // Null when a test failed before startStub built a server.
        if (stub != null) {
            stub.stop();
        }
        RxJavaPlugins.reset();
    }

    /**
     * Port 0 lets the server pick a free port. pop is passed to the server; the two tests that
     * expect the update dialog pass true. The host preference is set before startHome, so the
     * fragment's request goes to this server.
     */
    private void startStub(boolean pop) throws Exception {
        stub = new GameServerStub(0, pop);
        stub.start();
        PrefUtil.setKey(PixelHttp.HOST_PREF, stub.getHost());
    }

    /** Runs what is queued on the main looper and on the file thread, in turn. */
    static void settle() throws Exception {
        // The main looper runs first, so work it hands to the file executor is queued.
        shadowOf(Looper.getMainLooper()).idle();
        // With a single file thread, waiting on an empty task waits for every task queued before
        // it.
        ExecutorServiceManager.getIns().getExecutorService().submit(() -> { }).get();
        // Runs the results posted back from the file thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The version in the library's files, or in the bundled assets. */
    static int version(boolean bundled) throws Exception {
        Context ctx = BaseUtil.getAppContext();
        // bundled true opens the asset copy; false opens the same relative path under the external
        // files dir, where an applied update writes.
        InputStream in = bundled ? ctx.getAssets().open(Constants.VERSION_PATH)
                : new FileInputStream(new File(ctx.getExternalFilesDir(null), Constants.VERSION_PATH));
        // try-with-resources closes the reader, and the stream under it, even if parsing throws.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, MaterialVersionBean.class).getVersion_code();
        }
    }

    static int firstTabSize() {
        // Pictures the shared ImageDataHelper currently lists under tab 0.
        return ImageDataHelper.get().getImagesByTabIndex(0).size();
    }

    static MainActivity startHome() throws Exception {
        // Reuses CheckinLotteryTest's start-up, then settles so the update request, the download
        // and the dialog have all finished.
        MainActivity main = CheckinLotteryTest.startHome();
        settle();
        return main;
    }

    @Test
    public void updateShowsNoteThenNewPicture() throws Exception {
        startStub(true);
        // The cookie carries auth_token; noTokenAsksNothing, with uid alone, sends no request.
        PrefEssentialUtil.setKey("seattle_tp_cookie", "uid=7; auth_token=abc; lang=zh");
        MainActivity main = startHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertEquals("新增一张图片，快来涂色吧！", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The applied update is one version above the bundled one; for example, a bundled 3 gives
        // 4 in the files dir.
        assertEquals(version(true) + 1, version(false));
        // Counted before closing: the new picture is expected to appear in tab 0 only once the
        // dialog is closed.
        int bundled = firstTabSize();
        dialog.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bundled + 1, firstTabSize());

        // The page 0 view of the library's own pager is the RecyclerView grid for tab 0.
        ViewPager pager = LibraryFragment.getLibraryFragment().getView().findViewById(R.id.view_pager);
        RecyclerView grid = (RecyclerView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView();
        assertEquals(bundled + 1, grid.getAdapter().getItemCount());
        // The new picture is last, at position bundled. Scrolling and then 100 ms of looper time
        // let the RecyclerView lay out and bind that holder; otherwise
        // findViewHolderForAdapterPosition would find none.
        grid.scrollToPosition(bundled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.findViewHolderForAdapterPosition(bundled).itemView.performClick();
        // The DrawActivity is built from the intent the tap started, since Robolectric only
        // records started intents.
        ActivityController<DrawActivity> draw = Robolectric.buildActivity(DrawActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(draw.get().isFinishing());
        DrawView canvas = draw.get().findViewById(R.id.canvas);
        // a tap on the middle of the picture, which DrawView centres on the display while the
        // canvas has no height of its own
        float y = (canvas.getHeight() > 0 ? canvas.getHeight() : main.getResources().getDisplayMetrics().heightPixels) / 2f;
        // An OP_TAP at the centre should select the cell there. Pausing the activity writes the
        // cache file, which is then searched for a selected cell.
        canvas.doUserPaint(canvas.getWidth() / 2f, y, DrawActivity.OP_TAP);
        draw.pause();
        assertTrue(ImageFileHelper.getCacheFileJson(main, GameServerStub.NEW_IMAGE_ID).contains("\"selected\":true"));

        // asked again at the new version: nothing newer
        LibraryFragment.getLibraryFragment().onMessageEvent(new MessageEvent("token_update", ""));
        settle();
        // Two config requests in all, one at start-up and one from the token_update event; the
        // version and the picture count stay where they were.
        assertEquals(2, stub.configRequests.get());
        assertEquals(version(true) + 1, version(false));
        assertEquals(bundled + 1, firstTabSize());
    }

    @Test
    public void updateWithFewerTabsWhileALaterTabIsSelected() throws Exception {
        startStub(true);
        PrefEssentialUtil.setKey("seattle_tp_cookie", "uid=7; auth_token=abc; lang=zh");
        startHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View library = LibraryFragment.getLibraryFragment().getView();
        SmartTabLayout tabs = library.findViewById(R.id.smart_tab);
        // Tab 1 is selected before the update, so the pager's current item is a page the shrunk
        // list will no longer have.
        tabs.getTabAt(1).performClick();
        // the downloaded catalogue keeps its first tab only
        String path = new File(BaseUtil.getAppContext().getExternalFilesDir(null), Constants.INIT_JSON_PATH).getPath();
        // The downloaded catalogue is edited before the dialog closes, because the test expects
        // the library to reload from it when it does.
        JsonObject catalogue = new Gson().fromJson(FileUtil.readFromFile(path, false), JsonObject.class);
        catalogue.getAsJsonArray("tabs").remove(1);
        FileUtil.writeStringToFile(path, catalogue.toString());
        dialog.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = library.findViewById(R.id.view_pager);
        // After the reload only one page remains, and a tap on tab 0 selects it.
        assertEquals(1, pager.getAdapter().getCount());
        tabs.getTabAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void noTokenAsksNothing() throws Exception {
        // pop is false and the cookie has a uid but no auth_token.
        startStub(false);
        PrefEssentialUtil.setKey("seattle_tp_cookie", "uid=7");
        startHome();
        // No config request at all, and the files dir holds the bundled version.
        assertEquals(0, stub.configRequests.get());
        assertEquals(version(true), version(false));
    }

    @Test
    public void failuresLeaveTheLibrary() throws Exception {
        startStub(false);
        // Stopped right after starting, so the host preference points at a closed port and the
        // start-up request fails.
        stub.stop();
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=abc");
        startHome();
        // Even with the request failing, the library is installed from the bundle.
        assertEquals(version(true), version(false));
        int bundled = firstTabSize();

        // an archive that does not unzip
        startStub(false);
        stub.brokenArchive = true;
        // The token_update event triggers the request again without restarting the app.
        LibraryFragment.getLibraryFragment().onMessageEvent(new MessageEvent("token_update", ""));
        settle();
        // configRequests belongs to this new server, so 1 means it was asked once.
        assertEquals(1, stub.configRequests.get());
        assertEquals(version(true), version(false));
        // Forcing a reload shows the broken archive added no picture to tab 0, and no UpdateDialog
        // was shown.
        ImageDataHelper.get().updateData();
        assertEquals(bundled, firstTabSize());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
