package com.daltedex.module_pixelpaint.net;

import android.text.TextUtils;

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.request.GetRequest;
import com.daltedex.android.http.request.PostRequest;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.common.Constants;

/**
 * Requests to the game's server. The host is Constants.SERVER_HOST unless the pref HOST_PREF
 * (edited on the debug screen) names another one.
 */
public class PixelHttp {
    public static final String HOST_PREF = "server_host";

    public static GetRequest get(String path) {
        return DaltedexHttp.get(url(path));
    }

    public static PostRequest post(String path) {
        return DaltedexHttp.post(url(path));
    }

    public static String getHost() {
        String host = PrefUtil.getKeyString(HOST_PREF, Constants.SERVER_HOST);
        return TextUtils.isEmpty(host) ? Constants.SERVER_HOST : host.trim();
    }

    /**
     * Joins host and path with exactly one '/', e.g. "http://127.0.0.1:8080" and "a/b" give
     * "http://127.0.0.1:8080/a/b".
     */
    static String url(String path) {
        String host = getHost();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return host + "/" + p;
    }
}
