/*
 * Static gate for experiment switches: the host registers one ExpCallback through init, and the
 * queries forward to it. With nothing registered, or with an empty experiment name, they fall back
 * to defaults: shown, a count of 20, and a null channel.
 */
package com.daltedex.module_pixelpaint;

import android.text.TextUtils;

public class PixelPaintExpEntry {

    public interface ExpCallback {
        boolean canShow(String expName);

        String getChannelCode();

        int getCriticalVideoCount(String expName);
    }

    /**
     * Stays null until init runs, so every query returns its default before then.
     */
    public static ExpCallback sInst;

    public static void init(ExpCallback instance) {
        sInst = instance;
    }

    /**
     * Lottery visibility is just the experiment named "is_phone", so it follows the same fallbacks
     * as canShow.
     */
    public static boolean canShowLottery() {
        return canShow("is_phone");
    }

    public static boolean canShow(String expName) {
        if (TextUtils.isEmpty(expName)) {
            return true;
        }

        if (sInst != null) {
            return sInst.canShow(expName);
        }

        return true;
    }

    public static String getChannelCode() {
        if (sInst != null) {
            return sInst.getChannelCode();
        }
        return null;
    }

    public static int getCriticalVideoCount(String expName) {
        if (TextUtils.isEmpty(expName)) {
            return 20;
        }

        if (sInst != null) {
            return sInst.getCriticalVideoCount(expName);
        }

        return 20;
    }
}
