// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial.model;

/**
 * Control-server answer for one tu (a Gson bean): the native style id and the placements to use.
 */
public class ControlServerData {

    public int expid;
    public DataId[] dataId;

    public static class DataId {
        public String style;
        public int adPlatformId;
        public String placementId;
    }
}
