// Stand-in for the AMap 3D map SDK (com.amap.api.maps.model.Polyline): a line shown on a stand-in AMap.
package com.amap.api.maps.model;

import java.util.List;

/** A line on the map (returned by AMap.addPolyline). */
public final class Polyline {

    private final PolylineOptions options;
    private final Circle.RemoveCallback owner;
    private boolean removed;

    /** Made by AMap.addPolyline. */
    public Polyline(PolylineOptions options, Circle.RemoveCallback owner) {
        this.options = options;
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
