package com.seldarel.nabel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the app's one preferences file; every instance reads and writes the same values.
 * get/put are the string forms under shorter names.
 */
public class SpUtils {

    private static final String SP_NAME = "nabel_sp";
    private final SharedPreferences sp;

    public SpUtils(Context context) {
        // The application context keeps no activity alive. The fixed name makes every instance
        // share one file.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background. The new value can be read at once in this
        // process.
        sp.edit().putString(key, value).apply();
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
