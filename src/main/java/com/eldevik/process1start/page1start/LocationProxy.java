package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.eldevik.runkansoon.R;

/**
 * Drives the map view and a continuous AMap location client. It moves the camera to each accepted
 * fix and forwards the fix to the callback.
 */
class LocationProxy implements AMapLocationListener {

    private AMap aMap;
    private final MapView mapView;
    private LatLng startLatLng;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private final LocationInterface callback;

    /**
     * initialize the LocationProxy
     *
     * @param activity the out Activity, needs the activity in
     *                 order to get findViewById method
     * @param callback the callback, passes back the current AMapLocation
     */
    public LocationProxy(Activity activity, LocationInterface callback) {
        this.callback = callback;

        mapView = (MapView) activity.findViewById(R.id.map);
        // aMap is always null at this point in the constructor, so this block runs once per
        // instance.
        if ( aMap == null ) {
            aMap = mapView.getMap();

            // zoomed-out initial camera until the first location fix arrives
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(34.341568,
                    108.940174), 1.0F, 0, 0)));

            // The application context keeps the location client from holding on to the activity.
            locationClient = new AMapLocationClient(activity.getApplicationContext());
            locationOption = new AMapLocationClientOption();

            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationListener(this);
            locationOption.setOnceLocation(false);
            locationOption.setGpsFirst(true);
            // With setOnceLocation(false), fixes are requested about every 2000 ms, i.e. every 2
            // seconds.
            locationOption.setInterval(2000);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * set proxy oncreate method
     *
     * @param bundle the bundle
     */
    public void onCreate(Bundle bundle) {
        mapView.onCreate(bundle);
    }

    /**
     * set proxy onresume method
     */
    public void onResume() {
        mapView.onResume();
    }

    /**
     * set proxy onpause method
     */
    public void onPause() {
        mapView.onPause();
    }

    /**
     * set proxy onsaveinstancestate method
     *
     * @param outState the bundle to save instance
     */
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * set proxy ondestroy method
     */
    public void onDestroy() {
        mapView.onDestroy();
        // The null check makes a repeated onDestroy a no-op for the location client.
        if ( locationClient != null ){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * make the map view visible
     */
    public void setMapVisible() {
        mapView.setVisibility(View.VISIBLE);
    }

    /**
     * make the map view invisible
     */
    public void setMapInvisible() {
        mapView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Drops fixes with near-zero accuracy or with both coordinates near zero. Such fixes do
        // not move the camera, do not change startLatLng and do not reach the callback. Example:
        // (0.00005, -0.00003) is dropped, but (0.00005, 12.0) passes.
        if ( aMapLocation.getAccuracy() < 0.0001 ||
                (Math.abs(aMapLocation.getLatitude()) < 0.0001 && Math.abs(aMapLocation.getLongitude()) < 0.0001) )
            return;

        // Stays null until the first accepted fix.
        startLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // Zoom 15 shows the street level around the runner, against zoom 1.0 for the initial
        // camera.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(startLatLng, 15, 0, 0)));
        callback.onLocationChanged(aMapLocation);
    }

    /**
     * get start point coordinates
     *
     * @return start latitude & longitude
     */
    public LatLng getStartLatLng() {
        // Null until a fix has been accepted.
        return startLatLng;
    }

    /**
     * callback class
     */
    public interface LocationInterface {
        void onLocationChanged(AMapLocation aMapLocation);
    }

}
