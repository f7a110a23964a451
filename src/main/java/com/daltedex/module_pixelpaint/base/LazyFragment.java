/*
 * onActivityCreated and setUserVisibleHint both end in tryLazyLoad, so whichever of view creation
 * and visibility comes last triggers the load, and mLoaded limits it to one call per fragment
 * instance.
 */
package com.daltedex.module_pixelpaint.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates setContentView() into mRootView and calls lazyLoad() once, when the view exists and the page is visible.
 */
public abstract class LazyFragment extends PixelBaseFragment {
    protected View mRootView;
    private boolean mLoaded;

    protected abstract int setContentView();

    protected abstract void lazyLoad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept when the view is created again, so the layout is inflated once and
        // matches the content that lazyLoad already set up.
        if (mRootView == null) {
            mRootView = inflater.inflate(setContentView(), container, false);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint can arrive before onCreateView, while mRootView is still null;
        // tryLazyLoad then does nothing, and onActivityCreated triggers the load later.
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (!mLoaded && mRootView != null && getUserVisibleHint()) {
            mLoaded = true;
            lazyLoad();
        }
    }
}
