/*
 * Robolectric tests that drive the ad helpers inside a plain Activity. They check what reaches the
 * callbacks, dialogs, toasts, logs and started Activities. Each test starts with reset statics and
 * a fresh Activity. Reward and full-screen video outcomes are collected in calls as "closed",
 * "failed" or "full" plus the payload list, and idle() runs after each start before anything is
 * asserted.
 */
package com.daltedex.module_pixelpaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.ads.platform.AD;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.InfoFlowAdActivity;
import com.daltedex.module_pixelpaint.commercial.FullScreenVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.InfoFlowAdHelper;
import com.daltedex.module_pixelpaint.commercial.InteractionAdHelper;
import com.daltedex.module_pixelpaint.commercial.RewardVideoAdHelper;
import com.daltedex.module_pixelpaint.commercial.listener.IVideoRewardCallback;
import com.daltedex.module_pixelpaint.common.Constants;
import com.daltedex.module_pixelpaint.common.Settings;
import com.daltedex.module_pixelpaint.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.daltedex.module_pixelpaint.SubscriptionTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads through the stand-ins: reward video, info flow, list ads, interstitial, full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Shared by every callback that recorder() builds; each test gets a fresh list because JUnit
     * creates a new instance per test.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private View view;

    @Before
    public void setUp() throws Exception {
        SubscriptionTest.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new View(activity);
    }

    private IVideoRewardCallback recorder() {
        return new IVideoRewardCallback() {
            @Override
            public void onVideoClosed(View view, List data) {
                // Lists print as [3], so a payload of 3 is recorded as "closed [3]".
                calls.add("closed " + data);
            }

            @Override
            public void onVideoFailed(View view, List data) {
                calls.add("failed " + data);
            }

            @Override
            public void onVideoFull(View view, List data) {
                calls.add("full " + data);
            }
        };
    }

    private RewardVideoAdHelper rewardHelper(int tu) {
        RewardVideoAdHelper helper = new RewardVideoAdHelper(activity, tu);
        helper.setCallback(recorder());
        return helper;
    }

    /**
     * The daily reward-video count is kept under a key built from today's formatted date, so a new
     * day reads 0.
     */
    private static int todayCount() {
        return PrefUtil.getKeyInt(DateUtil.formatDate(new Date()) + "/critical_video_count", 0);
    }

    @Test
    public void rewardVideoClosesWithItsPayloadAndCountsTheDay() {
        RewardVideoAdHelper helper = rewardHelper(Constants.AD_REWARD_PROPERTY_TU);
        helper.startRewardAD(view, Collections.singletonList(3));
        idle();
        assertEquals(Collections.singletonList("closed [3]"), calls);
        assertEquals(1, todayCount());
        // By the time the video closes, the loading dialog has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog

        helper.startRewardAD(view, null); // a null payload keeps the last one
        idle();
        assertEquals(Arrays.asList("closed [3]", "closed [3]"), calls);
        // The second close counts again, making 2 for the day.
        assertEquals(2, todayCount());
    }

    @Test
    public void rewardVideoGates() {
        // with no network: a toast, and nobody is told
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the helper shows the no-internet toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        rewardHelper(Constants.AD_REWARD_PROPERTY_TU).startRewardAD(view, Collections.singletonList(1));
        idle();
        assertEquals(activity.getString(R.string.no_internet_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        // An offline start creates no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // Restores the network so the later checks run online.
        shadowOf(cm).setActiveNetworkInfo(network);

        // a slot that serves no reward video: the render reports failure
        rewardHelper(Constants.AD_INFOFLOW_TU).startRewardAD(view, Collections.singletonList(2));
        idle();
        assertEquals(Collections.singletonList("failed [2]"), calls);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Kept to show that the capped request below opens no new dialog.
        Dialog loading = ShadowDialog.getLatestDialog();

        // at the daily cap: full at once, no fetch
        int cap = PixelPaintExpEntry.getCriticalVideoCount("pixel_critical_video_count");
        // Sets today's count to the cap read from the experiment value.
        PrefUtil.setKey(DateUtil.formatDate(new Date()) + "/critical_video_count", cap);
        rewardHelper(Constants.AD_REWARD_PROPERTY_TU).startRewardAD(view, Collections.singletonList(4));
        idle();
        assertEquals(Arrays.asList("failed [2]", "full [4]"), calls);
        // The latest dialog is unchanged and the count is not raised, so the capped request never
        // loaded anything.
        assertEquals(loading, ShadowDialog.getLatestDialog());
        assertEquals(cap, todayCount());
    }

    @Test
    public void infoFlowAdScreenShowsTheAdAndCloseOrMaskFinishesIt() {
        // The close button and the mask go through the same flow, each with its own ad screen.
        for (int button : new int[]{R.id.close, R.id.maskview}) {
            InfoFlowAdHelper.startInfoFlowAd(activity, Constants.AD_INFOFLOW_TU);
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(InfoFlowAdActivity.class.getName(), intent.getComponent().getClassName());
            // The started Intent carries the key under which the helper registered itself in
            // Constants.mInfoFlowAdMap, which gives the same ad the screen displays.
            AD ad = ((InfoFlowAdHelper) Constants.mInfoFlowAdMap.get(intent.getStringExtra("key"))).getAd();
            Activity screen = Robolectric.buildActivity(InfoFlowAdActivity.class, intent).setup().get();
            assertEquals(ad.getTitle(), ((TextView) screen.findViewById(R.id.adtitle)).getText().toString());
            assertEquals(ad.getDesc(), ((TextView) screen.findViewById(R.id.adsubtitle)).getText().toString());
            assertFalse(screen.isFinishing());
            screen.findViewById(button).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void interstitialShowsAndReportsShowAndClick() throws Exception {
        InteractionAdHelper.startInteractionAd(activity, Constants.AD_BACKUP_INTERACTION_AD);
        // The interstitial dialog appears some time after the start, so the loop sleeps and idles
        // for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null) {
            assertTrue("no interstitial", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The show is confirmed by two log lines and an interstitial count of 1.
        assertTrue(logged("SSPStat", "ed platform=107 tu=" + Constants.AD_BACKUP_INTERACTION_AD));
        assertTrue(logged("AbsInterAdCall", "onInterAdShow"));
        assertEquals(1, Settings.getInterstitialAdsShowCount());

        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the dialog's content view is logged as an ad click and closes the dialog.
        assertTrue(logged("SSPStat", "click platform=107 tu=" + Constants.AD_BACKUP_INTERACTION_AD));
        assertTrue(logged("AbsInterAdCall", "onInterAdClick"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Matches any message logged under the tag that starts with the given text.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fullScreenVideoEndsInItsCallback() {
        FullScreenVideoAdHelper helper = new FullScreenVideoAdHelper(activity, Constants.AD_DRAW_FINISH_TU);
        helper.setCallback(recorder());
        // The full-screen video reports through the same recorder, with the payload "end".
        helper.startShowAD(view, Collections.singletonList("end"));
        idle();
        assertEquals(Collections.singletonList("closed [end]"), calls);
    }
}
