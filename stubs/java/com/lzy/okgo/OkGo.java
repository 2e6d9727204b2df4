// Stand-in for OkGo (com.lzy.okgo.OkGo): entry point that builds requests and hands them to okhttp3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.Executors;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Sets up the shared client; requests made before this build it on first use. */
    public OkGo init(Application app) {
        getOkHttpClient();
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // Daemon dispatcher threads, so an idle client never keeps the process alive.
            Dispatcher dispatcher = new Dispatcher(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "OkGo Dispatcher");
                t.setDaemon(true);
                return t;
            }));
            okHttpClient = new OkHttpClient.Builder().dispatcher(dispatcher).build();
        }
        return okHttpClient;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
