// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.GroundOverlayOptions): a plain builder.
package com.amap.api.maps.model;

/** Describes an image laid on the ground, to add with AMap.addGroundOverlay. */
public final class GroundOverlayOptions {

    private float anchorU = 0.5f;
    private float anchorV = 0.5f;
    private float transparency;
    private BitmapDescriptor image;
    private LatLng location;
    private float width;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    /** 0 opaque .. 1 fully transparent. */
    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** The anchor point and the image width in metres. */
    public GroundOverlayOptions position(LatLng location, float width) {
        this.location = location;
        this.width = width;
        return this;
    }

    public float getTransparency() {
        return transparency;
    }

    public LatLng getLocation() {
        return location;
    }

    public float getWidth() {
        return width;
    }
}
