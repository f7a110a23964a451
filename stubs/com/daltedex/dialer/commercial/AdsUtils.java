// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial;

import com.daltedex.ads.platform.AD;

public class AdsUtils {

    /**
     * The id of the platform the ad came from (107 TT, 101 GDT), or -1 for no ad.
     */
    public static int getPlatform(AD ad) {
        return ad == null ? -1 : ad.getPlatformId();
    }
}
