// Stand-in for OkGo's callback base (com.lzy.okgo.callback.AbsCallback). convertResponse runs on the
// network thread; onStart, onSuccess, onError and onFinish run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * No cache or progress callbacks, unlike OkGo's.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (exception != null) exception.printStackTrace();
    }

    public void onFinish() {
    }
}
