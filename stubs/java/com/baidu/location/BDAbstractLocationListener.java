// Stand-in for Baidu Location's BDAbstractLocationListener (com.baidu.location): receives each
// location fix from a LocationClient, on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
