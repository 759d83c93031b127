/*
 * Drives the resting heart rate screen end to end under Robolectric. Each test logs in against the
 * stub server, goes to the me tab, may mark a device as bound, and then opens the screen through
 * its row. The device is simulated on the shadow BluetoothGatt: connection changes and four-byte
 * notifications are pushed straight into the callback the app registered. The screen's timers and
 * the server run in real time, so the helpers alternate real sleeps with idling the main looper.
 * The screen is kept in a field so the teardown can destroy it.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.setting.restingheartrate.RestingHeartRateActivity;
import com.eldevik.runsdk.ble.OnBindSuccessListenerImpl;
import com.eldevik.stubserver.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Resting heart rate from the me tab, with the WeCoach device played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class RestingHeartRateTest {
    /**
     * The same account and password are registered in each test after the stub server is reset,
     * and every test then logs in with them.
     */
    private static final String ACCOUNT = "13900000022";
    /**
     * Used both to bind and to look up the shadow remote device whose GATT list the tests read, so
     * the two addresses must match or gatts() sees no attempts.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private Activity main;
    /**
     * Set by toMeTab. openScreen skips logging in when it is already set, so a test can log in,
     * upload records and only then open the screen.
     */
    private Activity me;
    private RestingHeartRateActivity screen;

    @Before
    public void setUp() {
        // UserInfo is reached statically, so it is cleared before each test rather than left to a
        // fresh instance.
        UserInfo.clear();
    }

    /** Leaving the screen stops its reconnect timer, which would otherwise run on into the next tests. */
    @After
    public void closeScreen() {
        // Null when a test failed before opening the screen, and already destroyed when a test
        // destroyed it itself; either way a second destroy is skipped.
        if (screen != null && !screen.isDestroyed()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        }
    }

    /** From the app's start, logged in, to the me tab; bound means a device was bound (and is switched on). */
    private void toMeTab(boolean bound) throws Exception {
        ApiServer.startIfNeeded();
        ApiServer.reset();
        AppDriver.registerOnServer(ACCOUNT, "abc12345");
        main = AppDriver.loginToMainTabs(ACCOUNT, "abc12345");
        ((RadioButton) main.findViewById(R.id.main_set)).setChecked(true);
        settle();
        // The me tab is an activity embedded in the TabActivity, so it is reached through the
        // LocalActivityManager and not as a started activity.
        me = ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
        if (bound) {
            // Binds through the listener the bind flow calls, with the same MAC the GATT lookups
            // use. The adapter is then enabled so the screen's connect attempt reaches the shadow
            // device.
            new OnBindSuccessListenerImpl().onBindSuccess(MAC);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
    }

    /** The me tab's resting heart rate row. */
    private void openScreen(boolean bound) throws Exception {
        if (me == null) {
            toMeTab(bound);
        }
        me.findViewById(R.id.restingHeartRateLayout).performClick();
        // The click only queues the start. main is paused by hand, as the platform would do for a
        // new foreground activity, before follow builds the started screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        screen = (RestingHeartRateActivity) AppDriver.follow(me, 100);
        settle();
    }

    /** The main looper runs while the stub server and Volley's threads get real time to answer. */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep and a 50 ms idle give about 300 ms of real time for threads
        // outside the looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppDriver.idle(50);
        }
    }

    private static List<BluetoothGatt> gatts() {
        // Each connect call on the shadow device adds one BluetoothGatt, so the list size counts
        // connection attempts.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
    }

    private static BluetoothGatt lastGatt() {
        // The screen listens on its newest GATT, so replies go to the last one in the list.
        return gatts().get(gatts().size() - 1);
    }

    /** The device answers the latest connection attempt. */
    private static void deviceConnects() {
        // The shadow reports the connected state to the callback of that GATT, which is what turns
        // the icon to connected.
        shadowOf(lastGatt()).notifyConnection(MAC);
        AppDriver.idle(100);
    }

    /** One notification in the device's format: header, heart rate, step frequency, battery. */
    private static void packet(int heartRate) {
        // The tests expect the screen to accept the packet whatever its characteristic UUID is, so
        // a random one is used.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        shadowOf(lastGatt()).getGattCallback().onCharacteristicChanged(lastGatt(), c,
                new byte[]{(byte) 0xA5, (byte) heartRate, 0, 90});
        AppDriver.idle(50);
    }

    /**
     * The screen's timers run in real time: waits up to that many seconds for the condition, the
     * main looper running and the app's clock (SystemClock) kept up with the real one.
     */
    private static void await(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
        // Each round idles by exactly the real time since the previous round, which keeps
        // SystemClock in step with the wall clock. For example, a 50 ms sleep that really took 53
        // ms idles 53.
        long last = System.currentTimeMillis();
        for (long end = last + seconds * 1000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            AppDriver.idle(now - last);
            last = now;
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one was dismissed, so tests can
        // assert that no dialog appeared.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.sdk_dialog_message)).getText().toString() : null;
    }

    private static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_right_button).performClick();
        AppDriver.idle(50);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int bleIcon() {
        // getCreatedFromResId tells which drawable resource the ImageView was given, which is how
        // connected and disconnected are told apart.
        return shadowOf(((ImageView) screen.findViewById(R.id.bleStateImageView)).getDrawable()).getCreatedFromResId();
    }

    /** Heart-rate records of the account on the server, asked with the app's session. */
    private static JSONArray serverHeartRates(String upload) throws Exception {
        // A null upload means a download with an empty JSON body. Both answers are read through
        // heart_rates, and optJSONArray gives null when that key is missing.
        String answer = AppDriver.post("/oss/" + (upload == null ? "download" : "upload") + "_heart_rate/",
                upload == null ? "{}" : upload);
        return new JSONObject(answer).optJSONArray("heart_rates");
    }

    private int recordRows() {
        ListView list = screen.findViewById(R.id.historyListView);
        int rows = 0;
        // The adapter also holds disabled items that are not records. With two records it reports
        // 4 items, of which only the 2 enabled ones are counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += list.getAdapter().isEnabled(i) ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void withoutBoundDeviceOffersToLeave() throws Exception {
        // Without a bound device, Start opens the bind-first dialog, and its OK button finishes
        // the screen.
        openScreen(false);
        screen.findViewById(R.id.startButton).performClick();
        assertEquals(screen.getString(R.string.bind_first), dialogMessage());
        dialogOk();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void silentDeviceShowsShakeHint() throws Exception {
        openScreen(true);
        // Bound and enabled: opening makes exactly one attempt. Because the device never connects,
        // the icon stays disconnected and Start asks for a shake.
        assertEquals(1, gatts().size());
        assertEquals(R.drawable.setting_bluetooth_disconnected, bleIcon());
        screen.findViewById(R.id.startButton).performClick();
        assertEquals(screen.getString(R.string.shake_to_activate), dialogMessage());
    }

    @Test
    public void measuresFortySecondsStoresListsAndClearsDot() throws Exception {
        openScreen(true);
        deviceConnects();
        assertEquals(R.drawable.setting_bluetooth_connected, bleIcon());
        screen.findViewById(R.id.startButton).performClick();
        assertEquals(screen.getString(R.string.resting_heart_rate_hint), dialogMessage());
        dialogOk();
        // The device sends a packet a second: unsettled at first, then the resting rate, which is what is kept.
        long start = System.currentTimeMillis();
        // Sends one packet a second for 38 s: 80 for the first 10 s, then 72. The measurement must
        // still be running at 38 s and must end within the next 5 s.
        while (System.currentTimeMillis() - start < 38000) {
            packet(System.currentTimeMillis() - start < 10000 ? 80 : 72);
            Thread.sleep(1000);
        }
        assertEquals(screen.getString(R.string.gauging), text(R.id.startButton));
        await("the end of the measurement", 5, () -> screen.getString(R.string.regauge).equals(text(R.id.startButton)));
        settle();
        assertEquals("72", text(R.id.heartRateTextView));
        assertEquals(screen.getString(R.string.regauge), text(R.id.startButton));
        // The finished measurement becomes one enabled list row and one record on the server, so
        // the empty text is hidden.
        assertEquals(1, recordRows());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.emptyTextView).getVisibility());
        assertEquals(72, serverHeartRates(null).getJSONObject(0).getInt("heart_rate"));

        screen.findViewById(R.id.backImageView).performClick();
        assertTrue(screen.isFinishing());
        // The tab host is resumed by hand, as it would be after the screen closes. That resume is
        // where the me tab's red dot and the tab button's drawable are checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.INVISIBLE, me.findViewById(R.id.redDotImageView).getVisibility());
        RadioButton set = main.findViewById(R.id.main_set);
        assertEquals(R.drawable.main_checkbox_icon_menu_3, shadowOf(set.getButtonDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingDuringAMeasurementStopsIt() throws Exception {
        openScreen(true);
        deviceConnects();
        screen.findViewById(R.id.startButton).performClick();
        dialogOk();
        // Gives the measurement 300 ms to get under way before the back key is pressed.
        Thread.sleep(300);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(screen.getString(R.string.do_not_leave), dialogMessage());
        dialogOk();
        assertTrue(screen.isFinishing());
        // Destroyed directly so the ring can be inspected afterwards. The teardown then sees
        // isDestroyed and skips it.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        // The progress ring of the closed screen no longer moves.
        View ring = screen.findViewById(R.id.circularProgressView);
        // progress is a private field of the ring view, read by reflection. An unchanged value 300
        // ms later shows its animation no longer runs.
        float angle = ReflectionHelpers.getField(ring, "progress");
        Thread.sleep(300);
        assertEquals(angle, (float) ReflectionHelpers.getField(ring, "progress"), 0);
    }

    @Test
    public void warnsAboveOneHundredOnly() throws Exception {
        openScreen(true);
        // Called directly with the final rate. 100 gives no dialog and 101 gives the warning,
        // which pins the boundary.
        screen.onAnimationFinish(100);  // as a measurement ends
        AppDriver.idle(50);
        assertEquals(null, dialogMessage());
        screen.onAnimationFinish(101);
        AppDriver.idle(50);
        assertEquals(screen.getString(R.string.heart_rate_too_high), dialogMessage());
    }

    @Test
    public void downloadedRecordsListedAndDeletedOnLongPress() throws Exception {
        toMeTab(false);
        // Server times are in seconds. The second record is 40 days (40 × 86400 s) older than the
        // first.
        long now = System.currentTimeMillis() / 1000;
        serverHeartRates("{\"heart_rates\":[{\"time\":" + now + ",\"heart_rate\":66},{\"time\":"
                + (now - 40 * 86400) + ",\"heart_rate\":70}]}");
        openScreen(false);
        ListView list = screen.findViewById(R.id.historyListView);
        assertEquals(2, recordRows());
        assertEquals(4, list.getAdapter().getCount());

        // Position 0 is not a record, so a long press there opens no dialog. Position 1 is the
        // newest record (66), and after it is deleted the server keeps only the 70.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(null, dialogMessage());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals(screen.getString(R.string.confirm_deletion), dialogMessage());
        dialogOk();
        settle();
        assertEquals(1, recordRows());
        JSONArray left = serverHeartRates(null);
        assertEquals(1, left.length());
        assertEquals(70, left.getJSONObject(0).getInt("heart_rate"));
    }

    @Test
    public void lostDeviceIsAnnouncedAndRetriedEveryFiveSeconds() throws Exception {
        openScreen(true);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is reported ready first, so the disconnect announcement is actually recorded
        // as spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        deviceConnects();
        // 5.5 s covers one full 5 s retry period; while connected, no second attempt is made.
        Thread.sleep(5500);  // connected: no new attempt
        assertEquals(1, gatts().size());

        shadowOf(lastGatt()).getGattCallback().onConnectionStateChange(lastGatt(), BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        AppDriver.idle(50);
        assertTrue(shadowOf(tts).getSpokenTextList().contains(screen.getString(R.string.bluetooth_disconnected)));
        assertEquals(R.drawable.setting_bluetooth_disconnected, bleIcon());
        // The first retry comes within 6 s of the disconnect. The device never answers it, so a
        // third attempt follows one period later.
        await("a new attempt", 6, () -> gatts().size() == 2);
        // The device stays silent: the next attempt comes 5 s later.
        await("the next attempt", 6, () -> gatts().size() == 3);
    }
}
