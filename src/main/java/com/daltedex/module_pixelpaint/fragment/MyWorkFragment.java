/*
 * Shows the user's saved pixel-art works as a two-column grid, with counters for all works,
 * unfinished works and total minutes spent. initData rebuilds the list and counters from the
 * database, initWidget builds the views and adapter, and updateWorkInfo writes the counters to the
 * header; onCreateView runs them in that order, and later refreshes repeat the first and third.
 * Tapping an item opens a preview dialog whose buttons lead to continue, reset or delete flows.
 * The reset and delete flows confirm first, change files and adapter, then post an EventBus
 * message that this fragment also receives. Any unfinished work found while loading schedules a
 * reminder alarm.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.adapter.MyWorkAdapter;
import com.daltedex.module_pixelpaint.base.PixelBaseFragment;
import com.daltedex.module_pixelpaint.bean.ImagesInfo;
import com.daltedex.module_pixelpaint.common.BroadcastConst;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.DbHelper;
import com.daltedex.module_pixelpaint.data.ImageDataHelper;
import com.daltedex.module_pixelpaint.data.ImageFileHelper;
import com.daltedex.module_pixelpaint.data.dbmodel.ImageWorkInfo;
import com.daltedex.module_pixelpaint.dialog.MyworkDialog;
import com.daltedex.module_pixelpaint.dialog.NormalDialog;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWorkFragment extends PixelBaseFragment {

    /**
     * Number of columns passed to the GridLayoutManager.
     */
    private static final int RECYCLE_VIEW_SPAN_COUNT = 2;
    private View mRootView;

    /**
     * Only works not flagged as deleted; initData replaces this list with a new object each time,
     * so the adapter sees new contents only after setData or a new adapter.
     */
    private List<ImageWorkInfo> mImageWorkInfos;

    private TextView mCompleted;
    private TextView mMaking;

    private TextView mPlayingTime;

    /**
     * Both counts skip deleted works; their sum is the total shown in mCompleted.
     */
    private int mMakingCount;
    private int mCompletedCount;

    /**
     * Sum of spent time in milliseconds over every database row, deleted ones included.
     */
    private long mTotalPlayingTime;

    private RecyclerView mRecyclerView;
    private MyWorkAdapter mMyWorkAdapter;
    private MyworkDialog myworkDialog;
    private View emptyBg;

    /**
     * Shared static handle; onMessageEvent uses it to hide the empty background, so it may point
     * to a different instance than the one handling the event.
     */
    public static MyWorkFragment myWorkFragment;

    public static MyWorkFragment getFragment() {
        return myWorkFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static field keeps the first instance until onDestroy clears it, so a recreated
        // fragment takes its place.
        if (myWorkFragment == null) {
            myWorkFragment = this;
        }
        mRootView = inflater.inflate(R.layout.fragment_mywork, container, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        initWidget();
        updateWorkInfo();
        return mRootView;
    }

    /**
     * Called on creation, after each confirmed delete or reset, and from onMessageEvent; each call
     * resets the counters first so they are not added twice.
     */
    private void initData() {
        mImageWorkInfos = new ArrayList<>();
        mMakingCount = 0;
        mCompletedCount = 0;
        mTotalPlayingTime = 0l;
        boolean hasUnfinished = false;
        for (ImageWorkInfo imageWorkInfo : DbHelper.queryAllImageProgress()) {
            if (!imageWorkInfo.isDeleted()) {
                mImageWorkInfos.add(imageWorkInfo);

                if (imageWorkInfo.isCompleted()) {
                    mCompletedCount++;
                } else {
                    hasUnfinished = true;
                    mMakingCount++;
                }
            }

            // Outside the deleted check, so removed works still add to the playing time.
            mTotalPlayingTime += imageWorkInfo.getSpentTime();
        }
        // Runs on every reload that finds an unfinished work, so each reload schedules the
        // reminder again.
        if (hasUnfinished) {
            promptNotFinished();
        }
    }

    // Schedules a reminder push 24 hours from now about unfinished works.
    private void promptNotFinished() {
        Context context = getContext();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 24);
        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("from", BroadcastConst.FROM_ID_ALARM_NOT_FINISHED);
        intent.setAction("pixel.draw.coloring.number.unicorn.art.ALARM_PUSH");
        // The request code is the target day of month plus 10, from 11 to 41. Two calls that land
        // on the same day, such as two loads a few minutes apart, build an equal PendingIntent,
        // and AlarmManager.set replaces the earlier alarm. A target day of 5 uses code 15, a
        // target day of 6 uses code 16, and those alarms both stay set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, calendar.get(Calendar.DAY_OF_MONTH) + 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device at that wall-clock time to deliver the broadcast.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    private void initWidget() {
        mCompleted = mRootView.findViewById(R.id.completed);
        mMaking = mRootView.findViewById(R.id.making);
        mPlayingTime = mRootView.findViewById(R.id.playing_time);
        emptyBg = mRootView.findViewById(R.id.empty_bg);
        // The empty background is chosen only here; onMessageEvent can hide it but never shows it
        // again.
        if (mImageWorkInfos.size() == 0) {

            showEmptyBg();
        } else {

            hideEmptyBg();
        }
        mRecyclerView = mRootView.findViewById(R.id.recycler_View);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), RECYCLE_VIEW_SPAN_COUNT, GridLayoutManager.VERTICAL, false));
        mMyWorkAdapter = new MyWorkAdapter(getContext(), mImageWorkInfos);
        mMyWorkAdapter.setOnItemClickListener(new MyWorkAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position, String imageName) {
                StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_alert", 1);

                SoundManager.getSoundManager(getContext()).playShort(18);
                // Ignores the tap while a preview is already showing, so quick repeated taps open
                // only one dialog.
                if (myworkDialog != null && myworkDialog.isShowing()) {
                    return;
                }
                myworkDialog = new MyworkDialog(getContext(), position, imageName);
                myworkDialog.setListener(listener);
                myworkDialog.show();
            }

            @Override
            public void onDeleteClick(int position, String imageName) {
                showDeleteDialog(position, imageName);
            }

            @Override
            public void onRefreshClick(int position, String imageName) {
                showRefreshDialog(position, imageName);

            }
        });
        mRecyclerView.setAdapter(mMyWorkAdapter);
    }

    private void updateWorkInfo() {
        // The view named completed shows the total of finished and unfinished works. For example,
        // 3 finished and 2 unfinished shows 5, while mMaking shows 2.
        mCompleted.setText(String.valueOf(mCompletedCount + mMakingCount));
        mMaking.setText(String.valueOf(mMakingCount));

        mPlayingTime.setText(formatSpentTime(mTotalPlayingTime));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MyWorkFragment", "onActivityResult: " + requestCode + " " + resultCode + " " + data);
    }

    /**
     * Handles the preview dialog's buttons; onSave only records a stat here.
     */
    MyworkDialog.ClickListener listener = new MyworkDialog.ClickListener() {
        @Override
        public void onContinue(int position, String imageName) {

            // Names containing "up" open the drawing screen directly and return early, so the
            // preview stays open and no continue stat is recorded.
            if (imageName.contains("up")) {
                DrawActivity.startActivity(getContext(), imageName);
                return;
            } else {
                // Looks the image up by name with id -1. Subscription images post CLICK_SUBS_IMAGE
                // for another subscriber to handle. If the lookup returns null, nothing opens, but
                // the dialog is still dismissed.
                ImagesInfo.ImagesBean image = ImageDataHelper.get().getImageById(-1, imageName);
                if (image != null) {
                    if (image.isSubscribe()) {
                        EventBus.getDefault().post(new MessageEvent("CLICK_SUBS_IMAGE", imageName));
                    } else
                        DrawActivity.startActivity(getContext(), imageName);
                }
            }
            if (myworkDialog != null) myworkDialog.dismiss();
            StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_continue", 1);

        }

        @Override
        public void onSave(int position, String imageName) {

            StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_savephoto", 1);
        }

        @Override
        public void onRestart(int position, String imageName) {
            showRefreshDialog(position, imageName);
            StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_reset", 1);
        }

        @Override
        public void onDelete(int position, String imageName) {
            showDeleteDialog(position, imageName);
            StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_del", 1);
        }

        @Override
        public void onClose(int position, String imageName) {
            StatRecorder.record(StatConst.MATRIX_PATH, "my_work_preview_close_click", 1);
        }
    };

    private void showDeleteDialog(int position, String imageName) {
        new NormalDialog.Builder(getContext())
                .setTitle(getString(R.string.dialog_delete_message))
                .setListener(new NormalDialog.onListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onComnfirm(Dialog dialog) {
                        // The adapter row is removed first, then the file, and the later event and
                        // reload bring the counters and list back in line.
                        mMyWorkAdapter.deleteImageByPosition(position);
                        ImageFileHelper.deleteMyworkImage(getContext(), imageName);
                        // Posted from the main thread to a MAIN-mode subscriber, EventBus delivers
                        // at once, so onMessageEvent reloads and resets the adapter before the
                        // next line runs.
                        EventBus.getDefault().post(new MessageEvent("IMAGE_CACHE_CHANGED", imageName));
                        initData();
                        updateWorkInfo();
                        dialog.dismiss();
                        if (myworkDialog != null) myworkDialog.dismiss();
                        StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_del_confirm", 1);
                    }
                })
                .show();
    }

    private void showRefreshDialog(final int position, final String imageName) {
        new NormalDialog.Builder(getContext())
                .setTitle(getString(R.string.dialog_refresh_message))
                .setListener(new NormalDialog.onListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onComnfirm(Dialog dialog) {
                        mMyWorkAdapter.refreshImageByPosition(position);
                        ImageFileHelper.refreshMyworkImage(getContext(), imageName);
                        EventBus.getDefault().post(new MessageEvent("IMAGE_CACHE_CHANGED", imageName));
                        // Reloads before reopening, so the counters already include the reset work
                        // as unfinished.
                        initData();
                        updateWorkInfo();
                        // After a confirmed reset, reuses the continue path, so the reset image
                        // opens straight away.
                        listener.onContinue(position, imageName);
                        dialog.dismiss();
                        if (myworkDialog != null) myworkDialog.dismiss();
                        StatRecorder.record(StatConst.MATRIX_PATH, "my_work_item_pre_reset_confirm", 1);
                    }
                })
                .show();
    }

    private String formatSpentTime(long time) {
        // Truncates to whole minutes. For example, 150000 ms gives 2.5, shown as "2"; anything
        // under 60000 ms shows "0".
        float pt = time * 1.0f / 60000;
        return String.valueOf((int) pt);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyWorkFragment", "onDestroy: ");
        // Clears the static handle only if it points to this instance, so destroying an older
        // fragment cannot clear a newer one.
        if (myWorkFragment == this) {
            myWorkFragment = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.i("MyWorkFragment", "onMessageEvent: " + event.event);
        // Both messages reload the data, give the new list to the existing adapter, and let the
        // adapter refresh the one image named in msg.
        if ("IMAGE_MAKING_ADD".equals(event.event) || "IMAGE_CACHE_CHANGED".equals(event.event)) {
            initData();
            mMyWorkAdapter.setData(mImageWorkInfos);
            updateWorkInfo();
            if (mMyWorkAdapter != null) {
                mMyWorkAdapter.updateImage(event.msg);
            }
            if (!mImageWorkInfos.isEmpty()) getFragment().hideEmptyBg();
        } else if ("update_unlimited_state".equals(event.event)) {
            // Rebuilds the widgets as well, which creates a new adapter and layout manager for the
            // same RecyclerView.
            initData();
            updateWorkInfo();
            initWidget();
        }
    }

    public void hideEmptyBg() {
        emptyBg.setVisibility(View.INVISIBLE);
    }

    public void showEmptyBg() {
        emptyBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Plays the sound only when the page becomes visible to the user, not when it is hidden.
        if (isVisibleToUser) {
            SoundManager.getSoundManager(getContext()).playShort(19);
        }
    }
}
