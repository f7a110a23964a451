package com.daltedex.module_pixelpaint.commercial;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data: "TU_PREFIX" (integer, base of every ad tu id) and
 * "STAT_PATH" (string, path of every stat record). Missing values give 0 and "".
 */
public class ManifestMetaInfoUtil {
    private static final String KEY_TU_PREFIX = "TU_PREFIX";
    private static final String KEY_STAT_PATH = "STAT_PATH";

    public static int getTuPrefix(Context context) {
        Object value = metaValue(context, KEY_TU_PREFIX);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    public static String getStatPath(Context context) {
        Object value = metaValue(context, KEY_STAT_PATH);
        return value == null ? "" : String.valueOf(value);
    }

    private static Object metaValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
