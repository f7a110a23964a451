// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial;

import android.content.res.Resources;

public class DimentionUtil {

    /**
     * The display width in pixels.
     */
    public static int getFullWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
