/*
 * Shows an interstitial ad for one ad unit (tu) inside an Activity, reporting each outcome through
 * an AbsInterAdCall. Callers chain setController and setTu, then call initView: it falls back to
 * onInterShowNative when the switch is off, fetches configuration with a 5 s timeout when setTu
 * found no platform and placement, and otherwise renders. AdInteractionImp platforms return a
 * TTNativeAd that this object receives as an Observer and passes to TtInteractionRendHelper. A
 * GdtPlatform shows the ad itself through a listener. Every Rx subscription goes into one
 * CompositeSubscription that onDestroy clears.
 */
package com.daltedex.dialer.commercial.strategy.wrapper;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.daltedex.ads.platform.ADListener;
import com.daltedex.ads.platform.AdInteractionImp;
import com.daltedex.ads.platform.Platform;
import com.daltedex.ads.platform.Platforms;
import com.daltedex.ads.platform.impl.gdt.GdtPlatform;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.commercial.CommercialManager;
import com.daltedex.dialer.commercial.Controller;
import com.daltedex.dialer.commercial.DimentionUtil;
import com.daltedex.dialer.commercial.adbase.sspstat.SSPStat;
import com.daltedex.dialer.commercial.model.ControlServerData;
import com.daltedex.dialer.commercial.strategy.handler.AdControlServerManager;
import com.daltedex.dialer.commercial.strategy.model.AbsInterAdCall;
import com.daltedex.dialer.commercial.util.CommercialUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 插屏广告构建
 */
public class InteractionWrapper implements Observer<TTNativeAd> {


    public static final String TAG = "InteractionWrapper";

    private Activity mActivity;
    /**
     * -1 means setTu was not called, and initView then takes the fallback path.
     */
    private int mTu = -1;
    /**
     * Display style read from the configuration, -1 when unknown; it is passed on to
     * TtInteractionRendHelper.showAd.
     */
    private int mNativeExpId = -1;
    private TtInteractionRendHelper mTtInteractionRendHelper;
    /**
     * An empty key makes isControllerOpen return true, so no switch is consulted.
     */
    private String mControllKey;
    private AbsInterAdCall nAbsInterAdCall;


    /**
     * Holds the configuration and ad fetch subscriptions so that onDestroy can cancel them
     * together.
     */
    private CompositeSubscription mCompositeSubscriptions;
    private AdControlServerManager.SplashInfo mSplashInfo;
    private List<AdControlServerManager.SplashInfo> mSplashInfoList = new ArrayList<>();

    public InteractionWrapper(Activity activity) {
        mActivity = activity;
        mTtInteractionRendHelper = new TtInteractionRendHelper(mActivity);
        mCompositeSubscriptions = new CompositeSubscription();
    }

    public InteractionWrapper setController(String controllKey) {
        mControllKey = controllKey;
        return this;
    }

    /**
     * When the list has entries, the first one is used; otherwise mSplashInfo keeps its earlier
     * value, null on first use, which sends initView to requestCS.
     */
    public InteractionWrapper setTu(int tu) {
        mTu = tu;
        mSplashInfoList = AdControlServerManager.getInstance().getSplashInfo(mTu);
        mNativeExpId = AdControlServerManager.getInstance().getNativeExpId(mTu);
        if (!CommercialUtil.isEmpty(mSplashInfoList)) {
            mSplashInfo = mSplashInfoList.get(0);
        }
        TLog.i(TAG, "初始化  mSplashInfo : " + mSplashInfo + " mNativeExpId ： " + mNativeExpId);
        return this;
    }


    public void initView(AbsInterAdCall absInterAdCall) {
        boolean controllerOpen = isControllerOpen();
        // The callback is stored before the checks because requestCS calls initView again with
        // this same field once configuration arrives.
        nAbsInterAdCall = absInterAdCall;
        TLog.i(TAG, "构建视图 controllerKey ： " + controllerOpen + " tu : " + mTu);
        if (mActivity == null || mTu == -1 || !controllerOpen) {
            if (nAbsInterAdCall != null) {
                TLog.i(TAG, "插屏开关关闭");
                nAbsInterAdCall.onInterShowNative();
            }
            return;
        }

        if (mSplashInfo == null) {
            requestCS();
        } else {
            rendInteractionAd();
        }
    }

    private void requestCS() {
        TLog.i(TAG, "重新获取CS数据");
        // The 5000 ms timeout turns a slow configuration fetch into onError, which reports
        // onInterFetchCSError.
        Subscription subscription = Observable.just(mTu).flatMap(new Func1<Integer, Observable<ControlServerData>>() {
            @Override
            public Observable<ControlServerData> call(Integer tu) {
                return CommercialManager.CommercialWrapper.getControlData(tu).timeout(5000, TimeUnit.MILLISECONDS);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ControlServerData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                TLog.i(TAG, "CS数据出错 : " + e.toString());
                if (nAbsInterAdCall != null) {
                    nAbsInterAdCall.onInterFetchCSError(e);
                }
            }

            @Override
            public void onNext(ControlServerData controlServerData) {
                // Empty or missing configuration ends here without any callback to the caller.
                if (controlServerData == null || controlServerData.dataId == null || controlServerData.dataId.length == 0) {
                    return;
                }
                // Unlike getSplashInfo, this path takes dataId[0] whatever its style. The data is
                // stored in memory only, through setTuCS.
                AdControlServerManager.getInstance().setTuCS(mTu, controlServerData);
                mNativeExpId = controlServerData.expid;
                ControlServerData.DataId adIndoId = controlServerData.dataId[0];
                mSplashInfo = new AdControlServerManager.SplashInfo(adIndoId.adPlatformId, adIndoId.placementId);
                TLog.i(TAG, "拉取到CS数据 mNativeExpId : " + mNativeExpId + " adPlatformId : " + mSplashInfo.mPlartformID + " placementId : " + mSplashInfo.mPlacementID);
                // Re-entering initView checks the switch again, and with mSplashInfo now set it
                // goes on to rendInteractionAd.
                initView(nAbsInterAdCall);
            }
        });
        mCompositeSubscriptions.add(subscription);
    }

    public void onDestroy() {
        mCompositeSubscriptions.clear();
    }

    private void rendInteractionAd() {

        if ((mNativeExpId != -1 && mActivity != null && mSplashInfo == null)) {
            if (nAbsInterAdCall != null) {
                nAbsInterAdCall.onInterShowNative();
            }
            return;
        }

        // If the platform is neither an AdInteractionImp nor a GdtPlatform, nothing is requested
        // and no callback fires.
        Platform interPlatform = Platforms.obtain(mSplashInfo.mPlartformID);
        if (interPlatform instanceof AdInteractionImp) {
            TLog.i(TAG, "开始拉取广告 ：" + mSplashInfo.mPlacementID);
            AdInteractionImp adInteractionImp = (AdInteractionImp) interPlatform;
            SSPStat.getInst().request(mSplashInfo.mPlartformID, mTu, 0, mSplashInfo.mPlacementID);
            // takeFirst passes only the first non-null ad and then completes, while the 5000 ms
            // timeout ends a slow fetch in onError.
            Subscription interactionAdSubscription = adInteractionImp.getNativeInteractionAd(mActivity, mSplashInfo.mPlacementID).timeout(5000, TimeUnit.MILLISECONDS).takeFirst(new Func1<TTNativeAd, Boolean>() {
                @Override
                public Boolean call(TTNativeAd ttNativeAd) {
                    return ttNativeAd != null;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this);
            mCompositeSubscriptions.add(interactionAdSubscription);
        } else if (interPlatform instanceof GdtPlatform) {
            // Screen width is passed as both width and height, giving a square ad area.
            int screenWidth = DimentionUtil.getFullWidth();

            SSPStat.getInst().request(mSplashInfo.mPlartformID, mTu, 0, mSplashInfo.mPlacementID);

            // Only presentation and click are forwarded to the caller and to statistics; the other
            // events do nothing.
            interPlatform.showInteractionAd(mActivity, mSplashInfo.mPlacementID, screenWidth, screenWidth, new ADListener() {
                @Override
                public void onADPresent() {
                    if (nAbsInterAdCall != null) {
                        nAbsInterAdCall.onInterAdShow(null);
                    }
                    SSPStat.getInst().ed(mSplashInfo.mPlartformID, mTu, 0, 0, "", "", "");
                }

                @Override
                public void onADTimeOver() {

                }

                @Override
                public void onADReady() {

                }

                @Override
                public void onADError(String error) {

                }

                @Override
                public void onADDismissed() {

                }

                @Override
                public void onADClicked() {
                    if (nAbsInterAdCall != null) {
                        nAbsInterAdCall.onInterAdClick(null);
                    }
                    SSPStat.getInst().click(mSplashInfo.mPlartformID, mTu, 0);
                }
            });
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Any ad fetch failure, including the timeout, is reported to the caller as
        // onInterFetchADError.
        TLog.i(TAG, "广告拉取出错 : " + e.toString());
        if (nAbsInterAdCall != null) {
            nAbsInterAdCall.onInterFetchADError(e);
        }
    }

    @Override
    public void onNext(TTNativeAd ttNativeAd) {
        // An ad with no images cannot be drawn, so the caller is told to show its native fallback
        // instead.
        if (mActivity == null || ttNativeAd == null || ttNativeAd.getImageList() == null || ttNativeAd.getImageList().size() == 0) {
            TLog.i(TAG, "广告素材出错");
            if (nAbsInterAdCall != null) {
                nAbsInterAdCall.onInterShowNative();
            }
            return;
        }
        TLog.i(TAG, "开始渲染广告");
        // The callback is set before showAd so that the helper can report display results to the
        // same caller.
        mTtInteractionRendHelper.setInteractionRendCall(nAbsInterAdCall);
        mTtInteractionRendHelper.showAd(ttNativeAd, mNativeExpId, mTu);
    }

    private boolean isControllerOpen() {
        if (TextUtils.isEmpty(mControllKey)) {
            return true;
        }
        // With a key set, the interstitial is allowed only when the controller's result for that
        // key is exactly "interaction".
        return Controller.getInst().getResult(mControllKey).equals("interaction");
    }
}
