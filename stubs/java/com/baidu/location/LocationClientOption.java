// Stand-in for the Baidu location SDK's request options (not served): the device here is Android's
// LocationManager, so only the GPS switch, the coordinate type and the repeat interval matter.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType;
    int scanSpan;

    /** The one mode called, high accuracy, uses GPS (when opened) and the network provider. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The fix is taken as already in this type and only labelled with it. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Below 1000 ms a single fix is given, otherwise one each span until stopped. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // The following tune the maker's service, which this device does not have.
    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
