// Stand-in for Baidu Location's LocationClientOption (com.baidu.location): how a LocationClient
// locates. Only the coordinate type, the address flags and the scan span change what it reports.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        Device_Sensors
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;
    boolean isNeedLocationDescribe;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        locationMode = other.locationMode;
        coorType = other.coorType;
        scanSpan = other.scanSpan;
        isNeedAddress = other.isNeedAddress;
        openGps = other.openGps;
        isNeedLocationDescribe = other.isNeedLocationDescribe;
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /** "gcj02" (default), "bd09ll" or "bd09"; reported back by BDLocation.getCoorType. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /**
     * 0 (default): one fix per start() or requestLocation(); from 1000 ms on, a fix every
     * scanSpan ms while started.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Without this, fixes carry coordinates only, no address. */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** With this, fixes carry a description of the place (BDLocation.getLocationDescribe). */
    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
