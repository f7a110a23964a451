// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial;

/**
 * Remote switches for ad slots. The stand-in has no remote config: every key is on, as
 * "interaction".
 */
public class Controller {

    public static final String RESULT_INTERACTION = "interaction";

    private static final Controller sInst = new Controller();

    public static Controller getInst() {
        return sInst;
    }

    public String getResult(String key) {
        return RESULT_INTERACTION;
    }
}
