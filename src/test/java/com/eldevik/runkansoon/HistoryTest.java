/*
 * Robolectric tests drive the app's history tab, its statistics screen and its record sync against
 * a stub API server. setUp resets the server, registers the account and logs in a second HTTP
 * client, whose session cookie sits in the cookie field, so call can plant records and run files
 * as another phone of the same account. phoneRun writes records straight into this phone's local
 * store instead. Each test builds screens through AppDriver, lets the app run with waitFor or
 * idle, then checks shown text, started activities, local record flags and what the server holds.
 * call only works after setUp's login has filled cookie.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.finish.activity.FinishActivity;
import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.finish.model.KilometerListItem;
import com.eldevik.library.history.HistoryStatisticsActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.event.RefreshBarChartEvent;
import com.eldevik.library.ui.BarChartView;
import com.ypy.eventbus.EventBus;
import com.eldevik.stubserver.ApiServer;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** The history tab, record files, record sync, statistics. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The app's login and the test's own client use this same account, so records planted through
     * call are what the app's sync brings down.
     */
    private static final String ACCOUNT = "13800000008";
    private static final String PASSWORD = "run12345";
    /** 2024-03-05 08:00 (Tuesday) and 2024-04-12 18:30 (Friday), local time, epoch seconds. */
    private static final int MARCH = time(2024, 3, 5, 8, 0);
    /**
     * Both constants come from time, so they follow the default time zone, as do the dates the app
     * shows.
     */
    private static final int APRIL = time(2024, 4, 12, 18, 30);

    private String cookie;

    /**
     * clear() zeroes every field first, so seconds and milliseconds are 0; month - 1 is needed
     * because Calendar months start at 0, so time(2024, 3, 5, 8, 0) sets month index 2. The
     * millisecond value is divided down to epoch seconds and cast to int.
     */
    private static int time(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /**
     * The server is started once if needed and reset before every test, and the test client logs
     * in again, so no session or record is left over from an earlier test.
     */
    @Before
    public void setUp() throws IOException {
        ApiServer.startIfNeeded();
        ApiServer.reset();
        AppDriver.registerOnServer(ACCOUNT, PASSWORD);
        // cookie is nulled first so the login request goes out without a stale cookie; the login
        // answer's Set-Cookie then fills it for every later call.
        cookie = null;
        call("/user/login/", "{\"username\":\"" + ACCOUNT + "\",\"password\":\"" + PASSWORD + "\",\"usertype\":0}");
    }

    /** POSTs as the account's other phone (its own session cookie); returns the answer. */
    private JSONObject call(String path, String json) throws IOException {
        // Every request is a POST of a JSON body to the fixed stub host; the path picks the
        // endpoint.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8888" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Only the name=value part before the first ';' is kept, dropping cookie attributes; an
        // answer without Set-Cookie leaves the current cookie as it was.
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            cookie = setCookie.split(";")[0];
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole body as one token. An empty body,
            // an HTTP error status that makes getInputStream throw, or a JSON parse error all
            // reach the caller as IOException.
            return new JSONObject(s.useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Builds the JSON text of a run file with empty track and kilometer lists; arguments go to the
     * model in the order distance, calorie, seconds, so serverRuns passes calorie 180000 and
     * seconds 1200 for March.
     */
    private static String runFile(int start, int distance, int calorie, int seconds, int mode) throws Exception {
        return new FinishActivityModel(new ArrayList<LatLng>(), new ArrayList<Double>(), new ArrayList<Double>(),
                new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<KilometerListItem>(), distance,
                calorie, seconds, "自由跑", 0, start, null, mode).toJson().toString();
    }

    /** The other phone stores a record and (unless file is null) its run file on the server. */
    private void serverRun(int start, int distance, int seconds, int heat, String plan, String file) throws Exception {
        // heart_rate, speed and pace are fixed; the figures the tests check come only from time,
        // duration, distance and heat.
        JSONObject record = new JSONObject().put("plan_name", plan).put("time", start).put("duration", seconds)
                .put("distance", distance).put("heart_rate", 150).put("heat", heat).put("speed", 2).put("pace", 170);
        call("/run/record/", new JSONObject().put("syn_time", 0).put("records", new JSONArray().put(record)).toString());
        if (file != null) {
            // The record's start time doubles as record_id, so the app can fetch this file by the
            // record's id.
            call("/oss/upload_run_data/", new JSONObject().put("record_id", start).put("content", file).toString());
        }
    }

    private void serverRuns() throws Exception {
        // March: 3000 m in 1200 s with heat 180000 and plan 初学者5公里; April: 5000 m in 1800 s with
        // heat 300000. Together that is 8000 m, 3000 s and heat 480000.
        serverRun(MARCH, 3000, 1200, 180000, "初学者5公里", runFile(MARCH, 3000, 180000, 1200, 2));
        serverRun(APRIL, 5000, 1800, 300000, "自由跑", runFile(APRIL, 5000, 300000, 1800, 2));
    }

    /** A run finished on this phone: its run file and its record, as RunningActivityModel saves them. */
    private static void phoneRun(int start, int distance, int seconds, int mode) throws Exception {
        // Calorie and heat are both distance * 60, so 4000 m gives 240000; the file is saved under
        // the start time written as a decimal string.
        new FinishActivityModel(new ArrayList<LatLng>(), new ArrayList<Double>(), new ArrayList<Double>(),
                new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<KilometerListItem>(), distance,
                distance * 60, seconds, "自由跑", 0, start, null, mode).saveToFile("" + start);
        RecordPackage record = new RecordPackage();
        record.setRecordPackageId(start);
        record.setRecordPackageDistance(distance);
        record.setRecordPackageDuration(seconds);
        record.setRecordPackageHeat(distance * 60);
        Calendar c = Calendar.getInstance();
        // start * 1000L is long arithmetic, so the seconds-to-milliseconds product cannot overflow
        // int.
        c.setTimeInMillis(start * 1000L);
        // The date is built without zero padding, for example 2024-4-20 for a run on April 20.
        record.setRecordPackageDate(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE));
        record.setRecordPackagePlanname("自由跑");
        record.update();
    }

    /** From the app's start, logged in: the history tab, after its sync has been answered. */
    private Activity historyTab() {
        // Checking the history radio button switches the main tab; the wait for a nonzero record
        // sync time means a sync answer has been stored before the screen is read.
        Activity main = AppDriver.loginToMainTabs(ACCOUNT, PASSWORD);
        com.eldevik.library.MainActivity.radioGroup.check(R.id.main_history);
        waitFor(() -> PreferencesManager.getRecordSyncTime() > 0);
        Activity history = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
        assertTrue(history instanceof RunHistoryActivity);
        return history;
    }

    /** Lets the app run (up to 10 s) until done holds, then a little longer for the screens. */
    private static void waitFor(BooleanSupplier done) {
        // The condition is tested before each 100 ms step, up to 100 steps (10 s). A timeout does
        // not fail here, so the caller's assertions report it; the final 300 ms always runs so
        // screens can redraw.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppDriver.idle(100);
        }
        AppDriver.idle(300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list's row showing the record of this start time. */
    private static View row(Activity history, int start) {
        // Only rows that currently exist as ListView children are searched.
        ListView list = history.findViewById(R.id.listView);
        // APRIL formats as "24-04-12", the form the row's time text uses.
        String date = new java.text.SimpleDateFormat("yy-MM-dd", java.util.Locale.CHINA).format(start * 1000L);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView time = list.getChildAt(i).findViewById(R.id.timeTextView);
            if (time != null && date.equals(time.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + date + " in " + AppDriver.texts(history));
    }

    @Test
    public void historyTabShowsTotalsMonthTitlesAndRows() throws Exception {
        // Totals follow from serverRuns: 8000 m shows as "8.00", 3000 s as "00:50:00", heat 480000
        // as "480.0", and two run days as "2".
        serverRuns();
        Activity history = historyTab();
        assertEquals("8.00", text(history, R.id.totalDistanceTextView));
        assertEquals("00:50:00", text(history, R.id.totalTrainingTimeTextView));
        assertEquals("480.0", text(history, R.id.totalCalorieTextView));
        assertEquals("2", text(history, R.id.dayCountTextView));
        List<String> texts = AppDriver.texts(history);
        // april > 0 checks that header texts come before the first month title; rows follow newest
        // first, each row after its month title.
        int april = texts.indexOf("2024-4");
        assertTrue(texts.toString(), april > 0);
        assertEquals(List.of("2024-4", "5.00公里", "5.00公里", "00:30:00", "300.0千卡", "24-04-12",
                "2024-3", "3.00公里", "3.00公里", "00:20:00", "180.0千卡", "24-03-05"),
                texts.subList(april, texts.size()));
        View image = row(history, MARCH).findViewById(R.id.historyItemImageView);
        // The March record's plan 初学者5公里 selects the beginner drawable for its row image.
        assertEquals(R.drawable.history_beginner_5km, shadowOf(image.getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.no_history_layout).getVisibility());
    }

    @Test
    public void recordWithoutLocalFileIsDownloadedThenOpens() throws Exception {
        serverRuns();
        Activity history = historyTab();
        // readRunFile gives "" here, showing the April file is not on the phone before the click.
        assertEquals("", FileUtils.readRunFile("" + APRIL));
        row(history, APRIL).performClick();
        // follow waits up to 10 s for the next started activity, which covers the download of the
        // run file before the finish screen opens.
        Activity finish = AppDriver.follow(history, 10000);
        assertEquals(FinishActivity.class, finish.getClass());
        assertEquals("" + APRIL, finish.getIntent().getStringExtra("fileName"));
        // The downloaded file equals, byte for byte, the text the other phone uploaded.
        assertEquals(runFile(APRIL, 5000, 300000, 1800, 2), FileUtils.readRunFile("" + APRIL));
    }

    @Test
    public void historyScreenMadeAnewWhileARecordDownloadsDropsItsResult() throws Exception {
        serverRuns();
        Activity history = historyTab();
        row(history, APRIL).performClick();
        // The screen is made anew (as on rotation) before the run file arrives.
        Activity again = AppDriver.launch(RunHistoryActivity.class, new Intent());
        waitFor(() -> {
            try {
                return !FileUtils.readRunFile("" + APRIL).isEmpty();
            } catch (IOException e) {
                return false;
            }
        });
        assertNull(shadowOf(history).peekNextStartedActivity());
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void emptyRunFileGivesReadFailureToast() throws Exception {
        // The run file is uploaded with empty content, so the download succeeds but the file
        // cannot be read.
        serverRun(APRIL, 5000, 1800, 300000, "自由跑", "");
        Activity history = historyTab();
        row(history, APRIL).performClick();
        waitFor(() -> "读取运动记录文件失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("读取运动记录文件失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(history).peekNextStartedActivity());
    }

    @Test
    public void syncSendsPhoneRecordsAndFilesAndBringsServerRecords() throws Exception {
        int phone = time(2024, 4, 20, 7, 0);
        // This run exists only on the phone, and the April server record has no file, so sync has
        // to go both ways.
        phoneRun(phone, 4000, 1500, 2);
        serverRun(APRIL, 5000, 1800, 300000, "自由跑", null);
        Activity history = historyTab();
        // isossupload becoming 1 marks that the phone's run file was sent.
        waitFor(() -> RecordPackage.selectByRecordPackageId(phone).getRecordPackageIsossupload() == 1);
        row(history, APRIL);
        row(history, phone);
        // 4000 m from the phone plus 5000 m from the server make "9.00".
        assertEquals("9.00", text(history, R.id.totalDistanceTextView));
        JSONArray onServer = call("/run/record/", "{\"syn_time\":0,\"records\":[]}").getJSONArray("records");
        assertEquals(2, onServer.length());
        // Index 1 is the phone's April 20 record, after the April 12 record already on the server.
        assertEquals(phone, onServer.getJSONObject(1).getInt("time"));
        assertEquals(4000, onServer.getJSONObject(1).getInt("distance"));
        assertEquals(FileUtils.readRunFile("" + phone),
                call("/oss/download_run_data/", "{\"record_id\":" + phone + "}").getString("content"));
        RecordPackage record = RecordPackage.selectByRecordPackageId(phone);
        assertEquals(1, record.getRecordPackageIsupload());
        assertEquals(1, record.getRecordPackageIsossupload());
    }

    @Test
    public void statisticsShowsDayWeekMonthBarsAndScrollSelectsABar() throws Exception {
        serverRuns();
        Activity history = historyTab();
        history.findViewById(R.id.statisticsImageView).performClick();
        Activity statistics = AppDriver.follow(history, 500);
        assertEquals(HistoryStatisticsActivity.class, statistics.getClass());
        AppDriver.idle(1000);
        RecyclerView chart = statistics.findViewById(R.id.recyclerView);
        // Day mode on two runs gives four chart items.
        assertEquals(4, chart.getAdapter().getItemCount());
        // April 12: 1800 s over 5 km is 360 s/km, shown 6'00''; 5 km in half an hour is 10.0 km/h;
        // heat 300000 shows as 300.
        assertFigures(statistics, "4.12", "5.00公里", "00:30:00", "6'00''", "300", "10.0");

        // Scrolling far left selects the March bar: 1200 s over 3 km is 400 s/km, shown 6'40'',
        // and 3 km in a third of an hour is 9.0.
        chart.scrollBy(-10000, 0);
        AppDriver.idle(500);
        assertFigures(statistics, "3.5", "3.00公里", "00:20:00", "6'40''", "180", "9.0");

        statistics.findViewById(R.id.weekButton).performClick();
        AppDriver.idle(1000);
        // The week bar is labelled with Monday April 8, the start of the week holding Friday April
        // 12; the month bar is labelled "4.1".
        assertFigures(statistics, "4.8", "5.00公里", "00:30:00", "6'00''", "300", "10.0");
        statistics.findViewById(R.id.monthButton).performClick();
        AppDriver.idle(1000);
        assertEquals(4, ((RecyclerView) statistics.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFigures(statistics, "4.1", "5.00公里", "00:30:00", "6'00''", "300", "10.0");
    }

    private static void assertFigures(Activity a, String... expected) {
        // ids are read in the same order as the expected arguments: date, distance, duration,
        // pace, heat, speed.
        int[] ids = {R.id.selectedItemTimeTextView, R.id.selectedItemDistanceTextView, R.id.totalDurationTextView,
                R.id.averagePaceTextView, R.id.totalHeatTextView, R.id.averageSpeedTextView};
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(text(a, id));
        }
        assertEquals(List.of(expected), shown);
    }

    // ---- faults in the rules the features rest on

    @Test
    public void statisticsSumsADayPutsSundayInTheWeekFromMondayAndSumsTheMonth() throws Exception {
        // April 14 2024 is a Sunday; its two runs add up to 5000 m in 1800 s, and Monday April 15
        // holds 6000 m in 2400 s.
        phoneRun(time(2024, 4, 14, 10, 0), 3000, 1200, 2);
        phoneRun(time(2024, 4, 14, 18, 0), 2000, 600, 2);
        phoneRun(time(2024, 4, 15, 7, 0), 6000, 2400, 2);
        Activity statistics = AppDriver.launch(HistoryStatisticsActivity.class, new Intent());
        AppDriver.idle(1000);
        assertEquals(4, ((RecyclerView) statistics.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertFigures(statistics, "4.15", "6.00公里", "00:40:00", "6'40''", "360", "9.0");
        ((RecyclerView) statistics.findViewById(R.id.recyclerView)).scrollBy(-10000, 0);
        AppDriver.idle(500);
        assertFigures(statistics, "4.14", "5.00公里", "00:30:00", "6'00''", "300", "10.0");

        statistics.findViewById(R.id.weekButton).performClick();
        AppDriver.idle(1000);
        RecyclerView chart = statistics.findViewById(R.id.recyclerView);
        assertEquals(4, chart.getAdapter().getItemCount());
        chart.scrollBy(-10000, 0);
        AppDriver.idle(500);
        // Sunday April 14 falls in the week labelled 4.8, whose figures match the Sunday sum
        // alone.
        assertFigures(statistics, "4.8", "5.00公里", "00:30:00", "6'00''", "300", "10.0");

        statistics.findViewById(R.id.monthButton).performClick();
        AppDriver.idle(1000);
        assertEquals(3, ((RecyclerView) statistics.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The month sums 11000 m in 4200 s: 4200 / 11 = 381.8 s/km, shown 6'21''; 11 km over 7/6 h
        // = 9.43, shown 9.4; heat 660000 shows as 660.
        assertFigures(statistics, "4.1", "11.00公里", "01:10:00", "6'21''", "660", "9.4");
    }

    @Test
    public void emptyHistoryShowsHintZeroTotalsAndEmptyStatistics() {
        // The screen is launched with no login, so the wait is for the session to be seen as
        // expired rather than for a sync time.
        BaseActivity.isHistoryRefreshingNeeded = true;
        Activity history = AppDriver.launch(RunHistoryActivity.class, new Intent());
        waitFor(PreferencesManager::isSessionExpired);
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals(List.of("0.00", "00:00:00", "0.0", "0"), List.of(text(history, R.id.totalDistanceTextView),
                text(history, R.id.totalTrainingTimeTextView), text(history, R.id.totalCalorieTextView),
                text(history, R.id.dayCountTextView)));
        history.findViewById(R.id.statisticsImageView).performClick();
        Activity statistics = AppDriver.follow(history, 500);
        statistics.findViewById(R.id.weekButton).performClick();
        statistics.findViewById(R.id.monthButton).performClick();
        AppDriver.idle(500);
        assertEquals(statistics.getString(R.string.initial_distance), text(statistics, R.id.selectedItemDistanceTextView));
        assertEquals(statistics.getString(R.string.today), text(statistics, R.id.selectedItemTimeTextView));
        // With no records, the chart still has two items and shows the initial distance and today
        // texts.
        assertEquals(2, ((RecyclerView) statistics.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void withoutSessionRecordsStayLocalAndNotUploaded() throws Exception {
        phoneRun(APRIL, 4000, 1500, 2);
        BaseActivity.isHistoryRefreshingNeeded = true;
        Activity history = AppDriver.launch(RunHistoryActivity.class, new Intent());
        waitFor(PreferencesManager::isSessionExpired);
        row(history, APRIL);
        assertTrue(PreferencesManager.isSessionExpired());
        RecordPackage record = RecordPackage.selectByRecordPackageId(APRIL);
        // Both upload flags stay 0 and the server holds no record, so nothing left the phone
        // without a session.
        assertEquals(0, record.getRecordPackageIsupload());
        assertEquals(0, record.getRecordPackageIsossupload());
        assertEquals(0, call("/run/record/", "{\"syn_time\":0,\"records\":[]}").getJSONArray("records").length());
    }

    @Test
    public void laterSyncBringsOnlyNewServerRecordsOnce() throws Exception {
        // The first sync brings only April; March is added on the server afterwards.
        serverRun(APRIL, 5000, 1800, 300000, "自由跑", null);
        Activity history = historyTab();
        serverRun(MARCH, 3000, 1200, 180000, "自由跑", null);
        BaseActivity.isHistoryRefreshingNeeded = true;
        // Switching to the sport tab and back, with the refresh flag set, makes the history tab
        // sync again.
        com.eldevik.library.MainActivity.radioGroup.check(R.id.main_sport);
        com.eldevik.library.MainActivity.radioGroup.check(R.id.main_history);
        waitFor(() -> PreferencesManager.getRecordSyncTime() == 2);
        row(history, MARCH);
        // Two records locally show April was not stored a second time; 8.00 km is 5000 + 3000.
        assertEquals(2, RecordPackage.selectAllRecordPackages().size());
        assertEquals(2, PreferencesManager.getRecordSyncTime());
        assertEquals("8.00", text(history, R.id.totalDistanceTextView));
    }

    /** Receives what BarChartView posts. */
    public static class BarEvents {
        /**
         * Every event delivered while registered is kept, in the order it arrives.
         */
        public final List<RefreshBarChartEvent> got = new ArrayList<>();

        /**
         * The bus delivers to this public onEvent method by its name and parameter type.
         */
        public void onEvent(RefreshBarChartEvent event) {
            got.add(event);
        }
    }

    @Test
    public void barChartViewMakesBarsPostsTheFirstAndDraws() throws Exception {
        phoneRun(MARCH, 3000, 1200, 2);
        phoneRun(APRIL, 5000, 1800, 2);
        BarEvents events = new BarEvents();
        // Registering before setData and unregistering right after catches the event posted while
        // the bars are made.
        EventBus.getDefault().register(events);
        BarChartView view = new BarChartView(AppDriver.launch(Activity.class, new Intent()));
        view.setData(BarChartView.MONTH);
        EventBus.getDefault().unregister(events);
        assertEquals(2, view.getBarList().size());
        // Month mode on the March and April runs gives two bars; the first is labelled "3.1".
        assertEquals("3.1", view.getBarList().get(0).dateText);
        RefreshBarChartEvent event = events.got.get(0);
        assertEquals(BarChartView.MONTH, event.interval);
        assertEquals(3000, event.distance, 0);
        // The first event carries March: 3000 m, and pace 1200 s / 3 km = 400 s/km.
        assertEquals(400, event.pace, 0);
        // Laying out and drawing into a 720 by 700 bitmap runs the drawing code with real bars.
        view.layout(0, 0, 720, 700);
        view.draw(new Canvas(Bitmap.createBitmap(720, 700, Bitmap.Config.ARGB_8888)));
    }
}
