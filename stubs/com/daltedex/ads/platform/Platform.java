// Stand-in for the maker's ad module (ad platform layer); the ad services are not rebuilt.
package com.daltedex.ads.platform;

import android.app.Activity;

/**
 * One ad platform.
 */
public interface Platform {

    void showInteractionAd(Activity activity, String placementId, int width, int height, ADListener listener);
}
