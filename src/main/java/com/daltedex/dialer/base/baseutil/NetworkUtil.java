package com.daltedex.dialer.base.baseutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public enum NetworkType {
        TYPE_NO_CONNECTION,
        TYPE_WIFI,
        TYPE_MOBILE
    }

    /**
     * Kind of the active network; TYPE_NO_CONNECTION when there is none or it is not connected.
     * Any connected network other than Wi-Fi counts as mobile.
     */
    public static NetworkType getNetworkType(Context context) {
        if (context == null) {
            return NetworkType.TYPE_NO_CONNECTION;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.TYPE_NO_CONNECTION;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.TYPE_WIFI : NetworkType.TYPE_MOBILE;
    }
}
