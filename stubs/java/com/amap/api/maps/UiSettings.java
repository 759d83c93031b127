// Stand-in for the AMap 3D map SDK (com.amap.api.maps.UiSettings): remembers the settings only.
package com.amap.api.maps;

/** The map's on-screen controls. */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
