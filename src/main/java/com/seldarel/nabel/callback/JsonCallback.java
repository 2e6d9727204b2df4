package com.seldarel.nabel.callback;

import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Turns the response body into T through JsonConvert. Without an explicit type, T is read from
 * the subclass's generic argument, so callers write new JsonCallback<Foo>() {...}.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // The type is found once and then kept in the field for later responses.
        if (type == null) {
            Type genType = getClass().getGenericSuperclass();
            // Throws ClassCastException when the subclass gives no concrete type argument, as with
            // a raw new JsonCallback() {...}.
            type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        }
        // A new converter is made for each response; nothing is shared between calls.
        JsonConvert<T> convert = new JsonConvert<>(type);
        return convert.convertResponse(response);
    }

    /**
     * Whether a cached response may be delivered as a success; a subclass returns false to take
     * only fresh answers.
     */
    public boolean loadCache() {
        return true;
    }
}
