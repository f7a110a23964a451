/*
 * Robolectric tests of the app's start-up path and of leaving the main screen. The first test
 * starts WelcomeActivity, follows the activity it launches through StartApp.follow, and checks the
 * three-page pager and its tab titles. The second test walks back presses from the last page and
 * checks the exit confirmation with both of its buttons. textShown searches a view tree depth
 * first for a TextView with an exact text. latestAlert runs the main looper before picking the
 * last showing AlertDialog, so both helpers rely on pending main-thread work having run.
 */
package com.daltedex.module_pixelpaint;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.activity.WelcomeActivity;
import com.daltedex.module_pixelpaint.fragment.LibraryFragment;
import com.daltedex.module_pixelpaint.common.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherLandsOnMainWithThreeTabs() throws Exception {
        Settings.setShowSubscribeGuide(false);
        // setup() takes the activity through create, start, resume and visible. With the subscribe
        // guide turned off, the welcome screen is expected to have finished itself and queued its
        // next activity by then.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        // getNextStartedActivity hands back the queued intent and removes it from the queue;
        // StartApp.follow turns that intent into a running activity.
        Activity main = StartApp.follow(shadowOf(welcome).getNextStartedActivity());
        assertEquals(MainActivity.class, main.getClass());
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Three pages, matching the three titles searched for below.
        assertEquals(3, pager.getAdapter().getCount());
        View root = main.getWindow().getDecorView();
        // The titles are looked up anywhere under the decor view, so they may sit in the tab strip
        // rather than inside the pager.
        assertTrue(textShown(root, "图库") && textShown(root, "我的作品") && textShown(root, "导入"));
    }

    @Test
    public void backOnFirstTabAsksBeforeExit() {
        PrefUtil.setKey("show_subscribe_guide", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Starting from page 2 shows that a single back press is expected to jump straight to page
        // 0, not to page 1.
        pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        // On the first tab no handler consumes back, and the framework finishes the activity. Robolectric's
        // shadow of Activity.onBackPressed marks it finishing without calling finish(), so call it as a device does.
        assertFalse(LibraryFragment.getLibraryFragment().onBackPressed());
        // finish() is where the confirmation appears; the activity must stay alive until a button
        // is chosen.
        main.finish();
        AlertDialog dialog = latestAlert();
        assertTrue(textShown(dialog.getWindow().getDecorView(), "确定要退出？"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click handling and the dialog dismissal are posted to the main looper, so
        // the looper is run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // A second finish() must show the dialog again, and this time the positive button lets the
        // activity finish.
        main.finish();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the last AlertDialog, in show order, that is still showing, or null when there is
     * none. Dismissed dialogs stay in ShadowDialog's list, which is why isShowing is checked.
     */
    private static AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                alert = (AlertDialog) dialog;
            }
        }
        return alert;
    }

    /**
     * Returns true on the first TextView whose whole text equals text, including hidden views. A
     * partial match returns false, and a leaf that is not a TextView returns false.
     */
    static boolean textShown(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (textShown(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
