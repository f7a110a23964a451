// Stand-in for the maker's commercial (ad) module; the ad services are not rebuilt.
package com.daltedex.dialer.commercial;

import com.daltedex.ads.platform.Platforms;
import com.daltedex.dialer.commercial.model.ControlServerData;

import java.util.concurrent.Callable;

import rx.Observable;

public class CommercialManager {

    public static class CommercialWrapper {

        /** The native-ad style id every stand-in placement carries. */
        public static final int EXP_ID = 1;

        /**
         * Emits the control-server data for one tu, then completes: a single "openscreen" entry on
         * the TT platform whose placement id is the tu.
         */
        public static Observable<ControlServerData> getControlData(final int tu) {
            return Observable.fromCallable(new Callable<ControlServerData>() {
                @Override
                public ControlServerData call() {
                    ControlServerData.DataId dataId = new ControlServerData.DataId();
                    dataId.style = "openscreen";
                    dataId.adPlatformId = Platforms.TT;
                    dataId.placementId = String.valueOf(tu);
                    ControlServerData data = new ControlServerData();
                    data.expid = EXP_ID;
                    data.dataId = new ControlServerData.DataId[]{dataId};
                    return data;
                }
            });
        }
    }
}
