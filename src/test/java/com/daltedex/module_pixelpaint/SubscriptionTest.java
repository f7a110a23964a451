/*
 * Tests the app's subscription paths under Robolectric against a billing client whose purchase
 * flows always end without a purchase. reset runs before and after each test, clearing
 * StandInStore, nulling process-wide singletons by reflection and giving BillingStatus no
 * purchases, so no test sees another's state. Screens are chained by building each activity from
 * the intent the previous one started, found through next and nextIntent. startMain polls until
 * the library's first-tab grid exists, and item lays the window out so the RecyclerView has bound
 * holders to click. Results are read from toasts, shown dialogs, Settings flags and preferences.
 */
package com.daltedex.module_pixelpaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.activity.SubscribeActivity;
import com.daltedex.module_pixelpaint.activity.WelcomeActivity;
import com.daltedex.module_pixelpaint.activity_assist.GamePropsCountHelper;
import com.daltedex.module_pixelpaint.billing.BillingStatus;
import com.daltedex.module_pixelpaint.billing.Sku;
import com.daltedex.module_pixelpaint.commercial.ListAdHelper;
import com.daltedex.module_pixelpaint.common.Settings;
import com.daltedex.module_pixelpaint.data.ImageDataHelper;
import com.daltedex.module_pixelpaint.fragment.LibraryCategoryFragment;
import com.daltedex.module_pixelpaint.fragment.LibraryFragment;
import com.daltedex.module_pixelpaint.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscription: the paywall, the offer on a subscription picture, the remove-ads offer, Settings. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** The stand-in ends every purchase flow with BILLING_UNAVAILABLE; this is BillingManager's toast for it. */
    private static final String BILLING_UNAVAILABLE_TOAST = "当前设备不支持应用内购买";

    /**
     * Both annotations, so state a test leaves is undone after the last test too;
     * settingsFollowTheOwnedSubscriptions relies on starting with every flag false.
     */
    @Before
    @After
    public void reset() throws Exception {
        StandInStore.clear();
        resetStatics();
        BillingStatus.get().updatePurchase(null);
    }

    /** Process-wide singletons that outlive a test's app. */
    static void resetStatics() throws Exception {
        // Each named field must exist on its class, or getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        setStatic(EventBus.class, "defaultInstance");
        setStatic(ImageDataHelper.class, "sInstance");
        setStatic(ListAdHelper.class, "instance");
        LibraryFragment.libraryFragment = null;
    }

    /**
     * setAccessible allows writing a non-public field; a null target works only because these
     * fields are static.
     */
    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void idle() {
        // Moves the looper clock 20 ms and runs the tasks due by then, including the billing
        // client's posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The next started activity's class, skipping system intents (the permission request). */
    private static String next(Activity activity) {
        Intent intent = nextIntent(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent nextIntent(Activity activity) {
        Intent intent;
        // Intents without a component are skipped; the loop ends at the first explicit intent, or
        // null once the queue is empty.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Test
    public void firstStartOffersTheWeekAndGetStartedStaysUnpaid() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(SubscribeActivity.class.getName(), next(welcome));
        Activity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // Lets the posted connection and SKU-details answers run; a SKU id containing "week" maps
        // to the plan with price $1.99, which the button text shows.
        idle();
        assertEquals("Only $1.99/week,you can be VIP.",
                ((TextView) subscribe.findViewById(R.id.sub_button_text_2)).getText().toString());

        // The flow ends with BILLING_UNAVAILABLE for a known, unowned subscription, so only a
        // toast follows and no activity is started.
        subscribe.findViewById(R.id.get_started).performClick();
        idle();
        assertEquals(BILLING_UNAVAILABLE_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isUnlimitedUser());
        assertNull(next(subscribe));

        subscribe.findViewById(R.id.go_straight).performClick();
        assertEquals(MainActivity.class.getName(), next(subscribe));
        // A second start skips the paywall and opens MainActivity directly.
        Activity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(later));
    }

    @Test
    public void subscriptionPictureOffersTheSubscription() throws Exception {
        MainActivity main = startMain();
        item(main, 3).performClick(); // animal_bird, unlock_type 2
        idle();
        // The offer is taken as the most recently shown dialog.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BILLING_UNAVAILABLE_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isUnlimitedUser());
        // No DrawActivity is started, because no purchase was made.
        assertNull(next(main));
    }

    @Test
    public void paidUserOpensSubscriptionPicturesAndRefillsToolsWithoutVideo() throws Exception {
        // Owned before MainActivity starts, so the purchases query run at startup can report it.
        StandInStore.own(Sku.UNLIMITED_01.getSku());
        MainActivity main = startMain();
        assertTrue(Settings.isUnlimitedUser());
        item(main, 3).performClick();
        // For the paying user the same item opens DrawActivity directly, with the picture id as an
        // extra.
        Intent draw = nextIntent(main);
        assertEquals(DrawActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("animal_bird", draw.getStringExtra("image_id"));

        Activity drawActivity = Robolectric.buildActivity(DrawActivity.class, draw).setup().get();
        idle();
        // The stock is set to 0 before boom is clicked, so the 10 read afterwards comes from a
        // refill granted without a video.
        GamePropsCountHelper.getInstance().savePropStorage(0, 0);
        // Kept so the check below proves no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        drawActivity.findViewById(R.id.boom).performClick();
        idle();
        assertEquals(10, GamePropsCountHelper.getInstance().getPropStorage(0));
        assertEquals(before, ShadowDialog.getLatestDialog()); // no loading dialog
        // The key is today's formatted date plus "/critical_video_count", so a count of 0 shows no
        // video was counted today.
        assertEquals(0, PrefUtil.getKeyInt(DateUtil.formatDate(new Date()) + "/critical_video_count", 0));
    }

    @Test
    public void settingsFollowTheOwnedSubscriptions() {
        assertFalse(Settings.isUnlimitedUser());
        assertFalse(Settings.isUnlimitedProps());
        assertFalse(Settings.isPurchaseUnlimited01());
        // UNLIMITED_03 alone sets the unlimited-user and unlimited-props flags but not the
        // UNLIMITED_01 one.
        BillingStatus.get().updatePurchase(Collections.singletonList(new Purchase(Sku.UNLIMITED_03.getSku(), "t")));
        assertTrue(Settings.isUnlimitedUser());
        assertTrue(Settings.isUnlimitedProps());
        assertFalse(Settings.isPurchaseUnlimited01());
        BillingStatus.get().updatePurchase(Collections.singletonList(new Purchase(Sku.UNLIMITED_01.getSku(), "t")));
        assertTrue(Settings.isPurchaseUnlimited01());
    }

    @Test
    public void removeAdsOfferShowsOnlyAtItsCounts() {
        // Nine shows: no offer yet. The tenth brings it on the next resume, and an eleventh does
        // not bring another.
        for (int i = 0; i < 9; i++) {
            Settings.addInterstitialAdsShowCount();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(removeAdsOffers().isEmpty());
        Settings.addInterstitialAdsShowCount();
        // Pausing and resuming makes the activity check the count again.
        controller.pause().resume();
        idle();
        AlertDialog offer = (AlertDialog) removeAdsOffers().get(0);
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(offer.isShowing());
        Settings.addInterstitialAdsShowCount();
        controller.pause().resume();
        idle();
        // getShownDialogs still holds the dismissed offer, so a size of 1 means no second offer
        // appeared at eleven shows.
        assertEquals(1, removeAdsOffers().size());
    }

    private static List<Dialog> removeAdsOffers() {
        List<Dialog> offers = new ArrayList<>();
        // Offers are matched by message text, since the dialogs carry no id.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && "移除所有插入广告和横幅广告".contentEquals(message.getText())) {
                offers.add(dialog);
            }
        }
        return offers;
    }

    /** Starts MainActivity and waits (bounded) until the library shows the first tab's grid. */
    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 30-second wall-clock bound. Sleep gives real time to work off the main thread, idle
        // runs what it posts to the main looper, and layout lets the fragment views attach.
        long end = System.currentTimeMillis() + 30000;
        while (grid() == null) {
            assertTrue("library not loaded", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
            layout(main);
        }
        return main;
    }

    static RecyclerView grid() {
        LibraryFragment library = LibraryFragment.getLibraryFragment();
        // Null until the library fragment exists and is attached.
        if (library == null || !library.isAdded()) {
            return null;
        }
        for (Fragment page : library.getChildFragmentManager().getFragments()) {
            // The first tab is the category page whose tab_index argument is 0; its root view is
            // cast as the grid.
            if (page instanceof LibraryCategoryFragment && page.getArguments().getInt("tab_index") == 0) {
                return (RecyclerView) page.getView();
            }
        }
        return null;
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The first tab's grid item at a position, after a layout pass. */
    static View item(Activity activity, int position) {
        layout(activity);
        // findViewHolderForAdapterPosition is null for a position not laid out, so the position
        // must fit in the 720x1280 window.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }
}
