// Stand-in for Baidu Location's LocationClient (com.baidu.location): reports the place set for
// this machine. The place comes from Java system properties (defaults in brackets):
//   location.country [中国]  location.province [广东省]  location.city [深圳市]
//   location.cityCode [340]  location.district [南山区]  location.street [科技园路]
//   location.address [country+province+city+district+street]
//   location.describe [在+street+附近]  location.latitude [22.54]  location.longitude [113.95]
// After start() (and on each requestLocation()) every registered listener gets one fix on the
// main thread; with a scan span of 1000 ms or more a fix follows every span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mOption.scanSpan >= 1000) {
                mMainHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here; the real client needs it to bind its location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = new LocationClientOption(option);
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mMainHandler.post(mDeliver);
        }
    }

    public void stop() {
        mStarted = false;
        mMainHandler.removeCallbacks(mDeliver);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Asks for a fix now; returns 0 when one is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mMainHandler.removeCallbacks(mDeliver);
        mMainHandler.post(mDeliver);
        return 0;
    }

    /**
     * Every fix is network-type with a fixed 40 m radius, read from system properties; the real
     * client measures its fixes.
     */
    private BDLocation locate() {
        BDLocation l = new BDLocation();
        l.latitude = Double.parseDouble(System.getProperty("location.latitude", "22.54"));
        l.longitude = Double.parseDouble(System.getProperty("location.longitude", "113.95"));
        l.radius = 40f;
        l.coorType = mOption.coorType;
        l.locType = BDLocation.TypeNetWorkLocation;
        String street = System.getProperty("location.street", "科技园路");
        if (mOption.isNeedAddress) {
            l.country = System.getProperty("location.country", "中国");
            l.province = System.getProperty("location.province", "广东省");
            l.city = System.getProperty("location.city", "深圳市");
            l.cityCode = System.getProperty("location.cityCode", "340");
            l.district = System.getProperty("location.district", "南山区");
            l.street = street;
            l.addrStr = System.getProperty("location.address",
                    l.country + l.province + l.city + l.district + l.street);
        }
        if (mOption.isNeedLocationDescribe) {
            l.locationDescribe = System.getProperty("location.describe", "在" + street + "附近");
        }
        return l;
    }
}
