/*
 * Writes run files through FinishActivityModel.saveToFile and opens FinishActivity or
 * TreadmillFinishActivity on them, passing the fileName and from extras the app passes. The tests
 * then check the figures, kilometre rows, map overlays and graph models the screens build from the
 * file. Helpers read the shown texts by view id and pull each LineGraphView's model out of its
 * private field by reflection. One test reaches the screens the app's way, from history rows after
 * logging in against the stub server. The others launch the screens directly, including on a
 * missing file and on a corrupt one. Screenshots are written under target.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.entity.Coordinate;
import com.eldevik.library.finish.activity.FinishActivity;
import com.eldevik.library.finish.activity.TreadmillFinishActivity;
import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.finish.model.KilometerListItem;
import com.eldevik.library.finish.model.LineGraphViewModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.ui.LineGraphView;
import com.eldevik.library.util.HeatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The finish screens show a run's file, right after the run (from 1) and from history (from 2). */
@RunWith(RobolectricTestRunner.class)
public class FinishScreensTest {

    /**
     * Run start in epoch seconds. It is also the run file's name, and START + 86400 names a second
     * run one day later.
     */
    private static final int START = 1700000000;

    /** 21 fixes: 10 steps of 0.0005° north, then 10 east. */
    private static List<LatLng> track() {
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i <= 20; i++) {
            // Fixes i = 0..10 move north only and i = 10..20 move east only, so the corner lies
            // between fixes 10 and 11. For example, i = 20 gives (39.905, 116.405).
            track.add(new LatLng(39.9 + 0.0005 * Math.min(i, 10), 116.4 + 0.0005 * Math.max(i - 10, 0)));
        }
        return track;
    }

    /** Ten 10-second samples first, first + step, ... */
    private static List<Double> series(double first, double step) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // For example, series(140, 1) is 140..149 with mean 144.5, shown as 144, and
            // series(150, 2) is 150..168 with mean 159.
            values.add(first + step * i);
        }
        return values;
    }

    private static KilometerListItem kilometre(int index, int duration, int heartRate) {
        KilometerListItem item = new KilometerListItem();
        item.index = index;
        item.duration = duration;
        // Minutes per kilometre: 300 s gives 5.0, shown as 5'00''. A 0 s kilometre gives pace 0.
        item.averagePace = duration / 60.0;
        item.averageHeartRate = heartRate;
        return item;
    }

    /** The run file as RunningActivityModel writes it at the run's end; returns its name. */
    private static String saveRun(int start, List<LatLng> track, List<Double> heartRate, List<KilometerListItem> kms,
                                  double distance, int time, int mode) throws Exception {
        // Only the heart rate varies by caller; the other three series are fixed, so every run
        // shows the same cadence, 169 (the mean of 165..174 is 169.5). An empty track gives a null
        // first point.
        new FinishActivityModel(track, heartRate, series(50, 1), series(165, 1), series(5, 0.1), kms, distance,
                HeatUtils.calculateCalorie(distance), time, "自由跑", 0, start,
                track.isEmpty() ? null : track.get(0), mode).saveToFile("" + start);
        // The start time as text, the same name saveToFile was given.
        return "" + start;
    }

    /** Opens a finish screen with the extras the run screens (from 1) and HistoryAdapter (from 2) give. */
    private static Activity open(Class<? extends Activity> screen, String fileName, int from) {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("from", from);
        // AppDriver.launch creates, starts and resumes the screen, so the file has been read and
        // shown by the time this returns.
        return AppDriver.launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Distance, duration, pace, calories, heart rate, cadence as shown. */
    private static List<String> figures(Activity a) {
        View root = a.getWindow().getDecorView();
        return Arrays.asList(text(root, R.id.finishDistanceTextView), text(root, R.id.finishDurationTextView),
                text(root, R.id.finishPaceTextView), text(root, R.id.finishCalorieTextView),
                text(root, R.id.finishHeartRateTextView), text(root, R.id.finishStepFrequencyTextView));
    }

    /** Rows of the kilometre list: number, pace, time so far, heart rate. */
    private static List<List<String>> kilometres(Activity a) {
        ViewGroup list = a.findViewById(R.id.finishKilometerLayout);
        List<List<String>> rows = new ArrayList<>();
        // Rows are read from child 2 on; the first two children of the layout are not taken as
        // kilometre rows.
        for (int i = 2; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(Arrays.asList(text(row, R.id.finishKilometerIndexTextView), text(row, R.id.finishKilometerPaceTextView),
                    text(row, R.id.finishKilometerTimeTextView), text(row, R.id.finishKilometerHeartRateTextView)));
        }
        return rows;
    }

    private static LineGraphViewModel graph(Activity a, int id) throws Exception {
        // The model is private in LineGraphView, so it is read by reflection; if the field is
        // renamed, getDeclaredField throws.
        Field field = LineGraphView.class.getDeclaredField("lineGraphViewModel");
        field.setAccessible(true);
        return (LineGraphViewModel) field.get(a.findViewById(id));
    }

    private static String date(int start) {
        // Multiplying by 1000L keeps the product a long, because 1700000000 * 1000 overflows int.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(start * 1000L));
    }

    @Test
    public void outdoorRunShowsFiguresTrackGraphsAndKilometres() throws Exception {
        List<KilometerListItem> kms = Arrays.asList(kilometre(1, 300, 145), kilometre(2, 310, 150));
        Activity finish = open(FinishActivity.class, saveRun(START, track(), series(140, 1), kms, 2350, 720, 2), 1);

        assertEquals("户外跑", text(finish.getWindow().getDecorView(), R.id.finishTitleTextView));
        assertTrue(AppDriver.texts(finish).containsAll(Arrays.asList("自由跑", date(START))));
        // 720 s over 2350 m: 306 s/km; 60 kg x 2350 m x 1.036 = 146076 cal; means of 140..149 and 165..174.
        assertEquals(Arrays.asList("2.35", "00:12:00", "5'06''", "146.1", "144", "169"), figures(finish));
        // The time column is cumulative: 300 s, then 300 + 310 = 610 s shown as 00:10:10. A 310 s
        // kilometre shows a pace of 5'10''.
        assertEquals(Arrays.asList(Arrays.asList("1", "5'00''", "00:05:00", "145"),
                Arrays.asList("2", "5'10''", "00:10:10", "150")), kilometres(finish));

        // The straight legs are simplified away: start, both ends of the corner, end.
        AMap map = ((MapView) finish.findViewById(R.id.map)).getMap();
        List<LatLng> t = track();
        assertEquals(Arrays.asList(t.get(0), t.get(10), t.get(11), t.get(20)), map.getPolylines().get(0).getPoints());
        GroundOverlayOptions marker = map.getGroundOverlays().get(0).getOptions();
        // The start marker is a ground overlay placed at the first fix.
        assertEquals(t.get(0), marker.getLocation());

        // Each graph has one point a sample and the run's time; the scales follow the data.
        String[][] scales = {{"0", "150"}, {"20", "0"}, {"30", "70"}, {"0", "200"}};
        int[] ids = {R.id.finishHeartRateGraph, R.id.finishPaceGraph, R.id.finishAltitudeGraph, R.id.finishStepFrequencyGraph};
        for (int i = 0; i < 4; i++) {
            LineGraphViewModel g = graph(finish, ids[i]);
            assertEquals(10, g.getCoordinateList().size());
            // Marker 4 is the last x-axis marker: the run's 720 s, shown as 12:00.
            assertEquals("12:00", g.getXAxisMarkers()[4]);
            assertEquals(scales[i][0], g.getYAxisMarkers()[0]);
            assertEquals(scales[i][1], g.getYAxisMarkers()[4]);
        }
        AppDriver.screenshot(finish, new File("target/finish-outdoor.png"));

        finish.findViewById(R.id.finishDoneButton).performClick();
        // When opened with from 1, the done button finishes the screen.
        assertTrue(finish.isFinishing());
    }

    @Test
    public void treadmillRunShowsFiguresAndGraphsWithoutMap() throws Exception {
        // A treadmill run: no fixes and no kilometres, the entered 3 km over 21 minutes.
        Activity finish = open(TreadmillFinishActivity.class,
                saveRun(START, new ArrayList<LatLng>(), series(150, 2), new ArrayList<KilometerListItem>(), 3000, 1260, 1), 1);

        assertEquals("跑步机", text(finish.getWindow().getDecorView(), R.id.finishTitleTextView));
        // 1260 s over 3000 m is 420 s/km, shown as 7'00''. By the outdoor test's rule, 60 x 3000 x
        // 1.036 = 186480 cal, shown as 186.5. The heart rate 150..168 averages 159.
        assertEquals(Arrays.asList("3.00", "00:21:00", "7'00''", "186.5", "159", "169"), figures(finish));
        // With no fixes and no kilometres, the map and the kilometre list are both hidden.
        assertEquals(View.GONE, finish.findViewById(R.id.map).getVisibility());
        assertEquals(View.GONE, finish.findViewById(R.id.finishKilometerLayout).getVisibility());
        assertEquals("21:00", graph(finish, R.id.finishHeartRateGraph).getXAxisMarkers()[4]);
        // With heart rate reaching 168 the top marker rises to 200, where data up to 149 topped
        // out at 150.
        assertEquals("200", graph(finish, R.id.finishHeartRateGraph).getYAxisMarkers()[4]);
        AppDriver.screenshot(finish, new File("target/finish-treadmill.png"));
    }

    private static Bitmap draw(View view) {
        // Needs a laid-out view, because createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void steadyHeartRateStaysInsideTheGridAndNewDataRedrawsAlone() throws Exception {
        Activity finish = open(TreadmillFinishActivity.class,
                saveRun(START, new ArrayList<LatLng>(), series(140, 0), new ArrayList<KilometerListItem>(), 3000, 1260, 1), 1);
        LineGraphViewModel g = graph(finish, R.id.finishHeartRateGraph);
        // Flat data at 140 still gets a top of 150, and every point lies below four grid
        // intervals, so the line stays inside the grid.
        assertEquals("150", g.getYAxisMarkers()[4]);
        for (Coordinate point : g.getCoordinateList()) {
            assertTrue(point.y < 4 * LineGraphView.horizontalLinePixelInterval);
        }

        // Drawn, then given other data: the next drawing is that of the other data alone.
        LineGraphView view = finish.findViewById(R.id.finishHeartRateGraph);
        draw(view);
        // New data for a view that has already drawn. The fresh view has never drawn, so equal
        // bitmaps show that nothing of the old line is left behind.
        view.setData(series(100, 0), 1260, LineGraphViewModel.HEART_RATE);
        LineGraphView fresh = new LineGraphView(finish);
        fresh.setData(series(100, 0), 1260, LineGraphViewModel.HEART_RATE);
        // Laid out to the same size so that the two bitmaps can be compared pixel by pixel.
        fresh.layout(0, 0, view.getWidth(), view.getHeight());
        assertTrue(draw(view).sameAs(draw(fresh)));
    }

    @Test
    public void historyRecordsReopenTheirOwnFinishScreens() throws Exception {
        AppDriver.registerOnServer("13800000007", "secret7");
        // An outdoor file at START and a treadmill file one day later. The RecordPackage rows
        // below carry the same start times as their ids.
        saveRun(START, track(), series(140, 1), Collections.singletonList(kilometre(1, 300, 145)), 2350, 720, 2);
        saveRun(START + 86400, new ArrayList<LatLng>(), series(150, 2), new ArrayList<KilometerListItem>(), 3000, 1260, 1);
        for (int start : new int[]{START, START + 86400}) {
            RecordPackage record = new RecordPackage();
            record.setRecordPackageId(start);
            record.setRecordPackageDate("2023-11-" + (start == START ? 15 : 16));
            record.setRecordPackagePlanname("自由跑");
            record.setRecordPackageDistance(start == START ? 2350 : 3000);
            record.setRecordPackageDuration(start == START ? 720 : 1260);
            record.update();
        }
        BaseActivity.isHistoryRefreshingNeeded = true;
        Activity main = AppDriver.loginToMainTabs("13800000007", "secret7");
        ((android.widget.RadioButton) main.findViewById(R.id.main_history)).setChecked(true);
        // Two seconds of app time for the history tab to load before its list is read.
        AppDriver.idle(2000);
        // The history screen is an activity hosted inside the tab activity, so it is taken from
        // the local activity manager.
        Activity history = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
        ListView list = history.findViewById(R.id.listView);

        // Newest first under the month's title: the treadmill run, then the outdoor run.
        list.getAdapter().getView(1, null, list).performClick();
        // Followed from main, whose shadow records the start made from the hosted history screen.
        Activity treadmill = AppDriver.follow(main, 1000);
        assertTrue(treadmill instanceof TreadmillFinishActivity);
        assertEquals(Arrays.asList("3.00", "00:21:00", "7'00''", "186.5", "159", "169"), figures(treadmill));
        // When opened from history, the done button is hidden.
        assertEquals(View.GONE, treadmill.findViewById(R.id.finishDoneButton).getVisibility());

        list.getAdapter().getView(2, null, list).performClick();
        Activity outdoor = AppDriver.follow(main, 1000);
        assertEquals(FinishActivity.class, outdoor.getClass());
        assertEquals(Arrays.asList("2.35", "00:12:00", "5'06''", "146.1", "144", "169"), figures(outdoor));
        assertEquals(Collections.singletonList(Arrays.asList("1", "5'00''", "00:05:00", "145")), kilometres(outdoor));
        assertEquals(View.GONE, outdoor.findViewById(R.id.finishDoneButton).getVisibility());
        // The back button finishes the screen instead.
        outdoor.findViewById(R.id.back).performClick();
        assertTrue(outdoor.isFinishing());
    }

    @Test
    public void unreadableRunFileClosesTheScreenWithAToast() throws Exception {
        // No file was ever written under this name, so the screen finishes itself and shows a
        // toast.
        Activity missing = open(FinishActivity.class, "1600000000", 2);
        assertTrue(missing.isFinishing());
        assertEquals("读取运动记录文件失败", ShadowToast.getTextOfLatestToast());

        FileUtils.writeRunFile("1600000001", "{not json");
        // Cleared so the next assertion can only pass on a new toast.
        ShadowToast.reset();
        // The other screen and the other from value, so the failure path is covered for both.
        Activity corrupt = open(TreadmillFinishActivity.class, "1600000001", 1);
        assertTrue(corrupt.isFinishing());
        assertEquals("读取运动记录文件失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runWithoutDistanceDeviceOrTrackShowsPlaceholders() throws Exception {
        // Stood still at one fix, no device (heart rate 0), a kilometre of 0 s (pace written as 0).
        List<LatLng> oneFix = Collections.singletonList(new LatLng(39.9, 116.4));
        Activity finish = open(FinishActivity.class,
                saveRun(START, oneFix, series(0, 0), Collections.singletonList(kilometre(1, 0, 0)), 0, 30, 2), 1);

        // Zero distance shows pace -- and calories 0.0, and heart rate 0 shows --. The cadence
        // stays 169 from the fixed series.
        assertEquals(Arrays.asList("0.00", "00:00:30", "--", "0.0", "--", "169"), figures(finish));
        // A 0 s kilometre shows pace -- and time 00:00:00.
        assertEquals(Collections.singletonList(Arrays.asList("1", "--", "00:00:00", "--")), kilometres(finish));
        AMap map = ((MapView) finish.findViewById(R.id.map)).getMap();
        // A single fix draws no line, but the start marker and the camera are both placed on it.
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(oneFix.get(0), map.getGroundOverlays().get(0).getOptions().getLocation());
        assertEquals(oneFix.get(0), map.getCameraPosition().target);
        // The graphs draw with flat and empty-looking data.
        AppDriver.screenshot(finish, new File("target/finish-empty.png"));
    }
}
