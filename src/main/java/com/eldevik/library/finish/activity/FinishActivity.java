package com.eldevik.library.finish.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.finish.model.KilometerListItem;
import com.eldevik.library.finish.model.LineGraphViewModel;
import com.eldevik.library.history.DouglasPeuckers;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.sdk.utils.TimeUtils;
import com.eldevik.library.ui.LineGraphView;
import com.eldevik.library.util.LineGraphUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Summary of an outdoor run: figures, track, line graphs and kilometres. Extras: "fileName" (run
 * file name = start time in epoch seconds) and "from" (1 = right after the run, 2 = from the
 * history list). Both ways back lead to the screen underneath (the main tabs: the run screen has
 * finished itself, or the history list); right after a run a "done" button ends the run's flow.
 */
public class FinishActivity extends Activity {

    public static final String EXTRA_FILE_NAME = "fileName";
    public static final String EXTRA_FROM = "from";
    public static final int FROM_RUN = 1;

    /** The run loaded from its file; null when it could not be read. */
    protected FinishActivityModel model;
    protected String fileName;
    protected int from;
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finish_activity);

        fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_RUN);
        model = loadModel(fileName);
        if (model == null) {
            Toast.makeText(this, getString(R.string.read_file_failure), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.finishTitleTextView)).setText(getScreenTitle());
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.back).setOnClickListener(close);
        View doneButton = findViewById(R.id.finishDoneButton);
        doneButton.setOnClickListener(close);
        doneButton.setVisibility(from == FROM_RUN ? View.VISIBLE : View.GONE);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        if (hasTrack()) {
            drawTrack(mapView, model);
        } else {
            mapView.setVisibility(View.GONE);
        }
        showSummary(model);
        showGraphs(model);
        showKilometers(model.getKilometers());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /** Title over the summary. */
    protected String getScreenTitle() {
        return getString(R.string.misc_finish_title_outdoor);
    }

    /** Whether the run has a GPS track to draw (not on the treadmill). */
    protected boolean hasTrack() {
        return true;
    }

    protected void showSummary(FinishActivityModel model) {
        ((TextView) findViewById(R.id.finishPlanNameTextView)).setText(model.getPlanName());
        if (model.getStartTime() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            setText(R.id.finishStartTimeTextView, format.format(new Date(model.getStartTime() * 1000L)));
        }
        double distance = model.getTotalDistance();
        int time = model.getTotalTime();
        setText(R.id.finishDistanceTextView, NumberUtils.doubleDigitFormat.format(distance / 1000));
        setText(R.id.finishDurationTextView, TimeUtils.intToTime(time));
        // Seconds per kilometre over the whole run; none without a distance.
        setText(R.id.finishPaceTextView, distance > 0 ? TimeUtils.intToPace((int) (time * 1000.0 / distance)) : null);
        setText(R.id.finishCalorieTextView, NumberUtils.singleDigitFormat.format(model.getTotalCalorie() / 1000.0));
        // Plain means of the 10-second samples, as the run's record stores them.
        setText(R.id.finishHeartRateTextView, positive((int) average(model.getHeartRate())));
        setText(R.id.finishStepFrequencyTextView, positive((int) average(model.getStepFrequency())));
    }

    private void showGraphs(FinishActivityModel model) {
        int time = model.getTotalTime();
        setGraph(R.id.finishHeartRateGraph, model.getHeartRate(), time, LineGraphViewModel.HEART_RATE);
        setGraph(R.id.finishPaceGraph, model.getPace(), time, LineGraphViewModel.PACE);
        setGraph(R.id.finishAltitudeGraph, model.getAltitude(), time, LineGraphViewModel.ALTITUDE);
        setGraph(R.id.finishStepFrequencyGraph, model.getStepFrequency(), time, LineGraphViewModel.STEP_FREQUENCY);
    }

    /** Smoothens a copy (the graph model also clamps paces in place) and hands it to the graph. */
    private void setGraph(int id, List<Double> values, int time, int mode) {
        List<Double> data = new ArrayList<>(values);
        LineGraphUtils.smoothen(data);
        ((LineGraphView) findViewById(id)).setData(data, time, mode);
    }

    private void showKilometers(List<KilometerListItem> kilometers) {
        ViewGroup layout = (ViewGroup) findViewById(R.id.finishKilometerLayout);
        if (kilometers.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        int totalTime = 0;
        for (KilometerListItem item : kilometers) {
            totalTime += item.duration;
            View row = inflater.inflate(R.layout.finish_kilometer_item, layout, false);
            ((TextView) row.findViewById(R.id.finishKilometerIndexTextView)).setText("" + item.index);
            // A kilometre's duration is its pace in seconds per kilometre.
            ((TextView) row.findViewById(R.id.finishKilometerPaceTextView))
                    .setText(item.duration > 0 ? TimeUtils.intToPace(item.duration) : getString(R.string.lib_heart_rate_placeholder));
            ((TextView) row.findViewById(R.id.finishKilometerTimeTextView)).setText(TimeUtils.intToTime(totalTime));
            ((TextView) row.findViewById(R.id.finishKilometerHeartRateTextView)).setText(positive(item.averageHeartRate));
            layout.addView(row);
        }
    }

    /**
     * The track simplified (Douglas-Peucker, then trimmed) as one line, the start marker on the
     * first point (or on the start position when there is no track), the camera over all of it.
     */
    private void drawTrack(MapView mapView, FinishActivityModel model) {
        List<LatLng> track = new ArrayList<>(model.getLocations());
        DouglasPeuckers.douglasPeukers(track, 0, track.size() - 1);
        DouglasPeuckers.trim(track);
        LatLng start = track.isEmpty() ? model.getStartLatLng() : track.get(0);
        if (start == null) {
            return;
        }
        if (track.size() > 1) {
            mapView.getMap().addPolyline(new PolylineOptions()
                    .add(track.toArray(new LatLng[track.size()]))
                    .color(getResources().getColor(R.color.main_color))
                    .width(12)
                    .zIndex(20));
        }
        mapView.getMap().addGroundOverlay(new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .transparency(0.1f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.running_start))
                .position(start, 20))
                .setZIndex(30);
        mapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(fitCamera(track, start)));
    }

    /** Centre of the track's bounds and the largest zoom (at most 18) that shows it in the map's 200dp. */
    private CameraPosition fitCamera(List<LatLng> track, LatLng start) {
        double south = start.latitude, north = south, west = start.longitude, east = west;
        for (LatLng p : track) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        LatLng centre = new LatLng((south + north) / 2, (west + east) / 2);
        double metresPerDegree = 40075016.686 / 360;
        double height = (north - south) * metresPerDegree;
        double width = (east - west) * metresPerDegree * Math.cos(Math.toRadians(centre.latitude));
        // Metres per pixel needed, with a margin; the map is as wide as the screen and 200dp high.
        double metresPerPixel = 1.3 * Math.max(width / ScreenUtils.getScreenWidth(this),
                height / ScreenUtils.dip2px(this, 200));
        double zoom = 18;
        if (metresPerPixel > 0) {
            zoom = Math.log(40075016.686 * Math.cos(Math.toRadians(centre.latitude)) / (256 * metresPerPixel)) / Math.log(2);
        }
        return new CameraPosition(centre, (float) Math.max(3, Math.min(18, zoom)), 0, 0);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text != null ? text : getString(R.string.lib_heart_rate_placeholder));
    }

    /** The number, or the "--" placeholder when it is not above 0 (no device data). */
    private String positive(int value) {
        return value > 0 ? "" + value : getString(R.string.lib_heart_rate_placeholder);
    }

    private static double average(List<Double> values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return values.isEmpty() ? 0 : sum / values.size();
    }

    private static FinishActivityModel loadModel(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        try {
            String content = FileUtils.readRunFile(fileName);
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            return FinishActivityModel.fromJson(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
