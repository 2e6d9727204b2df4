package com.seldarel.nabel.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One location client per screen, set to report the address with each fix. Register a listener,
 * start, and stop and unregister when done.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        // Uses the application context, so the client does not keep the creating screen alive.
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // Fixes carry address fields only when this is on.
        option.setIsNeedAddress(true);
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        // A null listener is ignored instead of being passed to the client.
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void start() {
        client.start();
    }

    /**
     * Stopping does not unregister listeners; call unregisterListener as well.
     */
    public void stop() {
        client.stop();
    }
}
