package com.seldarel.nabel.utils;

import android.content.Context;

/**
 * Unit conversions: dp and px by the context's display density, and elapsed time as text.
 */
public class ConvertUtils {

    public static int convertDIP2PX(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for non-negative values: 5dp at density 2.75 is 13.75,
        // which gives 14.
        return (int) (dip * density + 0.5f);
    }

    public static int convertPX2DIP(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int dp2px(float dp, Context context) {
        return convertDIP2PX(context, dp);
    }

    /**
     * Elapsed time with its leading zero units left out, e.g. 65000 gives "1分5秒" and
     * 3723000 gives "1小时2分3秒"; under a second gives "0秒".
     */
    public static String millis2FitTimeSpan(long millis) {
        // Negative spans read like positive ones. Anything under 1000 ms is 0 seconds.
        long seconds = Math.abs(millis) / 1000;
        long[] values = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
        String[] units = {"天", "小时", "分", "秒"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Printing starts at the first non-zero unit; after that, every unit prints even when
            // zero (3600000 gives "1小时0分0秒"). Seconds always print.
            if (values[i] > 0 || sb.length() > 0 || i == values.length - 1) {
                sb.append(values[i]).append(units[i]);
            }
        }
        return sb.toString();
    }
}
