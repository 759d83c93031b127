// Stand-in for the AMap location SDK (com.amap.api:location): see AMapLocationClient.
package com.amap.api.location;

/** Receives the fixes of an AMapLocationClient on the main thread. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
