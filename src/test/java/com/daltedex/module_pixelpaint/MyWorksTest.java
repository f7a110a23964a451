/*
 * Robolectric tests, with native graphics and a 360x640 dp xhdpi screen, of finishing a picture
 * and saving it to the gallery. They also cover the My Works list and its counters, the preview
 * dialog's continue, restart and delete actions, and the daily reminder alarm. Helpers write a
 * catalogue and pictures under the external files dir and fake a work as the draw screen leaves
 * it. Other helpers start activities through controllers that tearDown destroys, and read pixels
 * by drawing a view into a bitmap. Gallery saves are captured by registering an output stream on
 * the first MediaStore image URI. Most steps idle the main looper, so posted clicks, dialogs and
 * animations run before the next assertion.
 */
package com.daltedex.module_pixelpaint;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.activity.ShareActivity;
import com.daltedex.module_pixelpaint.activity.WelcomeActivity;
import com.daltedex.module_pixelpaint.bean.ImageData;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.data.DbHelper;
import com.daltedex.module_pixelpaint.data.ImageDataHelper;
import com.daltedex.module_pixelpaint.data.ImageFileHelper;
import com.daltedex.module_pixelpaint.dialog.MyworkDialog;
import com.daltedex.module_pixelpaint.dialog.NormalDialog;
import com.daltedex.module_pixelpaint.fragment.MyWorkFragment;
import com.daltedex.module_pixelpaint.receiver.AlarmReceiver;
import com.daltedex.module_pixelpaint.util.OpStreamManager;
import com.daltedex.module_pixelpaint.util.Util;
import com.daltedex.permission.checker.PermissionActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finish and save, My Works, continue / restart / delete, the reminder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyWorksTest {
    /** Two red cells side by side. */
    private static final String PIC = "{\"col\":2,\"row\":1,\"colors\":[\"#ffffff\",\"#ff0000\"],\"map\":[1,1]}";
    /**
     * The colour at index 1 of PIC. A painted cell is expected to draw exactly this colour, and an
     * unpainted one something else.
     */
    private static final int RED = Color.RED;

    /**
     * The test application; permissions and started intents are read from its shadow.
     */
    private Application app;
    /**
     * Controllers in start order. tearDown drives each one still listed through pause, stop and
     * destroy, so a test removes any controller it ends itself.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefUtil.setKey("GUIDE_DETAILS_190816", 1); // the drawing guide was seen
        MyWorkFragment.myWorkFragment = null; // static, kept from an earlier test's app
        // Granted by default; tests that need a refusal deny it themselves.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void finishingPictureOpensShareThatReplaysAndSavesToGallery() throws IOException {
        catalogue("pic_a");
        DrawActivity draw = start(drawIntent("pic_a"));
        View canvas = draw.findViewById(R.id.canvas);
        // PIC is one row of two cells, so the taps at a quarter and three quarters of the width
        // aim at the left and right cells.
        tap(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 2f);
        tap(canvas, canvas.getWidth() * 3 / 4f, canvas.getHeight() / 2f);
        // 3 s of looper time for the completion step, after which ShareActivity is expected to
        // have been started.
        idleFor(3000);
        Intent next = shadowOf(draw).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        started.remove(0).pause().stop().destroy(); // leaving the draw screen caches the work

        ShareActivity share = start(next);
        View sv = share.findViewById(R.id.share_canvas_view);
        // Before any replay, the share view shows the finished picture, red in the left cell.
        assertEquals(RED, pixel(sv, 0.25f, 0.5f));
        assertReplays(sv, share.findViewById(R.id.share_play));

        // Registered before saving, so the JPEG written for insert id 1 lands in this stream.
        ByteArrayOutputStream jpeg = galleryStream();
        share.findViewById(R.id.save_btn).performClick();
        assertSaved(jpeg, "pic_a");
    }

    @Test
    public void shareWithoutCacheOrPermissionSavesNothingAndSecondSaveSaysAlreadySaved() throws IOException {
        // An id with no cache file: play stays visible and save has nothing to write.
        ShareActivity blank = start(new Intent(app, ShareActivity.class).putExtra("materialId", "none"));
        blank.findViewById(R.id.share_play).performClick();
        assertEquals(View.VISIBLE, blank.findViewById(R.id.share_play).getVisibility());
        blank.findViewById(R.id.save_btn).performClick(); // no picture to save
        // The check_permission toast appears here even though permission is granted, because there
        // is no picture.
        assertEquals(app.getString(R.string.check_permission), ShadowToast.getTextOfLatestToast());

        makeWork("pic_a", 2, 0);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareActivity share = start(new Intent(app, ShareActivity.class).putExtra("materialId", "pic_a"));
        galleryStream();
        share.findViewById(R.id.save_btn).performClick();
        // Robolectric records the permission request without answering it; answering denied by
        // hand must end in the same toast.
        ShadowActivity.PermissionsRequest request = shadowOf(share).getLastRequestedPermission();
        share.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.check_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size()); // the blank one's

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two saves in a row: the first inserts and the second is refused as already saved, so
        // only one more insert is made.
        share.findViewById(R.id.save_btn).performClick();
        share.findViewById(R.id.save_btn).performClick();
        assertEquals(app.getString(R.string.toast_already_save), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void myWorksListsWorksWithCountersAndPreviewReplaysAndSaves() throws IOException {
        // pic_a has both cells and 2 minutes, pic_b one cell and 1 minute. The counters then read
        // 2 works, 1 in progress and 3 minutes, since 120000 + 60000 ms is 3 minutes.
        makeWork("pic_a", 2, 120000);
        makeWork("pic_b", 1, 60000);
        MyWorkFragment works = openMyWorks();
        assertCounters(works, "2", "1", "3");
        assertEquals(View.INVISIBLE, works.getView().findViewById(R.id.empty_bg).getVisibility());
        assertEquals(2, recycler(works).getAdapter().getItemCount());
        // Only the finished work, pic_a at position 0, shows the tick.
        assertEquals(View.VISIBLE, card(works, 0, R.id.tick).getVisibility());
        assertEquals(View.INVISIBLE, card(works, 1, R.id.tick).getVisibility());

        Dialog preview = preview(works, 0);
        assertReplays(preview.findViewById(R.id.share_canvas_view), preview.findViewById(R.id.img_play));

        ByteArrayOutputStream jpeg = galleryStream();
        click(preview, R.id.tv_save);
        assertSaved(jpeg, "pic_a");
        // Saving from the preview also closes it.
        assertFalse(preview.isShowing());
    }

    @Test
    public void previewWithoutCacheShowsCardAndRefusedOrEmptySaveAsksToCheckPermission() throws IOException {
        catalogue("pic_b");
        // A row with progress 0 and no cache file. The preview shows the placeholder card instead
        // of the canvas.
        DbHelper.saveOrUpdateImageProgress("pic_b", 0f);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyWorkFragment works = openMyWorks();
        Dialog preview = preview(works, 0);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_no_option).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.share_canvas_view).getVisibility());

        click(preview, R.id.tv_save);
        // With permission denied, the save starts PermissionActivity, which asks for the storage
        // permission itself.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity asking = start(ask);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(R.string.check_permission), ShadowToast.getTextOfLatestToast());
        // The refusal shows a toast but keeps the preview open and inserts nothing.
        assertTrue(preview.isShowing());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reset, so the toast checked next must come from this click.
        ShadowToast.reset();
        click(preview, R.id.tv_save); // granted, but there is no picture to save
        assertEquals(app.getString(R.string.check_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isShowing());
    }

    @Test
    public void restartFromCardReopensEmptyAndContinueReopensWhereItWas() throws IOException {
        makeWork("pic_a", 1, 0);
        makeWork("pic_b", 1, 0);
        MyWorkFragment works = openMyWorks();

        card(works, 1, R.id.refresh).performClick(); // no preview was opened
        confirm(R.string.dialog_refresh_message);
        assertFalse(ImageFileHelper.hasCacheFile(app, "pic_b"));
        // Restarting removes pic_b's cache and leaves 2 works, both counted as in progress, with 0
        // minutes.
        assertCounters(works, "2", "2", "0");
        DrawActivity restarted = start(shadowOf(app).getNextStartedActivity());
        // The restarted canvas starts unpainted.
        assertTrue(pixel(restarted.findViewById(R.id.canvas), 0.25f, 0.5f) != RED);

        // pic_a was painted in its left cell only, so continuing shows the left cell red and the
        // right one not.
        Dialog preview = preview(works, 0);
        click(preview, R.id.tv_continue);
        assertFalse(preview.isShowing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("pic_a", next.getStringExtra(DrawActivity.IMAGE_ID));
        View canvas = start(next).findViewById(R.id.canvas);
        assertEquals(RED, pixel(canvas, 0.25f, 0.5f));
        assertTrue(pixel(canvas, 0.75f, 0.5f) != RED);
    }

    @Test
    public void deleteFromCardAndFromPreviewDropsCountersAndLastShowsEmptyBackground() throws IOException {
        // The counters start at 2, 1 and 2 minutes. Deleting the finished pic_a gives 1, 1 and 2,
        // and deleting pic_b gives 0, 0 and 2: the minutes do not drop on delete.
        makeWork("pic_a", 2, 60000);
        makeWork("pic_b", 1, 60000);
        MyWorkFragment works = openMyWorks();

        card(works, 0, R.id.delete).performClick(); // no preview was opened
        confirm(R.string.dialog_delete_message);
        assertFalse(DbHelper.isInMyWork("pic_a"));
        // Deleting also removes the pic_a entry under the app root.
        assertFalse(new File(Util.getAppRoot(app) + "pic_a").exists());
        assertCounters(works, "1", "1", "2");
        assertEquals(1, recycler(works).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, works.getView().findViewById(R.id.empty_bg).getVisibility());

        Dialog preview = preview(works, 0);
        click(preview, R.id.tv_delete);
        confirm(R.string.dialog_delete_message);
        assertFalse(preview.isShowing());
        assertFalse(DbHelper.isInMyWork("pic_b"));
        assertCounters(works, "0", "0", "2");
        // The empty background comes back only when the list is empty.
        assertEquals(View.VISIBLE, works.getView().findViewById(R.id.empty_bg).getVisibility());
    }

    @Test
    public void cancellingEitherConfirmationChangesNothing() throws IOException {
        makeWork("pic_a", 1, 0);
        MyWorkFragment works = openMyWorks();
        Dialog preview = preview(works, 0);
        // Both confirmations are opened from the preview; cancel must close only the confirmation.
        for (int button : new int[]{R.id.tv_restart, R.id.tv_delete}) {
            click(preview, button);
            Dialog confirm = ShadowDialog.getLatestDialog();
            click(confirm, R.id.cancel);
            assertFalse(confirm.isShowing());
        }
        assertTrue(preview.isShowing());
        assertTrue(ImageFileHelper.hasCacheFile(app, "pic_a"));
        // Progress stays at 0.5, one of two cells.
        assertEquals(0.5f, DbHelper.queryImageProgress("pic_a"), 0f);
        assertCounters(works, "1", "1", "0");
        // No draw screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void paintedWorkJoinsMyWorksAndSchedulesReminderWhoseBroadcastShowsNotification() throws IOException {
        catalogue("pic_a");
        MyWorkFragment works = openMyWorks();
        // Empty before any work exists.
        assertEquals(View.VISIBLE, works.getView().findViewById(R.id.empty_bg).getVisibility());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        View canvas = start(drawIntent("pic_a")).findViewById(R.id.canvas);
        tap(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 2f);
        // Destroying the draw screen after one tap is what adds the work and schedules the alarm.
        started.remove(started.size() - 1).pause().stop().destroy(); // back to My Works
        assertCounters(works, "1", "1", "0");
        assertEquals(View.INVISIBLE, works.getView().findViewById(R.id.empty_bg).getVisibility());
        assertEquals(1, recycler(works).getAdapter().getItemCount());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // One RTC_WAKEUP alarm about a day ahead; the 60 s delta absorbs the time the test took to
        // run.
        assertEquals(System.currentTimeMillis() + 24 * 3600 * 1000L, alarm.getTriggerAtMs(), 60000);
        // The action of the alarm's PendingIntent must resolve to AlarmReceiver among this
        // package's receivers.
        Intent push = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), app.getPackageManager()
                .queryBroadcastReceivers(new Intent(push.getAction()).setPackage(app.getPackageName()), 0)
                .get(0).activityInfo.name);
        // Firing the alarm delivers the broadcast; after idling, notification id 2 opens
        // WelcomeActivity.
        alarms.fireAlarm(alarm);
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void recreatedMyWorksFollowsTheNextWork() throws IOException {
        catalogue("pic_a");
        openMyWorks();
        ActivityController<?> main = started.get(0);
        main.recreate(); // as after a rotation
        idle();
        MyWorkFragment works = null;
        // Searches the recreated activity's fragment manager; if several fragments match, the last
        // one wins.
        for (Fragment page : ((MainActivity) main.get()).getSupportFragmentManager().getFragments()) {
            works = page instanceof MyWorkFragment ? (MyWorkFragment) page : works;
        }
        assertEquals(View.VISIBLE, works.getView().findViewById(R.id.empty_bg).getVisibility());
        makeWork("pic_a", 1, 0);
        // makeWork only writes data; the event is what makes the fragment refresh.
        EventBus.getDefault().post(new MessageEvent("IMAGE_MAKING_ADD", "pic_a"));
        idle();
        assertCounters(works, "1", "1", "0");
        assertEquals(View.INVISIBLE, works.getView().findViewById(R.id.empty_bg).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** The pictures as the library keeps them, with a catalogue listing them. */
    private void catalogue(String... ids) throws IOException {
        // Joins the entries with commas, skipping the comma before the first; ids pic_a and pic_b
        // give two objects separated by a single comma.
        StringBuilder list = new StringBuilder();
        for (String id : ids) {
            write("materials/data/images/" + id + ".json", PIC);
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"unlock_type\":0}");
        }
        // One tab named t that lists every id, with version_code 1.
        write("materials/material_data_source.json", "{\"tabs\":[{\"name\":\"t\",\"en_name\":\"t\",\"data_source\":["
                + list + "]}]}");
        write("materials/material_version.json", "{\"version_code\":1}");
        ImageDataHelper.get().updateData(); // static, kept from an earlier test's app
    }

    /** A work as DrawActivity leaves it: its cache, its paint steps and its row. */
    private void makeWork(String id, int painted, long spentMs) throws IOException {
        // Rewrites the catalogue with both pictures on every call, so works for pic_a and pic_b
        // can coexist.
        catalogue("pic_a", "pic_b");
        RoundData data = new RoundData(new Gson().fromJson(PIC, ImageData.class));
        OpStreamManager steps = new OpStreamManager(app, id);
        // painted is the number of cells filled from the left in row 0 and must lie between 0 and
        // 2. Each filled cell is marked selected and recorded through steps.record(0, c, 1).
        for (int c = 0; c < painted; c++) {
            data.map.get(0).get(c).selected = true;
            steps.record(0, c, 1);
        }
        Util.cacheRoundData(app, data, id);
        // Progress is painted over PIC's 2 cells; for example, 1 gives 0.5.
        DbHelper.saveOrUpdateImageProgress(id, painted / 2f);
        DbHelper.saveOrUpdateImagePlayTime(id, spentMs);
    }

    private void write(String path, String text) throws IOException {
        File file = new File(app.getExternalFilesDir(null), path);
        // Creates missing directories; FileWriter then overwrites any earlier file.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) {
        try {
            ActivityController<T> controller = Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            started.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Intent drawIntent(String id) {
        return new Intent(app, DrawActivity.class).putExtra(DrawActivity.IMAGE_ID, id);
    }

    private MyWorkFragment openMyWorks() {
        // The fragment is found only after the loading animation is gone.
        View loading = start(new Intent(app, MainActivity.class)).findViewById(R.id.lottie_loading_data);
        // Polls up to 500 rounds of a 10 ms sleep plus an idle, about 5 s in all, until the
        // loading animation is gone.
        for (int i = 0; i < 500 && loading.getVisibility() != View.GONE; i++) {
            try {
                Thread.sleep(10); // the library is read on a worker thread
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        // Drains every started intent, so later getNextStartedActivity calls see only what the
        // test triggers.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // MainActivity's own permission request
        }
        return MyWorkFragment.getFragment();
    }

    private static RecyclerView recycler(MyWorkFragment works) {
        return works.getView().findViewById(R.id.recycler_View);
    }

    /** The card at position, or one of its views. */
    private static View card(MyWorkFragment works, int position, int id) {
        // 100 ms lets the RecyclerView lay out, so a holder exists at that position.
        idleFor(100);
        View item = recycler(works).findViewHolderForAdapterPosition(position).itemView;
        // An id of 0 means the card itself.
        return id == 0 ? item : item.findViewById(id);
    }

    private static void assertCounters(MyWorkFragment works, String all, String making, String minutes) {
        View root = works.getView();
        // The completed, making and playing_time views hold the work count, the in-progress count
        // and the minutes, as the tests' numbers show.
        assertEquals(all, ((TextView) root.findViewById(R.id.completed)).getText().toString());
        assertEquals(making, ((TextView) root.findViewById(R.id.making)).getText().toString());
        assertEquals(minutes, ((TextView) root.findViewById(R.id.playing_time)).getText().toString());
    }

    private void confirm(int message) {
        // Expects the latest dialog to be a showing NormalDialog with the given message, confirms
        // it and checks that it closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NormalDialog && dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        click(dialog, R.id.confirm);
        assertFalse(dialog.isShowing());
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static Dialog preview(MyWorkFragment works, int position) {
        // Tapping the card opens a MyworkDialog, which is checked and returned.
        card(works, position, 0).performClick();
        idleFor(100);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof MyworkDialog && preview.isShowing());
        return preview;
    }

    private ByteArrayOutputStream galleryStream() {
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Resetting the counter to 0 makes the next insert return id 1, the URI the stream is
        // registered on.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), out);
        return out;
    }

    /** The picture went to the gallery under the work's id, 1200 px wide and painted. */
    private void assertSaved(ByteArrayOutputStream jpeg, String id) {
        assertEquals(app.getString(R.string.toast_save_to_album), ShadowToast.getTextOfLatestToast());
        // Reads the first insert statement, so the save under test must be the first insert since
        // the resolver was created.
        assertEquals(id, shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // 1200 px wide, and (300, 100) lies a quarter of the way across, in the left cell. The
        // colour check is loose because JPEG shifts colours.
        assertEquals(1200, saved.getWidth());
        int c = saved.getPixel(300, 100);
        assertTrue(Color.red(c) > 200 && Color.green(c) < 60);
    }

    /** Play hides itself, replays from the gray picture and shows again once it is painted. */
    private static void assertReplays(View sv, View play) {
        // Clicking play hides it and restarts the replay from the unpainted picture; 5 s of looper
        // time lets the replay finish.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertTrue(pixel(sv, 0.25f, 0.5f) != RED);
        idleFor(5000);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(RED, pixel(sv, 0.25f, 0.5f));
    }

    private static int pixel(View view, float fx, float fy) {
        // The view must be laid out with a nonzero size for createBitmap. It samples at fractions
        // of the width and height; 0.25 and 0.5 hit the centre of the left cell.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * fx), (int) (view.getHeight() * fy));
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point, 50 ms apart, then an idle so the touch and click handling
        // runs.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
