/*
 * A Dialog that can carry a name set through setName; toString returns that name when one is set,
 * so logs and stats can tell dialogs apart.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A Dialog with a name tag, for stats and debugging.
 */
public class BaseDialog extends Dialog {
    private String mName;

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        // With no name set, toString gives the Dialog default.
        return mName != null ? mName : super.toString();
    }
}
