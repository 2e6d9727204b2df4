// Stand-in for OkGo's POST request (com.lzy.okgo.request.PostRequest): sends the JSON set by upJson,
// or an empty body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest<T> upJson(JSONObject jsonObject) {
        return upJson(jsonObject.toString());
    }

    @Override
    protected okhttp3.Request generateRequest() {
        // Without JSON, an empty untyped body goes out; OkGo sends a form body of its params.
        RequestBody body = json == null ? RequestBody.create(null, new byte[0]) : RequestBody.create(JSON, json);
        return new okhttp3.Request.Builder().url(url).headers(headers.build()).post(body).build();
    }
}
