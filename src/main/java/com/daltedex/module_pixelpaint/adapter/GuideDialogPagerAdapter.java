/*
 * Serves a fixed list of views to a ViewPager, adding a page to the container when it is
 * instantiated and removing it when it is destroyed.
 */
package com.daltedex.module_pixelpaint.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager over ready-made page views.
 */
public class GuideDialogPagerAdapter extends PagerAdapter {
    /**
     * The list is held as passed, so changing it later needs notifyDataSetChanged on this adapter.
     */
    private final List<View> mPages;

    public GuideDialogPagerAdapter(List<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A view can have only one parent, so destroyItem must remove the page before its position
        // is instantiated again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
