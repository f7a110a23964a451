/*
 * Keeps a process-wide pool of list ads that several screens share. init runs once: it creates the
 * presenter and starts a background thread that calls fetchIfNeeded 30 times, 200 ms apart, about
 * 6 seconds in all. Each batch that arrives through renderAd is appended to caches, and a copy of
 * the whole pool goes to every registered IAdCallback. getCache hands out the oldest ad and starts
 * a shorter refill burst when the pool runs low. init must be called before fetchIfNeeded, click
 * or expose, since all three use mAdPresenter.
 */
package com.daltedex.module_pixelpaint.commercial;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.daltedex.ads.platform.AD;
import com.daltedex.ads.platform.ADListener;
import com.daltedex.dialer.commercial.strategy.interfaces.IAdView;
import com.daltedex.dialer.commercial.strategy.presenters.CommercialAdPresenter;

import java.util.ArrayList;
import java.util.List;

public class ListAdHelper implements ADListener, IAdView {

    private String tag = "ListAdHelper";
    private Context mContext;

    private CommercialAdPresenter mAdPresenter;

    private List<IAdCallback> mADListeners = new ArrayList<>();

    private List<AD> ads = new ArrayList<>();
    private List<AD> caches = new ArrayList<>();

    /**
     * These flags are volatile because they are written and read from both the caller's thread and
     * the fetch threads.
     */
    private volatile boolean isInit = false;
    private volatile boolean isFull = false;
    private volatile boolean isFetching = false;

    /**
     * The instance is volatile so that, with the double check below, other threads never see a
     * half-built instance.
     */
    private static volatile ListAdHelper instance = null;

    public static ListAdHelper getInstance() {
        if (instance == null) {
            synchronized (ListAdHelper.class) {
                if (instance == null) {
                    instance = new ListAdHelper();
                }
            }
        }

        return instance;
    }

    public void init(Context context, int tu) {
        // Later calls are ignored, including calls with a different context or tu.
        if (!isInit) {
            mContext = context;
            mAdPresenter = new CommercialAdPresenter(mContext, tu, ListAdHelper.this, 10);
            isInit = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 30; ++i) {
                        try {
                            fetchIfNeeded();
                            // An interrupt is only printed and the loop goes on, so all 30 fetch
                            // attempts still run.
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }


    public void fetchIfNeeded() {
        mAdPresenter.fetchIfNeeded();
    }

    /**
     * Runs a shorter burst of 10 fetches 200 ms apart, about 2 seconds. It returns early while a
     * previous burst is still marked as fetching; the mark is set before the burst's thread starts.
     */
    public void fetchSome() {
        if (isFetching) {
            return;
        }
        isFetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; ++i) {
                    try {
                        fetchIfNeeded();
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isFetching = false;
            }
        }).start();
    }

    /**
     * Registering the same one twice makes it receive every render twice. A screen removes its
     * listener with removeCallback when it goes.
     */
    public void setCallback(IAdCallback listener) {
        if (mADListeners != null) {
            // The list is never reassigned, so this check always passes.
            mADListeners.add(listener);
        }
    }

    public void removeCallback(IAdCallback listener) {
        mADListeners.remove(listener);
    }

    @Override
    public void renderAd(List<AD> ads) {
        if (ads != null && ads.size() > 0) {
            // The pool grows with every batch. Ads leave it only through getCache, so listeners
            // can see the same ad in several successive lists.
            caches.addAll(ads);
            Log.d(tag, "ads size" + caches.size());
            for (IAdCallback callback : mADListeners) {
                // Each listener gets its own copy, so later removals by getCache do not change
                // lists the listeners already hold. For example, 3 cached ads plus a batch of 2
                // means each listener receives a list of 5.
                callback.onADFetchSuccess(new ArrayList<>(caches));
                Log.d(tag, "onADFetchSuccess");
            }
        }
    }

    public void click(View view, AD ad) {
        mAdPresenter.onNativeClicked(view, ad);
    }

    public void expose(View view, AD ad) {
        mAdPresenter.onNativeExposed(view, ad);
    }

    public AD getCache() {
        if (caches.size() >= 1) {
            AD ad = caches.get(0);
            caches.remove(0);
            // For example, with 3 ads cached, taking one leaves 2 and starts no refill; with 2
            // cached, taking one leaves 1 and starts fetchSome.
            if (caches.size() < 2) {
                fetchSome();
            }
            return ad;
        }
        // An empty pool returns null and starts no refill.
        return null;
    }

    @Override
    public void onADError(String error) {

    }

    @Override
    public void onADReady() {
        Log.d(tag, "onADReady");
    }

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {
        Log.d(tag, "onADClicked");
    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onADTimeOver() {

    }

    public interface IAdCallback {

        void onADFetchSuccess(List<AD> ads);

        void onADFetchFail();

    }

}
