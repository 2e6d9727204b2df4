/*
 * Classifies the device's current data connection into small integer codes and, for display, into
 * short labels. getNetworkString calls getNetworkState and turns its code into text.
 * getNetworkState asks ConnectivityManager for the active network, prefers Wi-Fi when it is
 * connected or connecting, and otherwise sorts the mobile subtype into 2G, 3G, 4G or 5G.
 * getHwNetworkType stands apart: it reads a network type by reflection on ServiceState for the
 * default data subscription, and falls back to 0 when the API level, the permission or a
 * reflective step fails. Only constants are shared, so the methods may be called in any order.
 */
package com.seldarel.nabel.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * All members are static, and the code constants below are the only fields.
 */
public class IntenetUtil {

    /*无网络*/
    public final static int NETWORN_NONE = 0;
    /*wifi*/
    public final static int NETWORN_WIFI = 1;
    /*2g*/
    public final static int NETWORN_2G = 2;
    /*3g*/
    public final static int NETWORN_3G = 3;
    /*4g*/
    public final static int NETWORN_4G = 4;

    /*5g*/
    public final static int NETWORN_5G = 5;
    /*mobile*/
    public final static int NETWORN_MOBILE = 6;

    /**
     * 得到网络类型字符串
     */
    public static String getNetworkString(Context context) {
        int state = getNetworkState(context);

        // The empty string is returned for NETWORN_NONE and for any code not matched below, so
        // state 0 gives "".
        String strNetWorkType = "";

        if (NETWORN_WIFI == state) {
            strNetWorkType = "WIFI";
        } else if (NETWORN_2G == state) {
            strNetWorkType = "2G";
        } else if (NETWORN_3G == state) {
            strNetWorkType = "3G";
        } else if (NETWORN_4G == state) {
            strNetWorkType = "4G";
        } else if (NETWORN_5G == state) {
            strNetWorkType = "5G";
        } else if (NETWORN_MOBILE == state) {
            // NETWORN_MOBILE means a mobile link whose subtype was not recognised, so it gets a
            // generic label rather than a generation.
            strNetWorkType = "网络";
        }

        return strNetWorkType;

    }

    /**
     * 得到网络状态
     */
    public static int getNetworkState(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service is reported as no network rather than raising an error.
        if (connManager == null) {
            return NETWORN_NONE;
        }

        // With no active network, or one that is not available, the method returns 0 before Wi-Fi
        // or mobile is examined.
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        // 获取网络连接信息
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return NETWORN_NONE;
        }

        // Wifi
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi wins whenever it is connected or connecting, even if mobile is also up.
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return NETWORN_WIFI;
                }
            }
        }
        // 移动网络
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            String subTypeString = networkInfo.getSubtypeName();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    // The subtype comes from the active network rather than from networkInfo. The
                    // case lists then map it to a generation: HSPAP gives 3, LTE gives 4 and NR
                    // gives 5.
                    int subType = activeNetInfo.getSubtype();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信的3g
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信的3g
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // 联通的3g
                        case TelephonyManager.NETWORK_TYPE_HSPA: // 移动和联通的3g
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // 联通的3g
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return NETWORN_3G;
                        case TelephonyManager.NETWORK_TYPE_GPRS: // 移动和联通的2g
                        case TelephonyManager.NETWORK_TYPE_EDGE: // 移动和联通的2g
                        case TelephonyManager.NETWORK_TYPE_CDMA: // 电信的2g
                        case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信的2g
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NETWORN_2G;
                        case TelephonyManager.NETWORK_TYPE_LTE: // 4g
                            return NETWORN_4G;
                        case TelephonyManager.NETWORK_TYPE_NR: // 5g
                            return NETWORN_5G;
                        // Subtypes not listed fall back to the subtype name. TD-SCDMA, WCDMA or
                        // CDMA2000, compared case-insensitively, still give 3G, and any other name
                        // gives NETWORN_MOBILE.
                        default: {
                            // 中国移动 联通 电信 三种3G制式

                            if (subTypeString.equalsIgnoreCase("TD-SCDMA")
                                    || subTypeString.equalsIgnoreCase("WCDMA")
                                    || subTypeString.equalsIgnoreCase("CDMA2000")) {
                                return NETWORN_3G;
                            }
                            return NETWORN_MOBILE;
                        }

                    }
                }
            }
        }
        // Reached when mobile info is absent or is neither connected nor connecting.
        return NETWORN_NONE;

    }


    /**
     * 通过反射读取 ServiceState.getHwNetworkType，失败或无权限时返回 0
     */
    public static int getHwNetworkType(Context ctx) {
        // This stays the result if the guard below fails or the reflected call returns null.
        int networkType = 0;
        // Requires API 26 and the READ_PHONE_STATE grant; otherwise 0 is
        // returned without touching telephony.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                && (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                ServiceState ss;

                int sub = SubscriptionManager.getDefaultDataSubscriptionId();
                // A negative default data subscription id means none is set, so the
                // TelephonyManager's own service state is used instead.
                if (sub < 0) {
                    ss = tm.getServiceState();
                } else {
                    // The per-subscription lookup is found by name with a single int parameter,
                    // and is made accessible before it is invoked.
                    Method method = TelephonyManager.class.getDeclaredMethod(
                            "getServiceStateForSubscriber", new Class[]{Integer.TYPE});

                    method.setAccessible(true);
                    ss = (ServiceState) method.invoke(tm, new Object[]{Integer.valueOf(sub)});
                }

                Method getHwNetworkType = ServiceState.class.getMethod("getHwNetworkType",
                        new Class[0]);
                getHwNetworkType.setAccessible(true);
                Integer ret = (Integer) getHwNetworkType.invoke(ss, new Object[0]);
                // A null result leaves networkType at 0.
                if (ret != null) {
                    networkType = ret;
                }
            } catch (Exception ex) {
                // Any exception from reflection, invocation or casting is logged and swallowed, so
                // callers get 0 instead of a thrown error.
                Log.e("IntenetUtil", "getHwNetworkType throw ex", ex);
            }
        }
        return networkType;
    }

}
