// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.GroundOverlay): an image shown on a stand-in AMap.
package com.amap.api.maps.model;

/** A ground overlay on the map. */
public final class GroundOverlay {

    private final GroundOverlayOptions options;
    private final Circle.RemoveCallback owner;
    private float zIndex;
    private boolean removed;

    /** Made by AMap.addGroundOverlay. */
    public GroundOverlay(GroundOverlayOptions options, Circle.RemoveCallback owner) {
        this.options = options;
        this.owner = owner;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public GroundOverlayOptions getOptions() {
        return options;
    }
}
