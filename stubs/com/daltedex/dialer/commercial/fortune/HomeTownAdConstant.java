// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial.fortune;

/**
 * Splash ad slots of the host app, prefetched by AdControlServerManager.
 */
public class HomeTownAdConstant {

    public static final int AD_OTS_HOME_KEY_SPLASH_TU = 20001;
    public static final int AD_OTS_LOCKSCREEN_SPLASH_TU = 20002;
    public static final int AD_OTS_WIFI_CONNECTED_SPLASH_TU = 20003;
    public static final int AD_OTS_HANGUP_SPLASH_TU = 20004;
    public static final int AD_OTS_NEW_USER_EXIT_SPLASH_TU = 20005;
}
