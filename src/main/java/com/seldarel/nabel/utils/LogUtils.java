/*
 * Thin forwarders to android.util.Log; the one-argument d and e forms pass the fixed app tag to
 * their two-argument forms.
 */
package com.seldarel.nabel.utils;

import android.util.Log;

/**
 * Log wrappers; the one-argument forms log under the app's tag.
 */
public class LogUtils {

    private static final String TAG = "nabel";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
