/*
 * Turns the URL and the collected parameters into a POST request with a URL-encoded form body.
 */
package com.daltedex.android.http.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * POST: the parameters are sent as a form body (application/x-www-form-urlencoded).
 */
public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        // The URL is parsed first so that a bad one fails with IllegalArgumentException, the same
        // way as in GetRequest, and is reported as CODE_NETWORK.
        HttpUrl target = HttpUrl.parse(url);
        if (target == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // FormBody encodes each pair; with no parameters the form is empty but the request is
            // still a POST.
            form.add(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(target).post(form.build()).build();
    }
}
