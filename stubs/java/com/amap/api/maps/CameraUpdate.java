// Stand-in for the AMap 3D map SDK (com.amap.api.maps.CameraUpdate): carries a camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A camera move, made by {@link CameraUpdateFactory}. */
public final class CameraUpdate {

    private final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
