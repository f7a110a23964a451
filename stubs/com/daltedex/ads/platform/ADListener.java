// Stand-in for the maker's ad module (ad platform layer); the ad services are not rebuilt.
package com.daltedex.ads.platform;

/**
 * Events of an ad a platform shows by itself (an interstitial).
 */
public interface ADListener {

    void onADError(String error);

    void onADReady();

    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void onADTimeOver();
}
