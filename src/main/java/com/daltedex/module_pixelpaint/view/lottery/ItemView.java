/*
 * Implemented by lottery panel cells so the panel can highlight one of them.
 */
package com.daltedex.module_pixelpaint.view.lottery;

public interface ItemView {
    void setFocus(boolean isFocused);
}
