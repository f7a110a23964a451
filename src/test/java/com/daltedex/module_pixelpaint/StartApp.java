/*
 * Drives the app under Robolectric from WelcomeActivity to MainActivity and saves a PNG of every
 * screen reached. start repeatedly takes the intent the current activity started, builds that
 * activity through follow, and screenshots it. A screen holding a go_straight view is left through
 * a click on it, and that next activity is followed and shot within the same step. screenshot runs
 * pending main-looper work before measuring and drawing.
 */
package com.daltedex.module_pixelpaint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.daltedex.module_pixelpaint.activity.MainActivity;
import com.daltedex.module_pixelpaint.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the launcher under Robolectric, follows it to
 * MainActivity and writes a screenshot of each screen it reached under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At most three steps; the loop ends early once MainActivity is reached.
        for (int step = 0; step < 3 && !(activity instanceof MainActivity); step++) {
            // getNextStartedActivity removes the intent from the queue; it is null when nothing
            // was started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = follow(next);
            screenshot(activity);
            View skip = activity.findViewById(R.id.go_straight);
            if (skip != null) {
                skip.performClick();
                activity = follow(shadowOf(activity).getNextStartedActivity());
                screenshot(activity);
            }
        }
        // Fails if three steps pass without reaching MainActivity.
        assertEquals(MainActivity.class, activity.getClass());
    }

    static Activity follow(Intent intent) throws IOException {
        try {
            // Needs an explicit intent, since the class comes from its component; asSubclass
            // throws ClassCastException for a non-Activity class.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped so callers only declare IOException.
            throw new IOException(e);
        }
    }

    /** Draws the activity's window into target/screen-<name>.png and prints the path. */
    static File screenshot(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A fixed 720x1280 size, because no real window sizes the decor view here.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by simple class name, so a second visit to the same activity overwrites the file;
        // FileOutputStream throws if target/ does not exist.
        File file = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        return file;
    }
}
