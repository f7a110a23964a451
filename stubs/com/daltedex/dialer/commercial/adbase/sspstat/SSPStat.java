// Stand-in for the maker's commercial (ad) module, its ad statistics; the ad services are not rebuilt.
package com.daltedex.dialer.commercial.adbase.sspstat;

import android.util.Log;

/**
 * Records ad requests, exposures ("ed") and clicks. The stand-in writes them to the log.
 */
public class SSPStat {

    public static final String TAG = "SSPStat";

    private static final SSPStat sInst = new SSPStat();

    public static SSPStat getInst() {
        return sInst;
    }

    public void request(int platformId, int tu, int index, String placementId) {
        Log.i(TAG, "request platform=" + platformId + " tu=" + tu + " index=" + index + " placement=" + placementId);
    }

    public void ed(int platformId, int tu, int index, int expId, String title, String desc, String url) {
        Log.i(TAG, "ed platform=" + platformId + " tu=" + tu + " index=" + index + " expid=" + expId
                + " title=" + title + " desc=" + desc + " url=" + url);
    }

    public void click(int platformId, int tu, int index) {
        Log.i(TAG, "click platform=" + platformId + " tu=" + tu + " index=" + index);
    }
}
