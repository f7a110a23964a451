/*
 * Collects parameters through chained urlParams calls and leaves turning them into an OkHttp
 * Request to GetRequest or PostRequest. execute wraps the blocking OkHttp call in an RxJava Single
 * whose body runs buildRequest, the call and parseResponse on the worker thread. Each failure
 * raised in that body becomes a CooHttpException whose code tells a network failure, a non-2xx
 * status or a bad body.
 */
package com.daltedex.android.http.request;

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.callback.BaseCallBack;
import com.daltedex.android.http.exception.CooHttpException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request to one URL with its parameters. execute runs the call on Schedulers.io() through
 * DaltedexHttp's OkHttpClient and delivers the parsed answer, or a CooHttpException, on the main
 * thread. Disposing the result cancels the call and drops the answer.
 */
public abstract class BaseRequest {
    protected final String url;
    /**
     * LinkedHashMap keeps insertion order, so query or form fields go out in the order urlParams
     * was called; putting a key again replaces its value but keeps its first position.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest urlParams(String key, String value) {
        // A null value is stored as "", so the builders never get null; urlParams("page", null)
        // sends "page=".
        params.put(key, value == null ? "" : value);
        return this;
    }

    /**
     * Builds the OkHttp request; an IllegalArgumentException (a bad URL) is reported as a
     * failed connection.
     */
    protected abstract Request buildRequest();

    public <T> Disposable execute(final BaseCallBack<T> callBack) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleEmitter<T> emitter) {
                Response response = null;
                try {
                    // buildRequest runs inside the try, so its IllegalArgumentException for a bad
                    // URL is caught below and reported as CODE_NETWORK.
                    final Call call = DaltedexHttp.getOkHttpClient().newCall(buildRequest());
                    // The cancellable is registered before the blocking execute, so disposing can
                    // interrupt a call in flight; the IOException it then throws reaches
                    // tryOnError, which drops it because the emitter is already disposed.
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() {
                            call.cancel();
                        }
                    });
                    response = call.execute();
                    if (!response.isSuccessful()) {
                        emitter.tryOnError(new CooHttpException(response.code(), "HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    // The whole body is read into a string here on the worker thread, and
                    // parseResponse runs here too, so parsing never blocks the main thread.
                    String body = response.body() == null ? null : response.body().string();
                    T data = callBack.parseResponse(body);
                    // A BaseCallBack may still return null, and a Single cannot emit null, so that
                    // case is turned into a CODE_BAD_BODY error.
                    if (data == null) {
                        emitter.tryOnError(new CooHttpException(CooHttpException.CODE_BAD_BODY, "empty body"));
                        return;
                    }
                    emitter.onSuccess(data);
                } catch (CooHttpException e) {
                    emitter.tryOnError(e);
                } catch (IOException | IllegalArgumentException e) {
                    emitter.tryOnError(new CooHttpException(CooHttpException.CODE_NETWORK, String.valueOf(e.getMessage()), e));
                } catch (RuntimeException e) {
                    // Any other runtime exception, for example one thrown by a custom
                    // parseResponse, is counted as a bad body.
                    emitter.tryOnError(new CooHttpException(CooHttpException.CODE_BAD_BODY, String.valueOf(e.getMessage()), e));
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns for a non-2xx status and for null data.
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T data) {
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors that did not come from the subscribe body are wrapped as
                        // CODE_NETWORK, so onError always receives a CooHttpException.
                        callBack.onError(throwable instanceof CooHttpException
                                ? (CooHttpException) throwable
                                : new CooHttpException(CooHttpException.CODE_NETWORK, String.valueOf(throwable.getMessage()), throwable));
                    }
                });
    }
}
