// Stand-in for the AMap location SDK (com.amap.api:location): see AMapLocationClient.
package com.amap.api.location;

import android.location.Location;

/** A fix as AMap reports it; like the SDK's, an android.location.Location (accuracy, latitude, ...). */
public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
