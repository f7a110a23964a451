/*
 * Declares two no-argument callbacks, one for a page becoming invisible and one for it becoming
 * visible.
 */
package com.daltedex.module_pixelpaint.base;

public interface IFragmentPageVisible {
    void onFragmentInvisible();

    void onFragmentVisible();
}
