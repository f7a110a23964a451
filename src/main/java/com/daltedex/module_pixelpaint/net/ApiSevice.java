/*
 * Builds the pixel-paint HTTP requests through PixelHttp and returns a Disposable tied to the
 * caller's callback. Every request carries an auth token taken from a stored cookie string.
 * Callers go through the lazily created shared instance, while getAuthToken is static and re-reads
 * the cookie on each request.
 */
package com.daltedex.module_pixelpaint.net;

import com.daltedex.android.http.callback.BaseCallBack;
import com.daltedex.android.http.request.GetRequest;
import com.daltedex.android.http.request.PostRequest;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;

import io.reactivex.disposables.Disposable;

public class ApiSevice {
    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two racing threads from both constructing it.
     */
    public static ApiSevice getInstance() {
        if(instance == null) {
            synchronized (ApiSevice.class) {
                if(instance == null) {
                    instance = new ApiSevice();
                }
            }
        }
        return instance;
    }

    /**
     * volatile keeps other threads from seeing a half-built instance under the double-checked
     * pattern.
     */
    private static volatile ApiSevice instance;

    public Disposable getInitConfig(String version, BaseCallBack baseCallBack) {
        return ((GetRequest) PixelHttp.get("yellowpage_v3/matrix_general/pixel_paint/config")
                .urlParams("current_version", version)
                .urlParams("_token", getAuthToken()))
                .execute(baseCallBack);

    }

    /**
     * Uses the same path as getLotteryPrize; only the HTTP method, POST here and GET there, tells
     * the two calls apart.
     */
    public Disposable getLotteryProbability(BaseCallBack baseCallBack) {
        return ((PostRequest) PixelHttp.post("yellowpage_v3/matrix_general/pixel_paint/lottery")
                .urlParams("_token", getAuthToken()))
                .execute(baseCallBack);
    }

    public Disposable getLotteryPrize(BaseCallBack baseCallBack) {
        return ((GetRequest) PixelHttp.get("yellowpage_v3/matrix_general/pixel_paint/lottery")
                .urlParams("_token", getAuthToken()))
                .execute(baseCallBack);
    }

    /**
     * Returns the text after "auth_token=" up to the next semicolon or the end of the string; e.g.
     * "a=1; auth_token=xyz; b=2" yields "xyz". A missing cookie or a missing key yields "", so
     * requests still go out with an empty _token.
     */
    public static String getAuthToken() {
        String cookie = PrefEssentialUtil.getKeyString("seattle_tp_cookie", "");
        if (cookie == null) {
            return "";
        }
        String split = "auth_token=";
        int tokenStart = cookie.indexOf(split);
        if (tokenStart < 0) {
            return "";
        }
        tokenStart += split.length();
        int tokenEnd = cookie.indexOf(";", tokenStart);
        if (tokenEnd < 0) {
            tokenEnd = cookie.length();
        }

        return cookie.substring(tokenStart, tokenEnd);
    }
}
