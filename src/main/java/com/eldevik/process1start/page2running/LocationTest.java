package com.eldevik.process1start.page2running;

import com.amap.api.maps.model.LatLng;

/**
 * Test helper for RunningActivity (the type of its unused field locationTest): hands a made-up
 * position to RunningActivity.onTestLocationChanged as if a fix had come in.
 */
class LocationTest {
    private final RunningActivity activity;

    LocationTest(RunningActivity activity) {
        this.activity = activity;
    }

    void moveTo(double latitude, double longitude) {
        activity.onTestLocationChanged(new LatLng(latitude, longitude));
    }
}
