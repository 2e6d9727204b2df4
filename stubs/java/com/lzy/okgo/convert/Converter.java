// Stand-in for OkGo's converter (com.lzy.okgo.convert.Converter): turns an okhttp3 response into T.
package com.lzy.okgo.convert;

public interface Converter<T> {
    /** Runs on the network thread; whatever it throws reaches onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
