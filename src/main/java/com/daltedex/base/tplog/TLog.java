package com.daltedex.base.tplog;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Thin wrapper over android.util.Log. A message is run through String.format only when arguments
 * are given, so a message without arguments may contain '%'.
 */
public class TLog {

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void i(Class<?> cls, String fmt, Object... args) {
        Log.i(tagOf(cls), format(fmt, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void w(Class<?> cls, String fmt, Object... args) {
        Log.w(tagOf(cls), format(fmt, args));
    }

    private static String tagOf(Class<?> cls) {
        return cls == null ? "TLog" : cls.getSimpleName();
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(Locale.US, String.valueOf(fmt), args);
        } catch (IllegalFormatException e) {
            // A bad pattern must not break the caller: log the raw text and the arguments.
            return fmt + " " + Arrays.toString(args);
        }
    }
}
