/*
 * Builds MainActivity and checks the Library tab, from copying the bundled materials into the
 * app's external "materials" folder to browsing the category grids, opening and unlocking
 * pictures, and filling the list ad slot. start() waits for the single file-thread executor and
 * idles the main looper a few times so that the load and the posts it makes have finished.
 * restart() destroys the activity and clears the ImageDataHelper singleton so that the next start
 * loads again. setUp clears process-wide statics through reflection, and grid pages are found by
 * their tab_index argument.
 */
package com.daltedex.module_pixelpaint;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.commercial.ListAdHelper;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.data.DbHelper;
import com.daltedex.module_pixelpaint.data.ImageDataHelper;
import com.daltedex.module_pixelpaint.dialog.UnlockPicDialog;
import com.daltedex.module_pixelpaint.fragment.LibraryCategoryFragment;
import com.daltedex.module_pixelpaint.fragment.LibraryFragment;
import com.daltedex.module_pixelpaint.util.ExecutorServiceManager;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Library tab: preparing the bundled materials, browsing, opening and unlocking pictures, the ad slots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {
    /**
     * Set by start and restart, and destroyed in tearDown so that its fragments and listeners end
     * with the test.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Folder the materials are copied into; failedCopyLeavesLoadingShown puts a file at this path
     * instead.
     */
    private File materials;

    @Before
    public void setUp() throws Exception {
        // process-wide singletons outlive the app Robolectric makes for each test
        resetStatic(ImageDataHelper.class, "sInstance");
        // the last test's list ads stop arriving, so that its pages take none of this test's ads
        Field presenter = ListAdHelper.class.getDeclaredField("mAdPresenter");
        presenter.setAccessible(true);
        // A presenter exists only if an earlier test fetched list ads.
        if (presenter.get(ListAdHelper.getInstance()) != null) {
            ((CommercialAdPresenter) presenter.get(ListAdHelper.getInstance())).onDestroy();
        }
        // Cleared so that getInstance builds a new helper with no listeners from earlier tests.
        resetStatic(ListAdHelper.class, "instance");
        LibraryFragment.libraryFragment = null;
        materials = new File(BaseUtil.getAppContext().getExternalFilesDir(null), "materials");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void browseShowsTabsWithIconsAndThumbnails() {
        start();
        SmartTabLayout tabs = libraryView().findViewById(R.id.smart_tab);
        assertEquals(2, pager().getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) tabs.getTabAt(i).findViewById(R.id.tabicon)).getDrawable());
        }
        RecyclerView grid = grid(0);
        // The first tab has four items: position 0 is a free picture, position 1 needs unlocking
        // and position 2 is the ad slot.
        assertEquals(4, grid.getAdapter().getItemCount());
        View card = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        // NATIVE graphics mode makes this draw real pixels, so the colour check below is
        // meaningful.
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        // the cat's unpainted cells are gray
        int x = card.getWidth() / 2, y = card.getHeight() / 2;
        // The red channel must lie strictly between 0x80 and 0xf0: 0xa0 passes, while white at
        // 0xff fails.
        assertTrue(Color.red(bitmap.getPixel(x, y)) < 0xf0 && Color.red(bitmap.getPixel(x, y)) > 0x80);
        // The unlock tag is hidden on the free picture and shown on the locked one.
        assertEquals(View.INVISIBLE, tag(grid, 0).getVisibility());
        assertEquals(View.VISIBLE, tag(grid, 1).getVisibility());
    }

    @Test
    public void tapOnFreePictureOpensDrawing() {
        start();
        grid(0).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertDrawStarted("animal_cat");
    }

    @Test
    public void unlockAdPictureWithRewardVideo() {
        start();
        RecyclerView grid = grid(0);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnlockPicDialog && dialog.isShowing());
        // Closing the dialog starts nothing, stores no unlock and leaves the tag shown.
        dialog.findViewById(R.id.close).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(DbHelper.queryAllUnlockImageInfo().isEmpty());
        assertEquals(View.VISIBLE, tag(grid, 1).getVisibility());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Unlocking stores the picture id in the database, opens it for drawing and hides the tag.
        dialog.findViewById(R.id.iv_unlock).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertDrawStarted("animal_fish");
        assertEquals("animal_fish", DbHelper.queryAllUnlockImageInfo().get(0).getImage_id());
        assertEquals(View.INVISIBLE, tag(grid, 1).getVisibility());
    }

    @Test
    public void adSlotShowsListAd() throws InterruptedException {
        start();
        RecyclerView grid = grid(0);
        TextView title = null;
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s of wall time until the slot's title has text.
        while (System.currentTimeMillis() < end && (title == null || title.getText().length() == 0)) {
            // the ads come from a fetch thread; the slot is filled when the rebind is laid out, a frame later
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            title = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_title);
        }
        assertEquals("Ad slot " + Constants.AD_HOME_LIST_TU, title.getText().toString());
        FrameLayout ad = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fl_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
    }

    @Test
    public void loadCopiesOnFirstRunAndAgainOnlyForHigherVersion() throws Exception {
        start();
        // After the first start the files are unpacked and the zip is gone.
        File cake = new File(materials, "data/images/food_cake.json");
        assertTrue(cake.isFile() && new File(materials, "data/tab_icons/tab_food_select.png").isFile());
        assertFalse(new File(materials, "data.zip").exists());
        // Removed so that a later copy can be detected.
        cake.delete();

        restart();
        // A restart with the same version keeps the existing folder as it is.
        assertFalse(cake.exists());
        assertEquals(2, pager().getAdapter().getCount());

        // A version below the bundled one makes the next start copy again and write version 1.
        FileUtil.writeStringToFile(new File(materials, "material_version.json").getPath(), "{\"version_code\": 0}");
        restart();
        assertTrue(cake.isFile());
        assertFalse(new File(materials, "data.zip").exists());
        assertEquals("{\"version_code\": 1}", FileUtil.readFromFile(new File(materials, "material_version.json").getPath(), false));
        assertEquals(2, pager().getAdapter().getCount());
        // the list ads reach the two pages of the last start only
        Field listeners = ListAdHelper.class.getDeclaredField("mADListeners");
        listeners.setAccessible(true);
        assertEquals(2, ((List<?>) listeners.get(ListAdHelper.getInstance())).size());
    }

    @Test
    public void failedCopyLeavesLoadingShown() {
        // A file where the folder should be makes the copy fail, so the loading view stays and the
        // pager never gets an adapter.
        FileUtil.writeStringToFile(materials.getPath(), "not a folder");
        start();
        assertEquals(View.VISIBLE, libraryView().findViewById(R.id.lottie_loading_data).getVisibility());
        assertNull(pager().getAdapter());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The executor runs tasks in order, so once an empty task completes, all work queued
        // before it is done; idling then runs what that work posted. Repeating this covers file
        // work queued from those posts.
        for (int i = 0; i < 3; i++) {
            // the load runs on the single file thread, then posts to the main thread
            try {
                ExecutorServiceManager.getIns().getExecutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // drop what the start itself opened (the permission request)
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            idle();
        }
    }

    private void restart() {
        controller.pause().stop().destroy();
        // Without this reset the new activity would get the helper built for the destroyed one.
        resetStatic(ImageDataHelper.class, "sInstance");
        start();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private View libraryView() {
        return LibraryFragment.getLibraryFragment().getView();
    }

    private ViewPager pager() {
        return libraryView().findViewById(R.id.view_pager);
    }

    private RecyclerView grid(int tab) {
        for (Fragment page : LibraryFragment.getLibraryFragment().getChildFragmentManager().getFragments()) {
            // Pages are matched by their tab_index argument rather than by their order in the
            // fragment manager.
            if (page instanceof LibraryCategoryFragment && page.getArguments().getInt("tab_index") == tab) {
                // The page's root view is the grid itself.
                return (RecyclerView) page.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static View tag(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tag_unlock);
    }

    private void assertDrawStarted(String id) {
        // Consumes the next started intent, so each call checks a single launch.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra(DrawActivity.IMAGE_ID));
    }

    private static void resetStatic(Class<?> cls, String name) {
        try {
            // A static field is read and set with a null owner; any lookup failure becomes an
            // AssertionError.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
