// Stand-in for the AMap location SDK (com.amap.api:location): see AMapLocationClient.
package com.amap.api.location;

/** The options the app sets; the client reads them when it starts. */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private long interval = 2000;

    /** Accepted; the stand-in always locates by GPS. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** Accepted; the stand-in always locates by GPS. */
    public AMapLocationClientOption setGpsFirst(boolean first) {
        return this;
    }

    /** Accepted; the stand-in always locates continuously (the app asks for that). */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    /** Least time between two fixes, ms. */
    public AMapLocationClientOption setInterval(long ms) {
        interval = ms;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
