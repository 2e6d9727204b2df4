package com.seldarel.nabel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.seldarel.nabel.AppApplication;

/**
 * Toasts on the application context unless a context is given. showToast cancels the toast it
 * showed last, so quick repeats replace the text instead of queueing. showShortToastSafe may be
 * called from any thread.
 */
public class ToastUtils {

    /**
     * Holds only the last toast from showToast. The other methods never touch it.
     */
    private static Toast sToast;

    public static void showToast(String msg) {
        if (sToast != null) {
            sToast.cancel();
        }
        // The application context keeps the held toast from keeping an activity alive.
        sToast = Toast.makeText(AppApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showShortToast(String msg) {
        showShortToast(AppApplication.getInstance(), msg);
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        showLongToast(AppApplication.getInstance(), msg);
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastSafe(final String msg) {
        // Posts to the main looper, because making a toast on a thread without a Looper throws.
        new Handler(Looper.getMainLooper()).post(() -> showShortToast(msg));
    }
}
