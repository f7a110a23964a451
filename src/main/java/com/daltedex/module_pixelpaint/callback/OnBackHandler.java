package com.daltedex.module_pixelpaint.callback;

public interface OnBackHandler {
    /** @return true when the back press was consumed */
    boolean onBackPressed();
}
