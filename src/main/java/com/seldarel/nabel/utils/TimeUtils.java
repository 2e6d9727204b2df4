package com.seldarel.nabel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time and "yyyy-MM-dd HH:mm:ss" text for records sent to the server.
 */
public class TimeUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static long getNowTimeMills() {
        return System.currentTimeMillis();
    }

    public static String getNowTimeString() {
        return millis2String(getNowTimeMills());
    }

    public static String millis2String(long millis) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Uses the device's
        // time zone.
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).format(new Date(millis));
    }
}
