/*
 * Turns the URL and the collected parameters into a GET request whose parameters are appended to
 * the query string.
 */
package com.daltedex.android.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET: the parameters go into the query string.
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        HttpUrl base = HttpUrl.parse(url);
        // HttpUrl.parse returns null for an unparsable URL or a scheme other than http or https;
        // the exception makes BaseRequest report CODE_NETWORK.
        if (base == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        HttpUrl.Builder builder = base.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
