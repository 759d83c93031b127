// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMapUtils): computes real great-circle distances.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** Geometry helpers. */
public final class AMapUtils {

    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000.0;

    private AMapUtils() {
    }

    /**
     * Great-circle (haversine) distance between two points in metres; 0 if either is null.
     * Example: (0,0)-(0,1) is about 111195 m.
     */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return 0f;
        }
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double sinLat = Math.sin(dLat / 2);
        double sinLng = Math.sin(dLng / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0.0, 1 - h)));
        return (float) (EARTH_RADIUS * c);
    }
}
