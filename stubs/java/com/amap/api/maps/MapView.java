// Stand-in for the AMap 3D map SDK (com.amap.api.maps.MapView): a plain FrameLayout instead of the
// native map renderer. It paints a plain background and the overlays of its AMap (lines, circles, the
// start marker) around the camera target, so screenshots show the track; no map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

/** The map view (layout id "map"); lifecycle calls are accepted and do nothing. */
public class MapView extends FrameLayout {

    private static final int BACKGROUND = Color.rgb(0xEE, 0xEB, 0xE3);
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Does nothing here, unlike the SDK, which needs onCreate to be called before the map is set
     * up and shown; this view draws without it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        CameraPosition camera = map.getCameraPosition();
        if (camera == null || camera.target == null) {
            return;
        }
        // Lines, then ground overlays, then circles are drawn in this fixed order, with zIndex
        // ignored, unlike the SDK.
        for (Polyline line : map.getPolylines()) {
            PolylineOptions o = line.getOptions();
            List<LatLng> points = o.getPoints();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(o.getColor());
            paint.setStrokeWidth(o.getWidth());
            for (int i = 1; i < points.size(); i++) {
                float[] a = project(camera, points.get(i - 1));
                float[] b = project(camera, points.get(i));
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
        // Each ground overlay is drawn as a green disc as wide as the overlay, ignoring its image
        // and anchor, unlike the SDK, which draws the bitmap.
        for (GroundOverlay overlay : map.getGroundOverlays()) {
            GroundOverlayOptions o = overlay.getOptions();
            if (o.getLocation() == null) {
                continue;
            }
            float[] p = project(camera, o.getLocation());
            float r = Math.max(6f, (float) (o.getWidth() / 2 / metresPerPixel(camera)));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb((int) (255 * (1 - o.getTransparency())), 0x00, 0xC8, 0x6E));
            canvas.drawCircle(p[0], p[1], r, paint);
        }
        for (Circle circle : map.getCircles()) {
            CircleOptions o = circle.getOptions();
            if (o.getCenter() == null) {
                continue;
            }
            float[] p = project(camera, o.getCenter());
            float r = Math.max(2f, (float) (o.getRadius() / metresPerPixel(camera)));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.getFillColor());
            canvas.drawCircle(p[0], p[1], r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(o.getStrokeColor());
            paint.setStrokeWidth(o.getStrokeWidth());
            canvas.drawCircle(p[0], p[1], r, paint);
        }
    }

    /** Web-Mercator ground resolution at the camera's zoom (256-pixel tiles). */
    private static double metresPerPixel(CameraPosition camera) {
        double cos = Math.cos(Math.toRadians(camera.target.latitude));
        return EARTH_CIRCUMFERENCE * Math.max(cos, 1e-6) / (256.0 * Math.pow(2, camera.zoom));
    }

    /** Screen position of a point, the camera target in the middle of the view, north up. */
    private float[] project(CameraPosition camera, LatLng p) {
        // Camera tilt and bearing are ignored here, unlike the SDK's map, which tilts and rotates
        // the view.
        double mpp = metresPerPixel(camera);
        double metresPerDegreeLat = EARTH_CIRCUMFERENCE / 360.0;
        double metresPerDegreeLng = metresPerDegreeLat * Math.cos(Math.toRadians(camera.target.latitude));
        double dx = (p.longitude - camera.target.longitude) * metresPerDegreeLng / mpp;
        double dy = (p.latitude - camera.target.latitude) * metresPerDegreeLat / mpp;
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 - dy)};
    }
}
