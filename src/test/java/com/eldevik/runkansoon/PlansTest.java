/*
 * Drives the plan screens from a logged-in main tab host against the stub ApiServer. Each test
 * calls start, which resets the server and registers the account. It can also seed plan progress
 * and user info through raw JSON requests before logging in. The main activity start stores is
 * then used to switch tabs and reach the plan library and a plan's detail. server logs in again by
 * itself and posts to an API path with that session's cookie, so tests can seed what the server
 * holds and read back what the app uploaded.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0currentplan.CurrentPlanActivity;
import com.eldevik.process2plan.page1planlist.PlanListActivity;
import com.eldevik.stubserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/** The plan tab, plan library, plan detail and the plan page on the start tab. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private static final String ACCOUNT = "13800000005";
    private static final String PASSWORD = "secret5";
    /** Positions in the library: goal header 健康 at 0, then 健康初级 and 健康中级. */
    private static final int BASIC_ROW = 1;
    /**
     * Row 2 is the second plan under the first goal, used when switching from the plan at
     * BASIC_ROW.
     */
    private static final int MEDIUM_ROW = 2;

    /**
     * Holds the main tab activity from the last start call. Every tab helper reads it, so start
     * must run first.
     */
    private Activity main;

    /** A fresh account (server progress and user info given as JSON, or null), logged in from the app's start. */
    private void start(String progress, String userInfo) throws IOException {
        // startIfNeeded runs before reset because an earlier test may have stopped the server or
        // left data on it.
        ApiServer.startIfNeeded();
        ApiServer.reset();
        AppDriver.registerOnServer(ACCOUNT, PASSWORD);
        if (progress != null) {
            // The seed goes to the server before the app logs in, and the later assertions show
            // the app takes it up at login.
            server("/run/set_plan_progress/", "{\"plan_progresses\":[" + progress + "]}");
        }
        if (userInfo != null) {
            server("/user/set_user_info/", "{\"user_info\":" + userInfo + "}");
        }
        main = AppDriver.loginToMainTabs(ACCOUNT, PASSWORD);
    }

    /**
     * Builds one progress entry, with lastRun in seconds. For example, progress(id, 2,
     * 1500000000L, 1) gives
     * {"plan_id":id,"last_run_time":1500000000,"progress":2,"progress_state":1}.
     */
    private static String progress(int planId, int count, long lastRun, int state) {
        return "{\"plan_id\":" + planId + ",\"last_run_time\":" + lastRun + ",\"progress\":" + count
                + ",\"progress_state\":" + state + "}";
    }

    /** What the server holds, asked by a second login of the same account. */
    private static JSONObject serverProgress(int planId) throws Exception {
        // A syn_time of 0 asks for the entries from the start. The loop returns the entry for
        // planId, or null if there is none.
        JSONObject answer = new JSONObject(server("/run/get_plan_progress/", "{\"syn_time\":0}"));
        for (int i = 0; i < answer.getJSONArray("plan_progresses").length(); i++) {
            JSONObject p = answer.getJSONArray("plan_progresses").getJSONObject(i);
            if (p.getInt("plan_id") == planId) {
                return p;
            }
        }
        return null;
    }

    private static String server(String path, String json) throws IOException {
        // Each call logs in afresh, so it needs nothing from the app's own session.
        HttpURLConnection login = send("/user/login/",
                "{\"username\":\"" + ACCOUNT + "\",\"password\":\"" + PASSWORD + "\"}", null);
        // Keeps only the name=value part before the first ';' of the cookie header and drops its
        // attributes, then sends it back as the Cookie header.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // Reading and closing the login answer completes that request before the second one is
        // made.
        login.getInputStream().close();
        try (InputStream in = send(path, json, cookie).getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // answer body as one string.
            return s.useDelimiter("\\A").next();
        }
    }

    private static HttpURLConnection send(String path, String json, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8888" + path).openConnection();
        // Asking for output makes the request a POST. The body is written here, and the caller
        // reads the answer from the returned connection.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private Activity tab(int buttonId) {
        ((RadioButton) main.findViewById(buttonId)).setChecked(true);
        // The 200 ms idle lets the tab host switch before its current activity is read.
        AppDriver.idle(200);
        return ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
    }

    private Activity planTab() {
        return tab(R.id.main_plan);
    }

    private Activity openLibrary(Activity planTab) {
        planTab.findViewById(R.id.planListImageView).performClick();
        return AppDriver.follow(planTab, 500);
    }

    private static Activity openDetail(Activity list, int position) {
        // Clicks by adapter position through the ListView's shadow, so goal header rows can be
        // clicked as well as plan rows.
        shadowOf((ListView) list.findViewById(com.eldevik.runsdk.R.id.contentListView)).performItemClick(position);
        return AppDriver.follow(list, 500);
    }

    /** Plan tab, library, the plan's detail, its start button, the results handed back, then a swipe to the plan page. */
    private Activity choosePlan(int position) {
        Activity planTab = planTab();
        Activity list = openLibrary(planTab);
        Activity detail = openDetail(list, position);
        detail.findViewById(R.id.resumeButton).performClick();
        // Results go from the detail to the library, then from the library to the plan tab, in the
        // reverse of the order the screens were opened.
        AppDriver.returnResult(detail, list);
        AppDriver.returnResult(list, planTab);
        // After the results, the tab host shows the start tab, and its page 1 is the plan page.
        Activity startTab = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
        StartTabTest.page(startTab, 1);
        return startTab;
    }

    /** Clicks the view showing this text in the dialog shown last. */
    private static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the first TextView whose text matches exactly, searching depth-first from the
        // dialog's decor view. Unlike the offline map's row lookup, this search does not skip
        // hidden views.
        find(dialog.getWindow().getDecorView(), text).performClick();
        AppDriver.idle(100);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ one test a feature

    @Test
    public void planTabWithoutPlanOffersToSelectOne() throws IOException {
        start(null, null);
        Activity planTab = planTab();
        assertTrue(planTab instanceof CurrentPlanActivity);
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.contains("你还没有选择训练计划"));
        planTab.findViewById(R.id.selectPlanButton).performClick();
        assertTrue(AppDriver.follow(planTab, 500) instanceof PlanListActivity);
    }

    @Test
    public void libraryListsGoalsFollowedByTheirPlans() throws IOException {
        start(null, null);
        Activity list = openLibrary(planTab());
        List<String> texts = AppDriver.texts(list);
        assertEquals("计划库", texts.get(1));
        assertEquals(texts.subList(2, 8).toString(), List.of("健康", "适度运动，提升心肺功能，保持健康体魄",
                "健康初级", "走跑结合，轻松开启健康生活", "健康中级", "中等强度跑步，全面提升心肺功能"), texts.subList(2, 8));
        assertTrue(texts.contains("减脂") && texts.contains("减脂高级") && texts.contains("初学者"));
        ListView listView = list.findViewById(com.eldevik.runsdk.R.id.contentListView);
        // Three goal header rows plus the eight bundled plans make 11. Header rows carry
        // Plan.UNSPECIFIED as their item id.
        assertEquals(3 + 8, listView.getAdapter().getCount());
        assertEquals(Plan.UNSPECIFIED, listView.getAdapter().getItemId(0));
        assertEquals(Plan.HEALTH_BASIC, listView.getAdapter().getItemId(BASIC_ROW));
    }

    @Test
    public void detailShowsWeeksAndDays() throws IOException {
        start(null, null);
        Activity detail = openDetail(openLibrary(planTab()), BASIC_ROW);
        List<String> texts = AppDriver.texts(detail);
        assertEquals("健康初级", texts.get(0));
        assertEquals(List.of("第1周", "走路5分钟  慢跑10分钟  走路5分钟", "走路5分钟  快走20分钟  走路5分钟",
                "走路5分钟  慢跑1公里  走路5分钟", "第2周"), texts.subList(2, 7));
        // With no progress, the last text is the start button and there is no abandon option.
        assertEquals("开始计划", texts.get(texts.size() - 1));
        assertFalse(texts.contains("放弃计划"));
    }

    @Test
    public void startingPlanSetsItAndShowsPlanPageOnStartTab() throws IOException {
        start(null, null);
        Activity current = choosePlan(BASIC_ROW);
        // Starting the plan stores its id as the current sport id and moves the host to the start
        // tab.
        assertEquals(Plan.HEALTH_BASIC, PreferencesManager.getCurrentSportId());
        assertTrue(current instanceof StartActivity);
        assertTrue(((RadioButton) main.findViewById(R.id.main_sport)).isChecked());
        String texts = AppDriver.texts(main).toString();
        // name, day 1 of 6, and the first day's 20 min walk/run: distance km, minutes, kcal
        assertTrue(texts, texts.contains("健康初级, 1/6"));
        assertTrue(texts, texts.contains("2.05, 计划里程(公里), 20, 预计时间(分钟), 101, 预计消耗(千卡)"));
    }

    @Test
    public void choosingAnotherPlanAsksFirst() throws IOException {
        start(null, null);
        choosePlan(BASIC_ROW);
        Activity planTab = planTab();
        Activity list = openLibrary(planTab);
        Activity detail = openDetail(list, MEDIUM_ROW);
        detail.findViewById(R.id.resumeButton).performClick();
        // Choosing another plan while one is current shows a confirmation that names the current
        // plan. Cancel keeps the detail open and leaves the current plan unchanged.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前计划“健康初级”尚未完成"));
        tapInDialog("取消");
        assertFalse(detail.isFinishing());
        assertEquals(Plan.HEALTH_BASIC, PreferencesManager.getCurrentSportId());

        detail.findViewById(R.id.resumeButton).performClick();
        // After confirming, the same two results as in choosePlan are passed back, and the new
        // plan starts at day 1.
        tapInDialog("确定");
        AppDriver.returnResult(detail, list);
        AppDriver.returnResult(list, planTab);
        assertEquals(Plan.HEALTH_MEDIUM, PreferencesManager.getCurrentSportId());
        assertTrue(AppDriver.texts(main).toString().contains("健康中级, 1/6"));
    }

    @Test
    public void abandoningClearsProgressUploadsItAndRefreshesStartPageAndPlanTab() throws Exception {
        // Two days are done and the last run is long past, so the plan page shows day 3 of 6 with
        // its 1.80 km.
        start(progress(Plan.HEALTH_BASIC, 2, 1500000000L, 1), null);
        choosePlan(BASIC_ROW);
        String before = AppDriver.texts(main).toString();
        assertTrue(before, before.contains("健康初级, 3/6") && before.contains("1.80, 计划里程(公里)"));
        Activity detail = openDetail(openLibrary(planTab()), BASIC_ROW);
        // With progress, the detail's button reads continue instead of start.
        assertTrue(AppDriver.texts(detail).contains("继续计划"));
        detail.findViewById(R.id.abandonTextView).performClick();
        tapInDialog("确定");
        // The idle gives the upload time to reach the server.
        AppDriver.idle(1500);

        Cursor cursor = Cursor.selectByPlanId(Plan.HEALTH_BASIC);
        // Abandoning resets the local finished count to 0 and marks it uploaded, and the server's
        // progress reads 0 as well.
        assertEquals(0, cursor.getCursorPlanpackageFinishedCount());
        assertEquals(1, cursor.getCursorIsupload());
        assertEquals(0, serverProgress(Plan.HEALTH_BASIC).getInt("progress"));
        List<String> texts = AppDriver.texts(detail);
        assertFalse(texts.contains("放弃计划"));
        assertEquals("开始计划", texts.get(texts.size() - 1));
        detail.findViewById(R.id.backImageView).performClick();

        tab(R.id.main_sport);
        String after = AppDriver.texts(main).toString();
        // The start tab falls back to day 1 and its 2.05 km, and the plan tab's first day shows
        // its day-1 image again.
        assertTrue(after, after.contains("健康初级, 1/6") && after.contains("2.05, 计划里程(公里)"));
        ListView weeks = planTab().findViewById(com.eldevik.runsdk.R.id.contentListView);
        ImageView first = weeks.getChildAt(0).findViewById(R.id.dayImageView);
        assertEquals(R.drawable.plan_day_1, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void finishedPlanOffersAnotherPlanOrRestart() throws Exception {
        // All six days are done, and the user info also carries a bound device address.
        start(progress(Plan.HEALTH_BASIC, 6, 1500000000L, 1), "{\"bind_mac\":\"C0:11:22:33:44:55\"}");
        choosePlan(BASIC_ROW);
        assertTrue(AppDriver.texts(main).toString().contains("健康初级, 6/6"));
        Activity startTab = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();

        startTab.findViewById(R.id.startButton).performClick();
        tapInDialog("继续运动"); // weak GPS: start anyway
        // On a finished plan the start button offers two ways on: choosing another plan, which
        // opens the plan tab, or restarting.
        tapInDialog("另选计划");
        assertTrue(((TabActivity) main).getLocalActivityManager().getCurrentActivity() instanceof CurrentPlanActivity);

        tab(R.id.main_sport);
        startTab.findViewById(R.id.startButton).performClick();
        tapInDialog("继续运动");
        tapInDialog("重新开始");
        // Restart asks once more. After it, local and server progress are 0, the page shows day 1,
        // and no screen has been started.
        tapInDialog("是");
        AppDriver.idle(1500);
        assertEquals(0, Cursor.selectByPlanId(Plan.HEALTH_BASIC).getCursorPlanpackageFinishedCount());
        assertEquals(0, serverProgress(Plan.HEALTH_BASIC).getInt("progress"));
        String texts = AppDriver.texts(main).toString();
        assertTrue(texts, texts.contains("健康初级, 1/6"));
        assertTrue(texts, texts.contains("2.05, 计划里程(公里)"));
        assertNull(shadowOf(startTab).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ rules under the features

    @Test
    public void libraryMarksTheCurrentPlanAndGoalRowsOpenNothing() throws IOException {
        start(null, null);
        choosePlan(MEDIUM_ROW);
        Activity list = openLibrary(planTab());
        List<String> texts = AppDriver.texts(list);
        // The current plan label appears exactly once, two texts after the plan's name, with the
        // plan's description between them.
        assertEquals(texts.indexOf("健康中级") + 2, texts.indexOf("当前计划"));
        assertEquals(texts.indexOf("当前计划"), texts.lastIndexOf("当前计划"));
        // Row 0 is a goal header, and clicking it starts no activity.
        shadowOf((ListView) list.findViewById(com.eldevik.runsdk.R.id.contentListView)).performItemClick(0);
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void dayFinishedTodayStaysTodaysDayAndShowsFinished() throws IOException {
        // The last run is now, in seconds, so the second finished day still counts as today's.
        start(progress(Plan.HEALTH_BASIC, 2, System.currentTimeMillis() / 1000, 1), null);
        Activity planTab = planTab();
        Activity detail = openDetail(openLibrary(planTab), BASIC_ROW);
        ListView weeks = detail.findViewById(com.eldevik.runsdk.R.id.contentListView);
        ListView days = weeks.getChildAt(0).findViewById(R.id.planDetailWeekListView);
        // Days 1 and 2 show the finished image, and day 3 shows its own day image.
        int[] images = {R.drawable.plan_day_finish, R.drawable.plan_day_finish, R.drawable.plan_day_3};
        for (int i = 0; i < 3; i++) {
            ImageView image = days.getChildAt(i).findViewById(R.id.dayImageView);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // two of the week's three days are done: its title is not yet greyed
        TextView week = weeks.getChildAt(0).findViewById(R.id.titleTextView);
        assertEquals(Color.parseColor("#666666"), week.getCurrentTextColor());
        assertTrue(AppDriver.texts(detail).contains("放弃计划"));

        choosePlan(BASIC_ROW);
        String texts = AppDriver.texts(main).toString();
        // the second day, run today, is still today's: 30 min with fast walking
        assertTrue(texts, texts.contains("健康初级, 2/6"));
        assertTrue(texts, texts.contains("30, 预计时间(分钟)"));
    }

    @Test
    public void failedUploadKeepsAbandonedProgressPending() throws Exception {
        start(progress(Plan.HEALTH_BASIC, 2, 1500000000L, 1), null);
        Activity detail = openDetail(openLibrary(planTab()), BASIC_ROW);
        // The server is stopped inside try and restarted in finally, so later server calls in this
        // test and in other tests still work if a click or step fails.
        ApiServer.stop();
        try {
            detail.findViewById(R.id.abandonTextView).performClick();
            tapInDialog("确定");
            AppDriver.idle(1500);
        } finally {
            ApiServer.startIfNeeded();
        }
        Cursor cursor = Cursor.selectByPlanId(Plan.HEALTH_BASIC);
        assertEquals(0, cursor.getCursorPlanpackageFinishedCount());
        // Local progress is cleared but stays marked as not uploaded, and the server still holds
        // 2.
        assertEquals(0, cursor.getCursorIsupload());
        assertEquals(2, serverProgress(Plan.HEALTH_BASIC).getInt("progress"));
    }
}
