package com.daltedex.dialer.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.dialer.base.baseutil.BaseUtil;

/**
 * Static access to the SharedPreferences file "pixel_essential_pref", which holds the login
 * cookie ("seattle_tp_cookie").
 */
public class PrefEssentialUtil {
    private static final String PREF_NAME = "pixel_essential_pref";

    private static SharedPreferences prefs() {
        return BaseUtil.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getKeyString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * Stores the value; null removes the key.
     */
    public static void setKey(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }
}
