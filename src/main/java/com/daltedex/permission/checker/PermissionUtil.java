package com.daltedex.permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.daltedex.dialer.base.baseutil.BaseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests that need no Activity from the caller: an already granted
 * permission is reported at once, otherwise PermissionActivity asks and reports back on the main
 * thread.
 */
public class PermissionUtil {

    public static void requestPermission(String permission, PermissionListener listener) {
        Context context = BaseUtil.getAppContext();
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                List<String> granted = new ArrayList<>();
                granted.add(permission);
                listener.onPermissionGranted(permission);
                listener.onRequestComplete(granted, new ArrayList<String>());
            }
            return;
        }
        PermissionActivity.start(context, permission, listener);
    }
}
