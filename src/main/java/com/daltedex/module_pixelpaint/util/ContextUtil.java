package com.daltedex.module_pixelpaint.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Finds the Activity behind a Context or a View.
 */
public class ContextUtil {

    public static Activity getActivityFromView(View view) {
        return view == null ? null : getActivity(view.getContext());
    }

    /** False when the context is no Activity (or wraps none), or the Activity is finishing or destroyed. */
    public static boolean activityIsAlive(Context context) {
        Activity activity = getActivity(context);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
