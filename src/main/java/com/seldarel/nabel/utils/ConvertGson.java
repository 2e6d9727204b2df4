package com.seldarel.nabel.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * One shared Gson for the app. The Type parameters also take a Class, and the result type is
 * taken from the assignment, e.g. List<Foo> list = fromJson(json, new TypeToken<List<Foo>>(){}.getType()).
 */
public class ConvertGson {

    /**
     * Gson instances are thread-safe, so all callers share this one.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        // The result is cast to T unchecked, so a wrong target type fails only where the value is
        // used.
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Type type) {
        return gson.fromJson(reader, type);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
