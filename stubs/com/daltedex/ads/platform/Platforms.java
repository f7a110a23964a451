// Stand-in for the maker's ad module (ad platform layer); the ad services are not rebuilt.
package com.daltedex.ads.platform;

import com.daltedex.ads.platform.impl.gdt.GdtPlatform;
import com.daltedex.ads.platform.impl.tt.TtPlatform;

/**
 * Looks up a platform by its id.
 */
public class Platforms {

    public static final int TT = 107;
    public static final int GDT = 101;

    private static final Platform sTt = new TtPlatform();
    private static final Platform sGdt = new GdtPlatform();

    /**
     * Returns null for an unknown id.
     */
    public static Platform obtain(int platformId) {
        if (platformId == TT) {
            return sTt;
        }
        if (platformId == GDT) {
            return sGdt;
        }
        return null;
    }
}
