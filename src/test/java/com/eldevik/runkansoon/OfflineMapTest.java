/*
 * Exercises the offline map screen against the stub ApiServer. The server is started and reset
 * before each test, and after each test it is released from holding and started again, in case the
 * test stopped it. Helpers find a city's row by walking the visible view tree, read the row's
 * state text, click its download image and idle so tasks can run. Another helper polls that state
 * until it reaches an expected prefix. Downloaded files are checked in the app's files directory
 * as offlinemap/<code>.dat.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldevik.offlinemap1.offlinemap.R;
import com.eldevik.offlinemap1.ui.OfflineMapActivity;
import com.eldevik.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The offline map from the me tab: city list and search, download/pause/resume with progress, downloaded
 * list, delete, network failure. The stub server can hold a transfer after its first chunk, so a running download is
 * seen and paused at a known point.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    /**
     * The same message is expected when the server is down and when no network is active.
     */
    private static final String NETWORK_MALFUNCTION = "网络异常，请检查网络后重试";
    /**
     * 1200 * 1024 = 1,228,800 bytes, the full length the Beijing file must reach after it is
     * paused and resumed.
     */
    private static final int BEIJING_SIZE = 1200 * 1024;

    @Before
    public void startServer() {
        ApiServer.startIfNeeded();
        // Calling reset after startIfNeeded clears whatever earlier tests left on a server that
        // may already be running.
        ApiServer.reset();
    }

    @After
    public void serverBackUp() {
        // Releases any hold a test set, so the server does not keep a transfer waiting. The
        // restart covers the test that stopped the server.
        ApiServer.holdOfflineMapData(false);
        ApiServer.startIfNeeded();
    }

    /** From the app's start: login, me tab, the offline map row. */
    private static Activity openFromMeTab() throws IOException {
        // Registers the account on the server first, so the login that follows can succeed.
        AppDriver.registerOnServer("13800000010", "secret10");
        Activity main = AppDriver.loginToMainTabs("13800000010", "secret10");
        ((RadioButton) main.findViewById(com.eldevik.library.offlinemap.R.id.main_set)).setChecked(true);
        AppDriver.idle(200);
        // The tab host's LocalActivityManager holds the activity of the tab just checked, which is
        // the settings screen.
        Activity setting = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
        setting.findViewById(com.eldevik.library.offlinemap.R.id.offlineMapLayout).performClick();
        Activity map = AppDriver.follow(setting, 100);
        assertTrue(map instanceof OfflineMapActivity);
        return map;
    }

    /** The screen on its own, for the rules below the features. */
    private static Activity open() {
        return AppDriver.launch(OfflineMapActivity.class, new Intent());
    }

    private static void search(Activity map, String text) {
        ((TextView) map.findViewById(R.id.searchEditText)).setText(text);
        map.findViewById(R.id.searchButton).performClick();
        // The idle lets the result list redraw before rows are looked up.
        AppDriver.idle(100);
    }

    /** The visible row of a city (in the tab shown), or null. */
    private static View row(View view, String city) {
        // Hidden views and all their children are skipped. A city in a collapsed group, or in the
        // tab not shown, is therefore not found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.name && city.equals(((TextView) view).getText().toString())) {
            View row = view;
            // Climbs from the matched name view through its parents until one contains the
            // download image, and that ancestor is the row. The loop depends on each matching name
            // view sitting inside such a row.
            while (row.findViewById(R.id.download_image) == null) {
                row = (View) row.getParent();
            }
            return row;
        }
        // Searches the children depth-first, and the first visible match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), city);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(Activity map, String city) {
        return row(map.getWindow().getDecorView(), city);
    }

    /** The state text of a city's row; "" while the row shows no progress. */
    private static String state(Activity map, String city) {
        View row = row(map, city);
        // A row without a visible progress status area reads as "". That is how a city that was
        // never downloaded, or was deleted, is told apart from one with a state.
        return row.findViewById(R.id.download_progress_status).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.stateTextView)).getText().toString() : "";
    }

    private static void clickDownload(Activity map, String city) {
        row(map, city).findViewById(R.id.download_image).performClick();
        // The 50 ms idle lets the click's work start before the row is read again.
        AppDriver.idle(50);
    }

    /** Lets the download run until the city's state starts with the prefix; returns that state. */
    private static String waitForState(Activity map, String city, String prefix) {
        String state = state(map, city);
        // Polls at most 300 rounds of 100 ms, so 30 seconds of idle time. The last state read
        // becomes the assertion message, so a stuck or failed download shows how far it got.
        for (int i = 0; i < 300 && !state.startsWith(prefix); i++) {
            AppDriver.idle(100);
            state = state(map, city);
        }
        assertTrue(state, state.startsWith(prefix));
        return state;
    }

    private static void showDownloadedTab(Activity map) {
        ((RadioButton) map.findViewById(R.id.downloaded_list_radio_button)).setChecked(true);
        AppDriver.idle(100);
    }

    private static void askDeletion(Activity map, String city) {
        ((ListView) map.findViewById(R.id.listView)).performItemClick(row(map, city), 0, 0);
    }

    private static void clickDialogButton(int id) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        AppDriver.idle(100);
    }

    private static File mapFile(Activity map, String code) {
        // For example, code "0756" gives <filesDir>/offlinemap/0756.dat.
        return new File(map.getFilesDir(), "offlinemap/" + code + ".dat");
    }

    @Test
    public void meTabOpensOfflineMapWithCityListAndDownloadedTabs() throws IOException {
        Activity map = openFromMeTab();
        assertTrue(AppDriver.texts(map).containsAll(List.of("离线地图", "城市列表", "下载管理",
                "北京市", "广东省", "浙江省", "四川省")));
        // A city stays hidden until its province group is expanded.
        assertNull(row(map, "广州市"));

        ((ExpandableListView) map.findViewById(R.id.expandableListView)).expandGroup(1);
        AppDriver.idle(100);
        assertTrue(AppDriver.texts(map).containsAll(List.of("广州市", "0.9M", "深圳市", "1.0M", "珠海市", "0.4M")));

        showDownloadedTab(map);
        List<String> texts = AppDriver.texts(map);
        assertTrue(texts.contains("还没有下载离线地图"));
        assertFalse(texts.contains("广东省"));
    }

    @Test
    public void downloadShowsProgressRunsToDoneAndIsInDownloadedList() throws IOException {
        Activity map = openFromMeTab();
        search(map, "珠海");
        // Holding after the first chunk keeps the download strictly between 0 and 100 percent, so
        // the in-progress state can be read.
        ApiServer.holdOfflineMapData(true);
        clickDownload(map, "珠海市");
        String loading = waitForState(map, "珠海市", "下载中");
        // Strips every non-digit, so a state such as "下载中 37%" gives 37. The row's progress bar
        // must show the same number.
        int percent = Integer.parseInt(loading.replaceAll("\\D", ""));
        assertTrue(loading, percent > 0 && percent < 100);
        assertEquals(percent, ((ProgressBar) row(map, "珠海市").findViewById(R.id.progress)).getProgress());

        ApiServer.holdOfflineMapData(false);
        waitForState(map, "珠海市", "已下载");
        // When the download is done, the download image is hidden and the file holds the full 400
        // * 1024 = 409,600 bytes.
        assertEquals(View.INVISIBLE, row(map, "珠海市").findViewById(R.id.download_image).getVisibility());
        assertEquals(400 * 1024, mapFile(map, "0756").length());

        showDownloadedTab(map);
        // The downloaded tab lists the city with the same finished state.
        assertEquals("已下载", state(map, "珠海市"));
        assertFalse(AppDriver.texts(map).contains("还没有下载离线地图"));
    }

    @Test
    public void pauseKeepsProgressAndResumeFinishes() throws IOException {
        Activity map = openFromMeTab();
        search(map, "北京");
        ApiServer.holdOfflineMapData(true);
        clickDownload(map, "北京市");
        String loading = waitForState(map, "北京市", "下载中");
        // A second click on the same image pauses the download. The state keeps its percentage and
        // only the prefix changes.
        clickDownload(map, "北京市");
        String paused = state(map, "北京市");
        assertEquals(loading.replace("下载中", "已暂停"), paused);

        ApiServer.holdOfflineMapData(false);
        // Even with the hold released, a second of idle time must not move a paused download.
        AppDriver.idle(1000);
        assertEquals(paused, state(map, "北京市"));
        // A third click resumes. The finished file must still be the full size, so the resumed
        // part adds to the first chunk.
        clickDownload(map, "北京市");
        waitForState(map, "北京市", "已下载");
        assertEquals(BEIJING_SIZE, mapFile(map, "010").length());
    }

    @Test
    public void deleteAsksThenRemoves() throws IOException {
        Activity map = openFromMeTab();
        search(map, "珠海");
        clickDownload(map, "珠海市");
        waitForState(map, "珠海市", "已下载");
        showDownloadedTab(map);

        askDeletion(map, "珠海市");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message view belongs to the library's dialog layout, which is why the library R
        // class is used here.
        assertEquals("确定要删除这条记录吗？", ((TextView) dialog.findViewById(
                com.eldevik.library.offlinemap.R.id.sdk_dialog_message)).getText().toString());
        // The left button leaves the row in the downloaded list. The right one removes both the
        // row and the file.
        clickDialogButton(com.eldevik.library.offlinemap.R.id.sdk_dialog_left_button);
        assertNotNull(row(map, "珠海市"));

        askDeletion(map, "珠海市");
        clickDialogButton(com.eldevik.library.offlinemap.R.id.sdk_dialog_right_button);
        assertNull(row(map, "珠海市"));
        assertTrue(AppDriver.texts(map).contains("还没有下载离线地图"));
        assertFalse(mapFile(map, "0756").exists());

        ((RadioButton) map.findViewById(R.id.city_list_radiobutton)).setChecked(true);
        AppDriver.idle(100);
        // Back in the city list, the deleted city's row shows no progress state again.
        assertEquals("", state(map, "珠海市"));
    }

    @Test
    public void serverDownShowsNetworkMessage() throws IOException {
        Activity map = openFromMeTab();
        search(map, "成都");
        // With the server stopped, the download ends in the failed state and shows the network
        // message.
        ApiServer.stop();
        clickDownload(map, "成都市");
        waitForState(map, "成都市", "下载失败");
        assertEquals(NETWORK_MALFUNCTION, ShadowToast.getTextOfLatestToast());
    }

    // ---- rules the features rest on

    @Test
    public void searchMatchesPartOfNamesAcrossProvincesNoneGivesMessageEmptyRestoresProvinces() {
        Activity map = open();
        // A single character matches inside names from different provinces, and a city without
        // that character stays out of the results.
        search(map, "州");
        assertNotNull(row(map, "广州市"));
        assertNotNull(row(map, "杭州市"));
        assertNull(row(map, "珠海市"));

        search(map, "拉萨");
        assertEquals("没有找到该城市", ShadowToast.getTextOfLatestToast());
        assertNull(row(map, "广州市"));

        // Searching for a blank string brings the province list back.
        search(map, " ");
        assertEquals(View.VISIBLE, map.findViewById(R.id.expandableListView).getVisibility());
        assertTrue(AppDriver.texts(map).contains("广东省"));
    }

    @Test
    public void noNetworkShowsMessageWithoutStarting() {
        Activity map = open();
        search(map, "成都");
        ConnectivityManager manager = (ConnectivityManager) map.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The click must show the message without
        // starting, so the row has no state and no file is made.
        shadowOf(manager).setActiveNetworkInfo(null);
        clickDownload(map, "成都市");
        assertEquals(NETWORK_MALFUNCTION, ShadowToast.getTextOfLatestToast());
        assertEquals("", state(map, "成都市"));
        assertFalse(mapFile(map, "028").exists());
    }
}
