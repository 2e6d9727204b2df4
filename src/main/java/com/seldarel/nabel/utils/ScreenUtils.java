/*
 * Both values come from the context's current display metrics, so width and height swap when the
 * screen rotates.
 */
package com.seldarel.nabel.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, for the current orientation.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
