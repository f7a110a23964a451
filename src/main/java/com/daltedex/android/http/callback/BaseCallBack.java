package com.daltedex.android.http.callback;

import com.daltedex.android.http.exception.CooHttpException;

/**
 * Receives the answer of a request on the main thread. parseResponse runs on the worker thread
 * and turns the response body into T; it must not return null.
 */
public abstract class BaseCallBack<T> {

    public abstract T parseResponse(String body) throws CooHttpException;

    public abstract void onSuccess(T data);

    public abstract void onError(CooHttpException exception);
}
