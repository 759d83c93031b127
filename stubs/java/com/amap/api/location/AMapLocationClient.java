// Stand-in for the AMap location SDK (com.amap.api:location:4.7.0). The served SDK runs under
// Robolectric, but on its own threads it moves fixes into China's GCJ-02 coordinates and filters and
// delays them (a weak fix after a strong one never arrived), so a test cannot tell which fix the app
// sees. This client hands Android's GPS fixes (LocationManager, which Robolectric's
// ShadowLocationManager feeds) unchanged to the listener on the main thread, at most one per the
// option's interval as the platform counts it (the fixes' elapsed realtime).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/** Continuous location from the GPS provider. */
public class AMapLocationClient {

    private static final String TAG = "AMapLocationClient";

    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Kept, not copied: the app sets the interval after handing the option over. */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0,
                    gpsListener, Looper.getMainLooper());
            started = true;
        } catch (RuntimeException e) {
            // No location permission or no GPS provider: no fixes, as with the SDK.
            Log.i(TAG, "startLocation: " + e);
        }
    }

    public void stopLocation() {
        if (started) {
            locationManager.removeUpdates(gpsListener);
            started = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
