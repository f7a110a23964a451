/*
 * Shows a tabbed picture library once the material files are ready in the app's external files
 * folder. lazyLoad starts a looping loading animation and, on a shared background executor, copies
 * the bundled "materials" assets and unzips them when the folder is empty, the version file is
 * missing or the bundled version code is higher. It then calls initAfterLoadSource, which moves to
 * the UI thread, registers for EventBus and builds the tab pager, the check-in and lottery
 * entrances, and the server update check. initData asks the server for material newer than the
 * stored version, unzips what it downloads, and then refreshWidget stores the new version and
 * rebuilds the pager through reloadData. selectedTab is shared by the tab view provider, the tab
 * click listener and the page listener, and a static libraryFragment reference lives from onCreate
 * to onDestroy.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.base.LazyFragment;
import com.daltedex.module_pixelpaint.base.PixelBaseFragment;
import com.daltedex.module_pixelpaint.bean.ImagesInfo;
import com.daltedex.module_pixelpaint.bean.InitJsonData;
import com.daltedex.module_pixelpaint.bean.MaterialVersionBean;
import com.daltedex.module_pixelpaint.bean.ResourceData;
import com.daltedex.module_pixelpaint.callback.OnBackHandler;
import com.daltedex.module_pixelpaint.checkin.CheckInUtil;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.ImageDataHelper;
import com.daltedex.module_pixelpaint.dialog.CheckinDialog;
import com.daltedex.module_pixelpaint.dialog.HomeGuideDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryAccessDialog;
import com.daltedex.module_pixelpaint.dialog.UpdateDialog;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.DownloadManager;
import com.daltedex.module_pixelpaint.util.ExecutorServiceManager;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.Util;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LibraryFragment extends LazyFragment implements OnBackHandler {
    /**
     * Position of the tab that currently shows its selected icon. The click and page listeners
     * read it first to reset the old tab, and reloadData puts it back to 0.
     */
    private int selectedTab = 0;
    private SmartTabLayout mSmartTabLayout;
    private ViewPager mViewPager;
    /**
     * Check-in and lottery entrances. Exactly one of the two check-in views is visible at a time,
     * as initCheckInfo sets them.
     */
    private View mClickToCheckIn, mClickToShowCheckIn, mClickToLottery;
    /**
     * Set in initWidget, which runs in the same UI-thread step right after EventBus registration,
     * so onMessageEvent finds it assigned.
     */
    View guideHand;
    /**
     * Holds the bobbing animation that startHintAnimation starts on the guide hand. clearAnimation
     * stops it through the view.
     */
    TranslateAnimation translateAnimation;
    LinearLayout guideItemContainer;
    private FragmentPagerItemAdapter fragmentPagerItemAdapter;
    /**
     * Tab list from ImageDataHelper. Tab views and both listeners index into it by pager position,
     * so it has to be replaced together with the adapter, as initWidget and reloadData do.
     */
    private List<ImagesInfo.TabBean> listTabs;
    private HomeGuideDialog guideDialog;
    ImagesInfo.ImagesBean guideItmeInfo;
    /**
     * Loading animation. The listener in lazyLoad restarts it each time it ends, and
     * initAfterLoadSource hides it.
     */
    private LottieAnimationView mLoadingLottie;
    /**
     * Kept per instance only, while the "HOME_ITEM_FIRST_CLICK" preference persists across
     * launches.
     */
    boolean firstClickHandled = false;

    @Override
    public void onResume() {
        // Background music track 0 starts on every resume, only while the fragment has a context.
        // onPause stops the same track.
        super.onResume();
        if (getContext() != null) {
            SoundManager.getSoundManager(getContext()).playLongBgm(0);
        }
    }

    private void addHomeGuideView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with MainActivity as back handler so onBackPressed below is consulted, and
        // publishes this instance through the static field.
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnBackHandler(this);
        }
        libraryFragment = this;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_library;
    }

    /**
     * Runs the first-load path: show the loading animation, then prepare the material files off
     * the UI thread and hand over to initAfterLoadSource only when they are usable.
     */
    @Override
    protected void lazyLoad() {
        mLoadingLottie = mRootView.findViewById(R.id.lottie_loading_data);
        mClickToCheckIn = mRootView.findViewById(R.id.view_daily_checkin);
        mClickToShowCheckIn = mRootView.findViewById(R.id.view_show_checkin_icon);
        mClickToLottery = mRootView.findViewById(R.id.view_lottery);
        if (mLoadingLottie != null) {
            mLoadingLottie.setVisibility(View.VISIBLE);
            mLoadingLottie.playAnimation();
            // Restarting on each end makes the animation loop until initAfterLoadSource hides it.
            // The null check covers the field being cleared meanwhile.
            mLoadingLottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (mLoadingLottie != null) {
                        mLoadingLottie.playAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        // Copying and unzipping assets is file I/O, so it runs on the shared executor instead of
        // the UI thread.
        ExecutorServiceManager.getIns().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Context ctx = BaseUtil.getAppContext();
                // getExternalFilesDir(null) returns null when external storage is unavailable. In
                // that case only the log line runs, initAfterLoadSource is never called, and the
                // loading animation keeps playing.
                if (ctx != null && ctx.getExternalFilesDir(null) != null) {
                    // The zip is expected at <external>/materials/data.zip after copying. The
                    // unzip step below relies on copyAssetsData placing each asset at its asset
                    // path under the given folder.
                    String dataPath = ctx.getExternalFilesDir(null) + File.separator + "materials/data.zip";
                    File dataFiles = new File(ctx.getExternalFilesDir(null).getAbsolutePath() + File.separator + "materials");
                    // Three cases: folder missing or empty means a fresh copy; folder present but
                    // no version file means a re-copy; version file present means the bundled and
                    // stored version codes are compared.
                    if (!dataFiles.exists() || dataFiles.listFiles() == null || dataFiles.listFiles().length <= 0) {//data文件夹为空
                        //生成文件夹
                        boolean mkdir = FileUtil.makeMaterialDir(ctx.getExternalFilesDir(null).getAbsolutePath()
                                + File.separator + "materials");
                        TLog.i(LibraryFragment.class, "mkdir  = [%s]", mkdir);
                        //复制data.zip  json

                        boolean copyData = FileUtil.copyAssetsData(ctx.getAssets(),
                                "materials/data.zip", ctx.getExternalFilesDir(null).getAbsolutePath());
                        boolean copyJSON = FileUtil.copyAssetsData(ctx.getAssets(),
                                "materials/material_data_source.json", ctx.getExternalFilesDir(null).getAbsolutePath());
                        boolean copyVersion = FileUtil.copyAssetsData(ctx.getAssets(),
                                "materials/material_version.json", ctx.getExternalFilesDir(null).getAbsolutePath());

                        TLog.i(LibraryFragment.class, "copyData = [%s], copyJSON = [%s] copyVersion = [%s]", copyData, copyJSON, copyVersion);
                        // All four steps must report success. Otherwise nothing is unzipped,
                        // initAfterLoadSource is not called, and the screen stays on the loading
                        // animation.
                        if (mkdir && copyData && copyJSON && copyVersion) {
                            boolean unZip = FileUtil.unZipFolder(dataPath,
                                    ctx.getExternalFilesDir(null).getAbsolutePath() + File.separator + "materials");
                            TLog.i(LibraryFragment.class, "unzip  = [%s]", unZip);
                            // After a good unzip the zip is deleted, so the folder keeps only
                            // extracted content plus the two json files.
                            if (unZip) {
                                File zipFile = new File(dataPath);
                                if (zipFile.exists()) {
                                    TLog.i(LibraryFragment.class, "delete zip");
                                    zipFile.delete();
                                }
                                initAfterLoadSource();
                            }
                        }
                    } else {
                        File versionFile = new File(ctx.getExternalFilesDir(null).getAbsolutePath() + File.separator +
                                "materials/material_version.json");
                        if (versionFile.exists()) {

                            String fileLastContent = Util.readFromExternalFile(BaseUtil.getAppContext().getExternalFilesDir(null) + File.separator + "materials/material_version.json"
                                    , BaseUtil.getAppContext());
                            String jsonFromAsset = Util.readAssetsFile("materials/material_version.json", BaseUtil.getAppContext());
                            MaterialVersionBean lastJson = new Gson().fromJson(fileLastContent, MaterialVersionBean.class);
                            MaterialVersionBean initJsonBean = new Gson().fromJson(jsonFromAsset, MaterialVersionBean.class);
                            // If either version json fails to parse to an object, nothing further
                            // happens on this path, not even initAfterLoadSource.
                            if (lastJson != null && initJsonBean != null) {
                                // Example: bundled code 5 and stored code 3 replace the stored
                                // materials. Bundled 3 and stored 7, for example after a server
                                // update raised the stored code, keep the stored files.
                                if (initJsonBean.getVersion_code() > lastJson.getVersion_code()) {
                                    TLog.i(LibraryFragment.class, "upgrade version asset > version external");
                                    boolean copyData = FileUtil.copyAssetsData(ctx.getAssets(),
                                            "materials/data.zip", ctx.getExternalFilesDir(null).getAbsolutePath());
                                    boolean copyJSON = FileUtil.copyAssetsData(ctx.getAssets(),
                                            "materials/material_data_source.json", ctx.getExternalFilesDir(null).getAbsolutePath());
                                    boolean copyVersion = FileUtil.copyAssetsData(ctx.getAssets(),
                                            "materials/material_version.json", ctx.getExternalFilesDir(null).getAbsolutePath());
                                    TLog.i(LibraryFragment.class, "copyData = [%s], copyJSON = [%s] copyVersion = [%s]", copyData, copyJSON, copyVersion);

                                    if (copyData && copyJSON && copyVersion) {
                                        boolean unZip = FileUtil.unZipFolder(dataPath, ctx.getExternalFilesDir(null).getAbsolutePath() + File.separator + "materials");
                                        TLog.i(LibraryFragment.class, "unzip  = [%s]", unZip);
                                        if (unZip) {
                                            File zipFile = new File(dataPath);
                                            if (zipFile.exists()) {
                                                TLog.i(LibraryFragment.class, "delete zip");
                                                zipFile.delete();
                                            }
                                            initAfterLoadSource();
                                        }
                                    }
                                } else {
                                    TLog.i(LibraryFragment.class, "version asset <= version external");
                                    // The stored materials are current, so the UI is built
                                    // directly from them.
                                    initAfterLoadSource();
                                }
                            }

                        } else {
                            // Materials exist without a version file, so all three assets are
                            // copied again to restore a known version before unzipping.
                            TLog.i(LibraryFragment.class, "versionFile !exist");
                            //copy
                            boolean copyData = FileUtil.copyAssetsData(ctx.getAssets(),
                                    "materials/data.zip", ctx.getExternalFilesDir(null).getAbsolutePath());
                            boolean copyJSON = FileUtil.copyAssetsData(ctx.getAssets(),
                                    "materials/material_data_source.json", ctx.getExternalFilesDir(null).getAbsolutePath());
                            boolean copyVersion = FileUtil.copyAssetsData(ctx.getAssets(),
                                    "materials/material_version.json", ctx.getExternalFilesDir(null).getAbsolutePath());
                            TLog.i(LibraryFragment.class, "copyData = [%s], copyJSON = [%s] copyVersion = [%s]", copyData, copyJSON, copyVersion);
                            if (copyData && copyJSON && copyVersion) {
                                boolean unZip = FileUtil.unZipFolder(dataPath, ctx.getExternalFilesDir(null).getAbsolutePath() + File.separator + "materials");
                                TLog.i(LibraryFragment.class, "unzip  = [%s]", unZip);
                                if (unZip) {
                                    File zipFile = new File(dataPath);
                                    if (zipFile.exists()) {
                                        TLog.i(LibraryFragment.class, "delete zip");
                                        zipFile.delete();
                                    }
                                    initAfterLoadSource();
                                }
                            }
                        }

                    }
                } else {
                    TLog.i(LibraryFragment.class, "context 不可用，或者外部存储不可用");
                }
            }
        });

    }

    /**
     * Called from the executor thread and moves to the UI thread for view work. If the fragment is
     * no longer attached to an activity, nothing is shown. initWidget must run before initData,
     * because a server update ends in reloadData, which uses the pager and tab layout that
     * initWidget looks up.
     */
    private void initAfterLoadSource() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingLottie != null) {
                        mLoadingLottie.clearAnimation();
                        mLoadingLottie.setVisibility(View.GONE);
                    }
                    // greenrobot EventBus throws when a subscriber registers twice, so the check
                    // guards repeated calls.
                    if (!EventBus.getDefault().isRegistered(LibraryFragment.this)) {
                        EventBus.getDefault().register(LibraryFragment.this);
                    }
                    initWidget();
                    SoundManager.getSoundManager(getContext()).playLongBgm(0);
                    initCheckInfo();
                    initData();
                }
            });
        }
    }

    /**
     * Nothing is requested without an auth token. onMessageEvent calls this again on
     * "token_update", so the update check runs once a token arrives.
     */
    private void initData() {
        TLog.i(LibraryFragment.class, ApiSevice.getAuthToken());
        if (TextUtils.isEmpty(ApiSevice.getAuthToken())) {
            return;
        }
        if (getContext() == null || getContext().getExternalFilesDir(null) == null) {
            return;
        }
        File fileVersion = new File(getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "materials/material_version.json");
        // Without a stored version file there is no version code to send, so no request is made.
        if (fileVersion.exists()) {

            String jsonFromFile = Util.readFromExternalFile(BaseUtil.getAppContext().getExternalFilesDir(null) + File.separator + "materials/material_version.json",
                    BaseUtil.getAppContext());
            MaterialVersionBean fileJson = new Gson().fromJson(jsonFromFile, MaterialVersionBean.class);
            // The stored version_code is sent as a string so the server can answer with material
            // newer than it.
            ApiSevice.getInstance().getInitConfig(String.valueOf(fileJson.getVersion_code()), new SimpleCallBack<ResourceData>() {

                @Override
                public void onSuccess(ResourceData data) {
                    // Any exception while starting the download is reported to CrashReport, and
                    // the server response is logged as JSON with it.
                    try {
                        DownloadManager manager = new DownloadManager();
                        manager.downLoadZip(data, new DownloadManager.DownloadCallBack() {
                            @Override
                            public void onSuccess(final Set<String> filePaths, final String jsonpath) {
                                // Unzipping and file copying run on the shared executor rather
                                // than inside the download callback.
                                ExecutorServiceManager.getIns().getExecutorService().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        String json = FileUtil.readFromFile(jsonpath, false);
                                        Gson gson = new Gson();
                                        InitJsonData fileFromInternet = gson.fromJson(json, InitJsonData.class);
                                        // The download is only applied when its json lists at
                                        // least one tab.
                                        if (fileFromInternet.tabs != null && fileFromInternet.tabs.size() > 0) {
                                            // Each zip's unzip result goes into this array, and
                                            // each zip is deleted after its attempt whether or not
                                            // the unzip worked.
                                            Boolean[] result = new Boolean[filePaths.size()];
                                            int i = 0;
                                            for (String zipPath : filePaths) {
                                                result[i] = false;
                                                result[i] = FileUtil.unZipFolder(zipPath, Constants.BASE_PATH);
                                                FileUtil.deleteDir(new File(zipPath));
                                                i++;
                                            }
                                            String resultJson = gson.toJson(result);
                                            // The array serializes to text such as "[true,false]".
                                            // One failed unzip leaves a "false" in it, so the json
                                            // is not replaced and the UI is not refreshed. An
                                            // empty set gives "[]" and still proceeds.
                                            if (!resultJson.contains("false")) {//全部解压成功
                                                //更新成功 更新json
                                                FileUtil.copyFile(new File(jsonpath), new File(Constants.BASE_PATH + "material_data_source.json"));
                                                refreshWidget(data);
                                            }
                                            Log.d("zccokie", "run: api.......");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    } catch (Exception exception) {
                        CrashReport.postCatchedException(exception);
                        BuglyLog.e("initData", new Gson().toJson(data));
                    }
                }

                @Override
                public void onError(CooHttpException exception) {

                }
            });
        }
    }

    /**
     * Sets the check-in entrances from today's state. Not yet checked in shows the check-in view.
     * Already checked in shows only the small icon, and tapping that icon brings the check-in view
     * back.
     */
    public void initCheckInfo() {
        boolean checkedIn = CheckInUtil.hasCheckedIn(CheckInUtil.getTodayDateString());
        TLog.i(LibraryFragment.class, "checkedIn  = [%s]", checkedIn);
        mClickToCheckIn.setVisibility(checkedIn ? View.GONE : View.VISIBLE);
        mClickToShowCheckIn.setVisibility(checkedIn ? View.VISIBLE : View.GONE);
        mClickToShowCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.i(LibraryFragment.class, "click to show check in icon");
                mClickToShowCheckIn.setVisibility(View.GONE);
                mClickToCheckIn.setVisibility(View.VISIBLE);
                StatRecorder.record(StatConst.MATRIX_PATH, "checkin_entrance_hide_click", 1);
            }
        });
        mClickToCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TLog.i(LibraryFragment.class, "click to check in");
                CheckinDialog dialog = new CheckinDialog(getContext());
                // Only a close that reports a completed check-in switches back to the small icon.
                // Closing without checking in leaves the entrance as it is.
                dialog.setDialogCloseListener(new CheckinDialog.DialogCloseListener() {
                    @Override
                    public void onClose(boolean checkIn) {
                        if (checkIn) {
                            mClickToShowCheckIn.setVisibility(View.VISIBLE);
                            mClickToCheckIn.setVisibility(View.GONE);
                        }
                    }
                });
                dialog.show();
                StatRecorder.record(StatConst.MATRIX_PATH, "checkin_entrance_click", 1);
            }
        });
        // 刮刮乐抽奖
        mClickToLottery.setVisibility(PixelPaintExpEntry.canShowLottery() ? View.VISIBLE : View.GONE);
        // The "lottery_dialog" preference defaults to true and is set false before showing, so the
        // access dialog appears once, the first time the lottery is available.
        if (PixelPaintExpEntry.canShowLottery() && PrefUtil.getKeyBoolean("lottery_dialog", true)) {
            PrefUtil.setKey("lottery_dialog", false);
            new LotteryAccessDialog(getContext()).show();
            StatRecorder.record(StatConst.MATRIX_PATH, "lottery_access_dialog_show", 1);
        }
        mClickToLottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRecorder.record(StatConst.MATRIX_PATH, "lottery_home_access_click", 1);
                Intent intent = new Intent(getContext(), LotteryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Raises the stored version code to the server's version only when it is higher. Stored 3 and
     * server 7 writes 7. Server 2 leaves 3. The next initData sends the result. It is called on
     * the executor thread, and it is skipped when the version file is missing.
     */
    private void updateInitVersion(ResourceData data) {

        File materialVersion = new File(BaseUtil.getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "materials/material_version.json");
        if (materialVersion.exists()) {
            String jsonFromFile = Util.readFromExternalFile(BaseUtil.getAppContext().getExternalFilesDir(null) + File.separator + "materials/material_version.json",
                    BaseUtil.getAppContext());
            MaterialVersionBean versionBean = new Gson().fromJson(jsonFromFile, MaterialVersionBean.class);
            if (data.version > versionBean.getVersion_code()) {//更新线上version
                versionBean.setVersion_code(data.version);
                FileUtil.writeStringToFile(BaseUtil.getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "materials/material_version.json", new Gson().toJson(versionBean));
            }
        }
    }

    /**
     * Called from the executor thread. The version file is written there first, and the UI thread
     * then either shows an UpdateDialog with data.note and reloads when it is dismissed, or
     * reloads at once when is_pop is false.
     */
    private void refreshWidget(final ResourceData data) {
        //弹框提示 是否更新
        updateInitVersion(data);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (data.is_pop) {
                        UpdateDialog dialog = new UpdateDialog(getContext());
                        dialog.setText(data.note);
                        dialog.setListener(new UpdateDialog.ClickListener() {
                            @Override
                            public void dismiss() {
                                reloadData();
                            }
                        });
                        dialog.show();

                    } else {
                        reloadData();
                    }
                    Log.d("zccokie", "have data....");
                }
            });
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Plays short sound 19 whenever this fragment becomes visible, then forwards the
        // visibility change to the current page if it is a PixelBaseFragment.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getContext() != null) {
            SoundManager.getSoundManager(getContext()).playShort(19);
        }
        // Before initWidget has built the pager and adapter, only the sound is handled.
        if (mViewPager == null || fragmentPagerItemAdapter == null) {
            return;
        }
        int currentPosition = mViewPager.getCurrentItem();
        // The range check keeps getPage from being asked for a position the adapter does not have.
        if (currentPosition >= 0 && currentPosition < fragmentPagerItemAdapter.getCount()) {
            Fragment targetFragment = fragmentPagerItemAdapter.getPage(currentPosition);
            if (targetFragment instanceof PixelBaseFragment) {
                if (isVisibleToUser) {
                    ((PixelBaseFragment) targetFragment).onFragmentVisible();
                } else {
                    ((PixelBaseFragment) targetFragment).onFragmentInvisible();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the background track that onResume started.
        SoundManager.getSoundManager(getContext()).stopLongBgm(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on the main thread. "token_update" always reruns initData. Once the
     * "HOME_ITEM_FIRST_CLICK" preference is true, all guide-hand events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.i("LibraryCategoryFragment", "onMessageEvent: " + event.event);
        if ("token_update".equals(event.event)) {
            initData();
        }
        if (PrefUtil.getKeyBoolean("HOME_ITEM_FIRST_CLICK", false)) {
            return;
        }
        // firstClickHandled keeps this instance from handling the first click twice.
        if ("HOME_ITEM_FIRST_CLICK".equals(event.event) && !firstClickHandled) {
            // The first item click hides the hand and stores the preference, so later launches
            // skip the guide as well.
            firstClickHandled = true;
            guideHand.setVisibility(View.GONE);
            PrefUtil.setKey("HOME_ITEM_FIRST_CLICK", true);
        } else if ("HOME_ITEMS_LOADED".equals(event.event)) {
            if (!PrefUtil.getKeyBoolean("HOME_ITEM_FIRST_CLICK", false)) {
                // When the home items have loaded and no item has been clicked yet, the guide hand
                // is shown.
                guideHand.setVisibility(View.VISIBLE);
            } else {
                guideHand.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new adapter with the same "tab_name" and "tab_index" arguments as initWidget, so
     * the pager recreates its pages from the refreshed tab list. The new adapter starts on the
     * first tab, so the selected tab goes back to 0 as well.
     */
    private void reloadData() {
        // The helper's data is refreshed first so that getTabs returns the tabs from the updated
        // files.
        ImageDataHelper.get().updateData();
        listTabs = ImageDataHelper.get().getTabs();
        FragmentPagerItems.Creator pages = FragmentPagerItems.with(getContext());
        for (int i = 0; i < listTabs.size(); i++) {
            ImagesInfo.TabBean tabBean = listTabs.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("tab_name", tabBean.getEn_name());
            bundle.putInt("tab_index", i);
            pages.add(tabBean.getEn_name(), LibraryCategoryFragment.class, bundle);
        }
        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages.create());
        mViewPager.setAdapter(fragmentPagerItemAdapter);
        // Set before setViewPager because the tab provider from initWidget, which reads
        // selectedTab, builds the tab views again there. This gives tab 0 the selected icon to
        // match the new adapter.
        selectedTab = 0;
        mSmartTabLayout.setViewPager(mViewPager);
    }

    /**
     * Does nothing when either argument is null. An http or https url is loaded with Glide. Any
     * other value is a file name under materials/data/tab_icons in the external files folder, so
     * "a.png" reads <external>/materials/data/tab_icons/a.png.
     */
    private void setTabImage(String url, ImageView imgTab) {
        if (url == null) {
            return;
        }
        if (imgTab == null) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Glide.with(getActivity()).load(url).into(imgTab);
        } else {
            imgTab.setImageBitmap(Util.getBitmapFromExternalFilesDir(BaseUtil.getAppContext().getExternalFilesDir(null) + File.separator + "materials/data/tab_icons/"
                    + url));

        }
    }

    /**
     * Builds one LibraryCategoryFragment page per tab. Each page gets the tab's English name as
     * "tab_name" and its position as "tab_index", and the tab layout and listeners are then
     * attached.
     */
    private void initWidget() {
        mSmartTabLayout = mRootView.findViewById(R.id.smart_tab);
        mViewPager = mRootView.findViewById(R.id.view_pager);
        guideHand = mRootView.findViewById(R.id.guide_click_hand);

        listTabs = ImageDataHelper.get().getTabs();
        FragmentPagerItems.Creator pages = FragmentPagerItems.with(getContext());
        for (int i = 0; i < listTabs.size(); i++) {
            ImagesInfo.TabBean tabBean = listTabs.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("tab_name", tabBean.getEn_name());
            bundle.putInt("tab_index", i);
            pages.add(tabBean.getEn_name(), LibraryCategoryFragment.class, bundle);
        }

        // Without a context the pages are built but no adapter is attached, and the tab layout is
        // left without listeners.
        if (getContext() == null) {
            return;
        }
        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages.create());
        mViewPager.setAdapter(fragmentPagerItemAdapter);
        // Keeps every tab page alive: 5 tabs give a limit of 4. For one tab or none the value
        // drops below 1, and ViewPager uses its default of 1 instead.
        mViewPager.setOffscreenPageLimit(listTabs.size() - 1);

        // The selected tab gets its selected icon and a 10dp left margin. The last tab, when not
        // selected, gets a 10dp right margin. All other tabs get the normal icon with their layout
        // margins.
        mSmartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                ImagesInfo.TabBean bean = listTabs.get(position);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_library_tabitem, null);
                ImageView imgTab = view.findViewById(R.id.tabicon);
                if (position == selectedTab) {
                    setTabImage(bean.getImage_url_select(), imgTab);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgTab.getLayoutParams();
                    lp.setMargins(Util.dip2px(getActivity(), 10), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                } else {
                    if (position == listTabs.size() - 1) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgTab.getLayoutParams();
                        lp.setMargins(lp.leftMargin, lp.topMargin, Util.dip2px(getActivity(), 10), lp.bottomMargin);
                    }
                    setTabImage(bean.getImage_url_normal(), imgTab);
                }
                return view;
            }
        });
        // Tab clicks and page changes both swap the icons, so the icons stay right whether the
        // user taps a tab or swipes.
        mSmartTabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {

            @Override
            public void onTabClicked(int position) {
                // selectedTab still holds the previous position here. The old tab is reset to
                // its normal icon before the new tab gets its selected icon. Clicking the already
                // selected tab therefore ends on the selected icon, because the select step comes
                // second.
                ImagesInfo.TabBean beanLast = listTabs.get(selectedTab);
                View viewLast = mSmartTabLayout.getTabAt(selectedTab);
                ImageView imgTabLast = viewLast.findViewById(R.id.tabicon);
                setTabImage(beanLast.getImage_url_normal(), imgTabLast);

                ImagesInfo.TabBean beanNew = listTabs.get(position);
                View viewNew = mSmartTabLayout.getTabAt(position);
                ImageView imgTab = viewNew.findViewById(R.id.tabicon);
                setTabImage(beanNew.getImage_url_select(), imgTab);

                selectedTab = position;
            }
        });
        // setViewPager comes after setCustomTabView so the custom provider is used when the tab
        // views are created.
        mSmartTabLayout.setViewPager(mViewPager);
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SoundManager.getSoundManager(getContext()).playShort(19);
                ImagesInfo.TabBean beanLast = listTabs.get(selectedTab);
                View viewLast = mSmartTabLayout.getTabAt(selectedTab);
                ImageView imageLast = viewLast.findViewById(R.id.tabicon);
                setTabImage(beanLast.getImage_url_normal(), imageLast);
                ImagesInfo.TabBean beanNew = listTabs.get(position);
                View viewNew = mSmartTabLayout.getTabAt(position);
                ImageView imgTab = viewNew.findViewById(R.id.tabicon);
                setTabImage(beanNew.getImage_url_select(), imgTab);
                selectedTab = position;
                if (fragmentPagerItemAdapter.getPage(position) instanceof LibraryCategoryFragment) {
                    ((LibraryCategoryFragment)fragmentPagerItemAdapter.getPage(position)).notifyRefreshItemForAd();
                }
                StatRecorder.record(StatConst.MATRIX_PATH, "key_select_category_tab", beanNew.getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Waits for one global layout so the root and hand widths are measured, then removes the
     * listener so the hint starts only once.
     */
    private void initHintAnimation() {
        if (Util.activityIsAlive(getActivity())) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    startHintAnimation();
                }
            });
        }
    }

    /**
     * The root width is used for both x and y. With width 1080 and hand width 120: normalImg is
     * 270, handMarginLeft is 210, x is 210 + 135 = 345, and y is 270 + 135 + 20dp in pixels.
     */
    private void startHintAnimation() {
        int width = mRootView.getWidth();
        View guideHand = mRootView.findViewById(R.id.guide_click_hand);
        int handWidth = guideHand.getWidth();
        int normalImg = width / 4;
        int handMarginLeft = normalImg - handWidth / 2;
        int y = normalImg + width / 8 + Util.dip2px(getContext(), 20);
        int x = handMarginLeft + width / 8;
        guideHand.setX(x);
        guideHand.setY(y);
        guideHand.setVisibility(View.VISIBLE);
        // Moves the hand from 20dp above its place down to it in 400ms, then back in reverse,
        // without end, which makes it bob.
        translateAnimation = new TranslateAnimation(0, 0, -Util.dip2px(getContext(), 20), 0);
        translateAnimation.setDuration(400);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        guideHand.startAnimation(translateAnimation);
    }

    /**
     * Set in onCreate and cleared in onDestroy, so it is null before creation and after
     * destruction.
     */
    public static LibraryFragment libraryFragment;

    private void showGuideDialog() {
        // The dialog is shown only while the static instance exists and its context's activity is
        // alive. The "home_guide_has_showed" preference is set after the video starts.
        if (libraryFragment != null && Util.activityIsAlive(libraryFragment.getContext())) {
            guideDialog = new HomeGuideDialog(libraryFragment.getContext());
            guideDialog.show();
            guideDialog.setCloseListener(new HomeGuideDialog.CloseListener() {
                @Override
                public void onClose() {
                }
            });
            guideDialog.playVideo();
            PrefUtil.setKey("home_guide_has_showed", true);
        }
    }

    public static LibraryFragment getLibraryFragment() {
        return libraryFragment;
    }

    /**
     * Acts only while the "click_normal_image" preference is false. It stops and hides the hand,
     * and when click is true it stores the preference, so later calls do nothing.
     */
    public void clearAnimation(boolean click) {
        if (!PrefUtil.getKeyBoolean("click_normal_image", false)) {
            View guideHand = mRootView.findViewById(R.id.guide_click_hand);
            guideHand.clearAnimation();
            guideHand.setVisibility(View.GONE);
            if (click) {
                PrefUtil.setKey("click_normal_image", true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes false, so tearing down hides the hand without recording a click.
        clearAnimation(false);
        libraryFragment = null;
        // Undoes the registration made in initAfterLoadSource, which may never have run if the
        // materials were not loaded.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // From any tab but the first, back returns to tab 0 and is consumed. On tab 0, or before
        // the pager exists, false lets MainActivity handle it. On tab 3 the result is tab 0 and
        // true.
        if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
            return true;
        }
        return false;
    }
}
