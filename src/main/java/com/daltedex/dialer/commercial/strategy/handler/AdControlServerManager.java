/*
 * Keeps control-server configuration per ad unit number (tu) in memory and in preferences, and
 * serves open-screen platform and placement pairs built from it. The constructor restores each tu
 * in a fixed list of five from JSON stored in preferences, so reads work before any network fetch.
 * startCacheData and checkCSUpdateTime fetch fresh data through CommercialManager on an io thread
 * and store each result on the main thread in the map, in preferences and in the refresh-time map.
 * A second fetch batch is ignored while one is still running, and getInstance returns the single
 * shared instance.
 */
package com.daltedex.dialer.commercial.strategy.handler;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.commercial.CommercialManager;
import com.daltedex.dialer.commercial.fortune.HomeTownAdConstant;
import com.daltedex.dialer.commercial.model.ControlServerData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AdControlServerManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AdControlServerManager sAdControlServerManager;

    //TU对应ControllerServer
    private HashMap<Integer, ControlServerData> mControlServerMap;
    /**
     * Minimum age before checkCSUpdateTime refetches a tu: 1000 * 60 * 30 = 1,800,000 ms, that is
     * 30 minutes.
     */
    private long mAllowTime = 1000 * 60 * 30;

    /**
     * Set when a batch starts and cleared only in onCompleted or onError, so it blocks
     * startCacheData until the current batch terminates.
     */
    private boolean mIsFetching;
    /**
     * Preference key prefix plus tu, holding the last complete platform id that getSplashInfo saw;
     * its placement sits under SPLASH_PLACEMENT_PREFIX plus tu.
     */
    private static String SPLASH_PLARTFORM_PREFIX = "splash_platform_prefix_";
    private static String SPLASH_PLACEMENT_PREFIX = "splash_placement_prefix_";

    /**
     * Preference key prefix plus tu, holding the whole ControlServerData as JSON, written after
     * each fetch and read back by initServerMap.
     */
    private static String SPLASH_PLARTFORM_CS_PREFIX = "splash_platform_cs_prefix_";
    /**
     * Wall-clock time of the last delivered fetch result per tu; a tu missing here has never been
     * fetched in this process.
     */
    private HashMap<Integer, Long> mRefreshTimeMap;

    private AdControlServerManager() {
        mRefreshTimeMap = new HashMap<>();
        mControlServerMap = new HashMap<>();
        initServerMap();
    }

    public static AdControlServerManager getInstance() {
        if (sAdControlServerManager == null) {
            synchronized (AdControlServerManager.class) {
                if (sAdControlServerManager == null) {
                    sAdControlServerManager = new AdControlServerManager();
                }
            }
        }
        return sAdControlServerManager;
    }

    public void startCacheSplashCSData() {
        startCacheData(getCacheCSData(), null);
    }

    /**
     * Example: a tu refreshed at time t is skipped at t+20 min (1,200,000 < 1,800,000) and
     * refetched at t+30 min, because the comparison is >=. An empty list still starts a batch that
     * completes at once.
     */
    public void checkCSUpdateTime() {
        List<Integer> needRefresh = new ArrayList<>();
        List<Integer> cacheCSData = getCacheCSData();
        for (int tu : cacheCSData) {
            if (!mRefreshTimeMap.containsKey(tu)) {
                needRefresh.add(tu);
                TLog.i("SplashWrapper", "need_refresh : " + tu);
            } else {
                long lastRefreshTime = mRefreshTimeMap.get(tu);
                long elapsed = System.currentTimeMillis() - lastRefreshTime;
                if (elapsed >= mAllowTime) {
                    TLog.i("SplashWrapper", "need_refresh : " + tu);
                    needRefresh.add(tu);
                }
            }
        }
        startCacheData(needRefresh, null);
    }


    /**
     * flatMap merges one fetch per tu, so results arrive in completion order. An error from any
     * single tu ends the whole batch through onError, and results that come later are dropped.
     */
    public void startCacheData(List<Integer> cacheCSData, OnLoadCSCall onLoadCSCall) {
        if (mIsFetching) {
            return;
        }
        TLog.i("SplashWrapper", "startCacheData_start");
        mIsFetching = true;
        Observable.from(cacheCSData)
                .flatMap(new Func1<Integer, Observable<ControllerInfo>>() {
                    @Override
                    public Observable<ControllerInfo> call(Integer tu) {
                        return getControllerObservable(tu);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ControllerInfo>() {
            @Override
            public void onCompleted() {
                TLog.i("SplashWrapper", "startCacheData_complete");
                mIsFetching = false;
            }

            @Override
            public void onError(Throwable e) {
                TLog.i("SplashWrapper", "startCacheData_error: " + e.toString());
                mIsFetching = false;
                if (onLoadCSCall != null) {
                    onLoadCSCall.OnLoadCSFail();
                }
            }

            @Override
            public void onNext(ControllerInfo controllerInfo) {
                TLog.i("SplashWrapper", "startCacheData_onNext");
                if (controllerInfo != null) {
                    // The refresh time is recorded only here, after a result arrives, so a tu
                    // whose fetch failed stays due for checkCSUpdateTime.
                    mControlServerMap.put(controllerInfo.mTu, controllerInfo.mControlServerData);
                    // Persisting the JSON lets initServerMap restore this entry when a new
                    // instance is created.
                    PrefUtil.setKey(SPLASH_PLARTFORM_CS_PREFIX + controllerInfo.mTu, new Gson().toJson(controllerInfo.mControlServerData));
                    TLog.i("SplashWrapper", "ControlServer开机预取数据——-tu : " + controllerInfo.mTu + "   " + new Gson().toJson(controllerInfo.mControlServerData));
                    if (onLoadCSCall != null)
                        onLoadCSCall.OnLoadCSSuccess(controllerInfo.mControlServerData);
                    mRefreshTimeMap.put(controllerInfo.mTu, System.currentTimeMillis());
                }
            }
        });
    }


    /**
     * Returns null both when the tu has no entry and when its stored value is null.
     */
    public ControlServerData getControlServerData(int tu) {
        if (mControlServerMap.containsKey(tu)) {
            return mControlServerMap.get(tu);
        }
        return null;
    }



    /**
     * 根据tu返回当前tu在CS后台配置的信息流广告方式
     */
    public int getNativeExpId(int tu) {
        // Yields -1 when the tu has no entry or its entry is null; otherwise it yields the entry's
        // expid.
        if (mControlServerMap.containsKey(tu))
            if (mControlServerMap.get(tu) == null)
                return -1;
            else
                return mControlServerMap.get(tu).expid;
        else return -1;
    }

    /**
     * Overwrites the in-memory entry only: nothing is persisted and the refresh time is left
     * unchanged.
     */
    public void setTuCS(int tu, ControlServerData controlServerData) {
        mControlServerMap.put(tu, controlServerData);
    }






    //获取开屏广告
    public List<SplashInfo> getSplashInfo(int tu) {
        // Returns null when the tu is absent or its data or dataId is null; otherwise it returns a
        // possibly empty list built from entries whose style is "openscreen". A complete entry is
        // saved as the fallback. An entry with platform 0 or an empty placement is replaced by
        // that saved pair. Example: an entry (3, "p1") is saved, and a later entry (0, "") is
        // returned as (3, "p1").
        if (!mControlServerMap.containsKey(tu)) {
            return null;
        }
        List<SplashInfo> listSp = new ArrayList<>();
        ControlServerData controlServerData = mControlServerMap.get(tu);
        if (controlServerData != null && controlServerData.dataId != null) {
            for (ControlServerData.DataId d : controlServerData.dataId) {
                if (d != null && "openscreen".equals(d.style)) {
                    if ((d.adPlatformId == 0 || TextUtils.isEmpty(d.placementId))) {
                        // When no complete entry was ever saved, the stored platform reads as the
                        // default 0 and the incomplete entry is dropped.
                        if (PrefUtil.getKeyInt(SPLASH_PLARTFORM_PREFIX + tu, 0) != 0)
                            listSp.add(new SplashInfo(PrefUtil.getKeyInt(SPLASH_PLARTFORM_PREFIX + tu, 0), PrefUtil.getKeyString(SPLASH_PLACEMENT_PREFIX + tu, "")));
                    } else {
                        PrefUtil.setKey(SPLASH_PLARTFORM_PREFIX + tu, d.adPlatformId);
                        PrefUtil.setKey(SPLASH_PLACEMENT_PREFIX + tu, d.placementId);
                        SplashInfo splashInfo = new SplashInfo(d.adPlatformId, d.placementId);
                        listSp.add(splashInfo);
                    }
                }
            }
            return listSp;
        }
        return null;

    }





    /**
     * A tu with no stored JSON simply gets no map entry, so readers treat it as unknown until a
     * fetch stores one.
     */
    private void initServerMap() {
        List<Integer> cacheCSData = getCacheCSData();
        for (int tu : cacheCSData) {
            String cacheDataJson = PrefUtil.getKeyString(SPLASH_PLARTFORM_CS_PREFIX + tu, "");
            if (!TextUtils.isEmpty(cacheDataJson)) {
                TLog.i("SplashWrapper", "initMap : " + tu);
                mControlServerMap.put(tu, new Gson().fromJson(cacheDataJson, ControlServerData.class));
            }
        }
    }

    private List<Integer> getCacheCSData() {
        // The same five tu values drive initServerMap, startCacheSplashCSData and
        // checkCSUpdateTime, and Arrays.asList returns a fixed-size list.
        List<Integer> cacheList = Arrays.asList(HomeTownAdConstant.AD_OTS_HOME_KEY_SPLASH_TU,
                HomeTownAdConstant.AD_OTS_LOCKSCREEN_SPLASH_TU, HomeTownAdConstant.AD_OTS_WIFI_CONNECTED_SPLASH_TU,
                HomeTownAdConstant.AD_OTS_HANGUP_SPLASH_TU, HomeTownAdConstant.AD_OTS_NEW_USER_EXIT_SPLASH_TU);
        return  cacheList;
    }


    /**
     * Platform id and placement id pair that InteractionWrapper uses to pick and request an ad.
     */
    public static class SplashInfo {
        public int mPlartformID;
        public String mPlacementID;

        public SplashInfo(int platformID, String placementId) {
            mPlartformID = platformID;
            mPlacementID = placementId;
        }
    }

    /**
     * Callback from startCacheData: success runs once per fetched tu, and failure runs once if the
     * batch errors.
     */
    public interface OnLoadCSCall {
        void OnLoadCSSuccess(ControlServerData cs);
        void OnLoadCSFail();
    }


    /**
     * Each emitted ControlServerData is paired with its tu, so the subscriber in startCacheData
     * knows which key to update.
     */
    private Observable<ControllerInfo> getControllerObservable(final int tu) {
        return CommercialManager.CommercialWrapper.getControlData(tu)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ControlServerData, Observable<ControllerInfo>>() {
                    @Override
                    public Observable<ControllerInfo> call(ControlServerData controlServerData) {
                        return Observable.just(new ControllerInfo(tu, controlServerData));
                    }
                });
    }

    public static class ControllerInfo {
        public int mTu;
        public ControlServerData mControlServerData;

        public ControllerInfo(int tu, ControlServerData controlServerData) {
            mTu = tu;
            mControlServerData = controlServerData;
        }
    }
}
