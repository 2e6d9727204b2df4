/*
 * Converts an OkHttp response into the requested Java type for OkGo. The parse route depends on
 * the stored target: an explicit Class, an explicit Type, or the generic argument of an anonymous
 * subclass. Parsing streams through a Gson JsonReader via ConvertGson. For the BaseRespone
 * envelope, whether used directly or as the raw type of a parameterized type, any status other
 * than "200" becomes an IllegalStateException carrying the server's msg, which later reaches
 * DialogCallback.onError as a toast. A BaseRespone<Void> is read as SimpleResponse and converted
 * to the lzy response form.
 */
package com.seldarel.nabel.callback;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;
import com.seldarel.nabel.bean.BaseRespone;
import com.seldarel.nabel.bean.SimpleResponse;
import com.seldarel.nabel.utils.ConvertGson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON转换器
 *
 */
public class JsonConvert<T> implements Converter<T> {
    private Class<T> clazz;
    private Type type;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            if (clazz == null) {
                //以下代码是通过泛型解析实际参数,泛型必须传
                Type genType = getClass().getGenericSuperclass();
                // This only works when the converter is subclassed with a concrete type argument,
                // such as new JsonConvert<Foo>(){}. A plain new JsonConvert() has Object as its
                // generic superclass, which is not a ParameterizedType, so the cast fails. The
                // resolved type is cached in the field for later calls.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else {
                return parseClass(response, clazz);
            }
        }
        if (type instanceof ParameterizedType){
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class){
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }
    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        // The reader is created before the type checks, but only the Gson branches consume it. The
        // String, JSONObject and JSONArray branches read the body directly through body.string().
        JsonReader jsonReader = new JsonReader(body.charStream());

        if (rawType == String.class) {
            //noinspection unchecked
            return (T) body.string();
        } else if (rawType == JSONObject.class) {
            //noinspection unchecked
            return (T) new JSONObject(body.string());
        } else if (rawType == JSONArray.class) {
            //noinspection unchecked
            return (T) new JSONArray(body.string());
        }  else if (rawType == BaseRespone.class) {
            BaseRespone respone = ConvertGson.fromJson(jsonReader, rawType);
            response.close();
            // The status is compared as a string, so a numeric-looking "200" is the only value
            // that counts as success.
            if(!respone.status.equals("200")) {
                throw new IllegalStateException("服务器消息："+respone.msg);
            }
            //noinspection unchecked
            return (T)respone;
        } else {
            T t = ConvertGson.fromJson(jsonReader, rawType);
            response.close();
            return t;
        }
    }
    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        @SuppressWarnings("UnnecessaryLocalVariable") T t = ConvertGson.fromJson(jsonReader, type);
        response.close();
        return t;
    }
    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = type.getRawType();                 // 获取第一层：Response<?>
        Type typeArgument = type.getActualTypeArguments()[0]; // 获取第二层：?
        if (rawType != BaseRespone.class) {               // 如果第一层不是BaseRespone泛型，直接解析第一层
            // For example, a type of List<Foo> lands here and the whole body is parsed as that
            // type, with no status check.
            T t = ConvertGson.fromJson(jsonReader, type);
            response.close();
            return t;
        } else {
            if (typeArgument == Void.class) {             // 如果第二层是Void泛型，则使用SimpleResponse
                SimpleResponse simpleRespone = ConvertGson.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                if(!simpleRespone.status.equals("200")) {
                    throw new IllegalStateException("服务器消息："+simpleRespone.msg);
                }
                //noinspection unchecked
                return (T)simpleRespone.toLzyResponse();
            } else {
                BaseRespone respone = ConvertGson.fromJson(jsonReader, type); // 否则就是正常的 BaseRespone<Bean>
                response.close();
                if(!respone.status.equals("200")) {
                    throw new IllegalStateException("服务器消息："+respone.msg);
                }
                //noinspection unchecked
                return (T)respone;
            }
        }

    }
}
