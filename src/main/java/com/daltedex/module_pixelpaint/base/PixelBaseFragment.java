/*
 * Turns lifecycle and user-visible-hint changes into onFragmentVisible and onFragmentInvisible
 * calls, which here only log. A fragment counts as visible when its own hint is set, any parent's
 * hint is set, and it is not hidden. onResume and onPause report changes under that test.
 * setUserVisibleHint reports only while resumed, because before resume onResume makes the report.
 */
package com.daltedex.module_pixelpaint.base;

import android.support.v4.app.Fragment;

import com.daltedex.base.tplog.TLog;

public class PixelBaseFragment extends Fragment implements IFragmentPageVisible {

    @Override
    public void onFragmentInvisible() {
        TLog.i(PixelBaseFragment.class, "%s FragmentInvisible", this);
    }

    @Override
    public void onFragmentVisible() {
        TLog.i(PixelBaseFragment.class, "%s FragmentVisible", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && (getParentFragment() == null || getParentFragment().getUserVisibleHint())
                && !isHidden()) {
            onFragmentVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && (getParentFragment() == null || getParentFragment().getUserVisibleHint())
                && !isHidden()) {
            onFragmentInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && (getParentFragment() == null || getParentFragment().getUserVisibleHint())
                && !isHidden()) {
            if (isVisibleToUser) {
                onFragmentVisible();
            } else {
                onFragmentInvisible();
            }
        }
    }
}
