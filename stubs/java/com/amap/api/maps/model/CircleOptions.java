// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.CircleOptions): a plain builder.
package com.amap.api.maps.model;

/** Describes a circle to add with AMap.addCircle. */
public final class CircleOptions {

    private LatLng center;
    private double radius;
    private int strokeColor = 0xFF000000;
    private int fillColor = 0;
    private float strokeWidth = 10f;
    private float zIndex;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** Stroke width in pixels. */
    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    /**
     * The z-index is stored but never read back here, as this stub has no getZIndex, unlike the
     * SDK's CircleOptions.
     */
    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
