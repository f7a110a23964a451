package com.daltedex.dialer.base.baseutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Holds the application context. The Application subclass sets it first thing in onCreate, before
 * anything reads Constants or StatConst.
 */
public class BaseUtil {
    private static volatile Context sAppContext;

    public static void setAppContext(Context context) {
        if (context == null) {
            sAppContext = null;
            return;
        }
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * True when the app is built debuggable (android:debuggable / FLAG_DEBUGGABLE).
     */
    public static boolean isDebugMode() {
        Context context = sAppContext;
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
