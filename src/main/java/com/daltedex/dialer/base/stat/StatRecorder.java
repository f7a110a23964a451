package com.daltedex.dialer.base.stat;

import android.util.Log;

/**
 * Usage statistics. Each record is written to the log under the tag "StatRecorder" as
 * "path key=value".
 */
public class StatRecorder {
    private static final String TAG = "StatRecorder";

    public static void record(String path, String key, Object value) {
        Log.i(TAG, path + " " + key + "=" + value);
    }
}
