// Stand-in for OkGo's request base (com.lzy.okgo.request.base.Request): url and headers;
// execute sends it through OkGo's okhttp3 client and reports to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final Headers.Builder headers = new Headers.Builder();

    /**
     * Unlike OkGo's, this copies none of OkGo's common headers or params.
     */
    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (value != null) headers.set(key, value);
        return (R) this;
    }

    /** No response cache is kept, so every request asks the network whatever the mode. */
    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    /** The okhttp3 request this one stands for. */
    protected abstract okhttp3.Request generateRequest();

    public void execute(AbsCallback<T> callback) {
        runOnMain(() -> {
            callback.onStart(this);
            okhttp3.Request request;
            try {
                request = generateRequest();
            } catch (RuntimeException e) { // e.g. a malformed url
                deliverError(callback, e);
                return;
            }
            OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(callback, e);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try {
                        int code = response.code();
                        if (code == 404 || code >= 500) {
                            deliverError(callback, new IOException("network error! http response code is 404 or 5xx! code=" + code));
                            return;
                        }
                        T body = callback.convertResponse(response);
                        runOnMain(() -> {
                            callback.onSuccess(Response.success(body));
                            callback.onFinish();
                        });
                    } catch (Throwable e) {
                        deliverError(callback, e);
                    } finally {
                        response.close();
                    }
                }
            });
        });
    }

    /** Runs the task on the main thread: at once when already there, else posted to its looper. */
    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }

    private static <T> void deliverError(AbsCallback<T> callback, Throwable e) {
        runOnMain(() -> {
            callback.onError(Response.error(e));
            callback.onFinish();
        });
    }
}
