// Stand-in for the AMap 3D map SDK (com.amap.api.maps.AMap): keeps the camera position and the overlays
// it is given, and asks its MapView to redraw (the real renderer is native).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map controller of a {@link MapView}. */
public final class AMap {

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
    private CameraPosition cameraPosition;

    private final Circle.RemoveCallback remover = new Circle.RemoveCallback() {
        @Override
        public void onRemove(Object overlay) {
            synchronized (AMap.this) {
                circles.remove(overlay);
                polylines.remove(overlay);
                groundOverlays.remove(overlay);
            }
            redraw();
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    private void redraw() {
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        synchronized (this) {
            cameraPosition = update.getCameraPosition();
        }
        redraw();
    }

    /** The last position given to moveCamera (null before the first). */
    public synchronized CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, remover);
        synchronized (this) {
            circles.add(circle);
        }
        redraw();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, remover);
        synchronized (this) {
            polylines.add(polyline);
        }
        redraw();
        return polyline;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, remover);
        synchronized (this) {
            groundOverlays.add(overlay);
        }
        redraw();
        return overlay;
    }

    /** Circles on the map now (a copy; removed ones are gone). */
    public synchronized List<Circle> getCircles() {
        return new ArrayList<Circle>(circles);
    }

    /** Polylines on the map now (a copy). */
    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** Ground overlays on the map now (a copy). */
    public synchronized List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<GroundOverlay>(groundOverlays);
    }
}
