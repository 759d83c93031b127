/*
 * Exercises the run flow under Robolectric. Runs start either from the start tab through the
 * countdown or by launching a run screen directly, in mode 2 for outdoor (RunningActivity) or mode
 * 1 for the treadmill (TreadmillActivity). GPS fixes go through the shadow LocationManager, the
 * heart-rate device through shadow GATT objects, and speech through the shadow TextToSpeech. The
 * run's one-second counter is moved on by writing its secondCount field by reflection. Every run
 * screen is recorded in RUNS so the teardown can stop its counting thread and destroy it. Results
 * are read from views, map overlays, saved records, run files and the stub server's plan progress.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.eldevik.library.finish.activity.FinishActivity;
import com.eldevik.library.finish.activity.TreadmillFinishActivity;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.process1start.page3treadmill.TreadmillActivity;
import com.eldevik.speaker.EldevikSpeaker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** The countdown, outdoor run, treadmill run, the device's data, voice prompts, records. */
@RunWith(RobolectricTestRunner.class)
public class RunningTest {
    /**
     * Written as the bound MAC before each test. Device looks up the same address, so the run's
     * connect attempts land on the shadow device the tests inspect.
     */
    private static final String MAC = "C8:FD:19:0A:2B:3C";
    /**
     * The distance text expected after walk reaches point i, each point being 0.001 degrees (about
     * 111 m) further north. For example, walk(run, 2) waits for "0.22". Index 0 is the start fix
     * and is never walked to.
     */
    private static final String[] TRACK = {"0.00", "0.11", "0.22", "0.33", "0.44"};
    /** Run screens of a test: their counting threads would tick on into the next tests. */
    private static final List<Activity> RUNS = new ArrayList<>();

    @Before
    public void bindDevice() {
        // Runs before each test and again from startTab after login, because the login's sync
        // replaces the bound state.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UserInfo.getUserInfo().setBindMac(MAC);  // as binding does
        UserInfo.getUserInfo().commit();
    }

    @After
    public void endRuns() {
        for (Activity run : RUNS) {
            // Stops the counting thread and then calls the activity's onDestroy by reflection.
            // Without this, ticks from one test would reach the next.
            Object model = ReflectionHelpers.getField(run, "runningActivityModel");
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(model, "countSecondsRunnable"), "stopThread");
            ReflectionHelpers.callInstanceMethod(run, "onDestroy");
        }
        RUNS.clear();
    }

    @Test
    public void planFromStartTabCountsDownToOutdoorRunWithFloatingWindow() throws Exception {
        // Set before the start tab is built so that its plan page and the run use the health-basic
        // plan.
        PreferencesManager.setCurrentSportId(Plan.HEALTH_BASIC);
        Activity start = startTab("13800000061");
        // Keeps re-sending the fix until the GPS icon's tag is 2; without a strong signal the
        // start may not proceed to the countdown.
        fix(31.2, 121.5, () -> Integer.valueOf(2).equals(start.findViewById(R.id.GPSImageView).getTag()));  // strong
        StartTabTest.page(start, 1);  // the plan
        start.findViewById(R.id.startButton).performClick();
        Activity countdown = next(start);
        assertTrue(countdown instanceof CountdownActivity);
        // Mode 2 is the outdoor run, the same value launchRun passes for RunningActivity.
        assertEquals(2, countdown.getIntent().getIntExtra("mode", 0));

        Activity run = followCountdown(countdown);
        assertTrue(run instanceof RunningActivity);
        assertEquals(Plan.HEALTH_BASIC, run.getIntent().getIntExtra("planId", 0));
        // The countdown hands on the fix's latitude, so this also shows the fix above reached the
        // run.
        assertEquals(31.2, run.getIntent().getDoubleExtra("latitude", 0), 0.01);
        assertEquals("健康初级", text(run, R.id.titleTextView));
        assertEquals(View.VISIBLE, run.findViewById(R.id.progressView).getVisibility());
        assertEquals("跑步中", floatingWindow(run));
    }

    @Test
    public void treadmillFromStartTabCountsDownToTreadmill() throws Exception {
        Activity start = startTab("13800000062");
        ((ViewPager) start.findViewById(R.id.viewpager)).setCurrentItem(6);  // 自由跑
        AppDriver.idle(100);
        start.findViewById(R.id.modeImageView).performClick();
        // The mode menu is a PopupWindow, found as the app's latest one through the application
        // shadow.
        shadowOf(AppHolder.getInstance()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.treadmillImageView).performClick();
        assertEquals("跑步机", text(start, R.id.titleTextView));
        start.findViewById(R.id.startButton).performClick();
        // The treadmill mode first shows a hint dialog. Only its OK button starts the countdown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogOkButton).performClick();  // treadmill hint
        Activity countdown = next(start);
        assertEquals(1, countdown.getIntent().getIntExtra("mode", 0));

        Activity run = followCountdown(countdown);
        assertTrue(run instanceof TreadmillActivity);
        assertEquals("自由跑", text(run, R.id.titleTextView));
        assertEquals("跑步中", floatingWindow(run));
    }

    @Test
    public void gpsFixesMoveDistancePaceCaloriesAndDrawTrack() throws Exception {
        Activity run = launchRun(RunningActivity.class, Plan.FREE_TRAINING, 2);
        AMap map = ((MapView) run.findViewById(R.id.map)).getMap();
        // The first fix places the start marker as a ground overlay, which shows the run took the
        // fix.
        fix(31.2, 121.5, () -> map.getGroundOverlays().size() == 1);  // the start marker
        for (int i = 1; i <= 3; i++) {
            walk(run, i);
        }
        // Points 1 to 3 are walked before second 10 and point 4 after it, so the window that
        // closes at second 20 holds one 111 m step.
        jumpClock(run, 10);  // pace is taken over 10 s windows
        walk(run, 4);
        jumpClock(run, 20);  // shown from the next second on
        await("pace", () -> text(run, R.id.runningSpeedTextView).equals("1'29''"));  // 111 m in 10 s
        assertEquals("0.44公里", text(run, R.id.currentDistanceTextView));
        assertEquals("27.6", text(run, R.id.calorieTextView));  // 60 kg over 0.444 km
        // Each move adds at least one track segment. The exact count is left open because the app
        // may split lines.
        assertTrue(map.getPolylines().size() >= 4);
        assertEquals(1, map.getCircles().size());  // where the runner is now
        assertEquals(2, run.findViewById(R.id.GPSImageView).getTag());
    }

    @Test
    public void deviceNotificationsShowHeartRateCadenceBatteryAndConnection() throws Exception {
        // Bluetooth is off at launch so the first connect attempt finds no adapter and creates no
        // GATT.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity run = launchRun(RunningActivity.class, Plan.FREE_TRAINING, 2);
        jumpClock(run, 3);  // the first attempt, at second 2, finds Bluetooth off
        Device device = new Device();
        assertTrue(shadowOf(device.device).getBluetoothGatts().isEmpty());
        assertEquals(R.drawable.running_bluetooth_disconnected, background(run, R.id.bluetoothImageView));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Turns Bluetooth back on and lets the retry at second 15 connect and offer the service.
        connectDevice(run, device, 15);  // the run retries every 5 s from second 15
        assertEquals(R.drawable.running_bluetooth_connected, background(run, R.id.bluetoothImageView));
        // Only the latest packet is shown. Battery 80 then 15 leaves the low-battery icon and the
        // recharge hint, and the 0x00 packet changes neither the rate nor the cadence.
        device.send(0xA5, 150, 170, 80);
        device.send(0xA5, 160, 180, 15);
        device.send(0x00, 220, 220, 90);  // not a WeCoach packet: ignored
        AppDriver.idle(100);
        assertEquals("160", text(run, R.id.heartRateTextView));  // the latest reading
        assertEquals("180", text(run, R.id.stepFrequencyTextView));
        assertEquals(R.drawable.battery_low, background(run, R.id.batteryImageView));
        assertEquals(View.VISIBLE, run.findViewById(R.id.rechargeTextView).getVisibility());

        // The shadow device reports the disconnect to its GATT callback, and the icon goes back to
        // disconnected.
        shadowOf(device.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppDriver.idle(100);
        assertEquals(R.drawable.running_bluetooth_disconnected, background(run, R.id.bluetoothImageView));
        jumpClock(run, 21);  // second 20
        await("reconnect", () -> shadowOf(device.device).getBluetoothGatts().size() == 2);
    }

    @Test
    public void planTargetsMoveProgressAndVoicePromptsAreSpoken() throws Exception {
        PreferencesManager.setCurrentSportId(Plan.HEALTH_BASIC);
        Activity run = launchRun(RunningActivity.class, Plan.HEALTH_BASIC, 2);
        // Makes the engine ready, so the plan's opening prompt that was waiting gets spoken.
        TextToSpeech tts = initSpeech();
        assertEquals("当前为健康初级训练，第1周，第1次，准备，开始！首先，走路五分钟", shadowOf(tts).getLastSpokenText());
        connectDevice(run, new Device(), 2).send(0xA5, 100, 150, 90);
        // 150 s is half of the first 300 s action of three, whose total is 1200 s. 300 × 0.5 /
        // 1200 × 720 = 90?? No: 1/6 of 720 is 120, and that length is accepted up to 124.
        jumpClock(run, 150);  // half of the first of three actions: 1/6 of 720 px
        int length = ReflectionHelpers.getField(run.findViewById(R.id.progressView), "progressLength");
        assertTrue("progress " + length, length >= 120 && length < 125);
        // At 180 s the three-minute summary, with its average cadence, is spoken.
        jumpClock(run, 180);
        await("summary", () -> shadowOf(tts).getLastSpokenText().startsWith("你已经跑步三分钟，平均步频为"));
        // Once the first 300 s action has ended, the next action is announced.
        jumpClock(run, 301);
        await("next action", () -> shadowOf(tts).getSpokenTextList().contains("接下来，慢跑十分钟"));
    }

    @Test
    public void finishedPlanDayAdvancesPlanProgressUploadsItAndOpensFinish() throws Exception {
        startTab("13800000063");
        PreferencesManager.setCurrentSportId(Plan.HEALTH_BASIC);
        Activity run = launchRun(RunningActivity.class, Plan.HEALTH_BASIC, 2);
        assertNull(Cursor.selectByPlanId(Plan.HEALTH_BASIC));
        // Walks the count past the end of each action in turn (300, 900, 1200 s). Each jump lets
        // one tick through, and the ticks in between are skipped.
        jumpClock(run, 301);
        jumpClock(run, 902);
        jumpClock(run, 1203);  // the three actions: 300 s, 600 s, 300 s
        await("finish dialog", () -> ShadowDialog.getLatestDialog() != null && "是否结束训练？".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_message)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_dialog_right_button).performClick();
        // Confirming the finish dialog records one finished day locally before the finish screen
        // opens.
        assertEquals(1, Cursor.selectByPlanId(Plan.HEALTH_BASIC).getCursorPlanpackageFinishedCount());
        Intent finish = shadowOf(run).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        // fileName carries the record package id as a string, which is the key for both the record
        // and the run file.
        assertEquals("健康初级", RecordPackage.selectByRecordPackageId(
                Integer.parseInt(finish.getStringExtra("fileName"))).getRecordPackagePlanname());
        // Waits because the progress upload completes asynchronously.
        await("progress on the server", () -> serverProgress(Plan.HEALTH_BASIC) == 1);
    }

    @Test
    public void swipeAndBackKeyPauseAndResume() throws Exception {
        Activity run = launchRun(RunningActivity.class, Plan.FREE_TRAINING, 2);
        TextToSpeech tts = initSpeech();
        AMap map = ((MapView) run.findViewById(R.id.map)).getMap();
        fix(31.2, 121.5, () -> map.getGroundOverlays().size() == 1);
        // On a run screen the back key pauses the run instead of finishing it.
        run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(run.isFinishing());
        assertEquals("跑步已暂停", shadowOf(tts).getLastSpokenText());
        // Waits out a tick that may have been sent just before the pause, so the captured time is
        // final.
        Thread.sleep(1200);  // a tick already on its way
        AppDriver.idle(100);
        String pausedAt = text(run, R.id.currentTimeTextView);
        // A fix while paused is still drawn as a polyline, but the distance stays at zero.
        fix(31.21, 121.5, () -> map.getPolylines().size() > 0);  // moved while paused: drawn, not counted
        Thread.sleep(1500);
        AppDriver.idle(500);
        assertEquals(pausedAt, text(run, R.id.currentTimeTextView));
        assertEquals("0.00公里", text(run, R.id.currentDistanceTextView));

        // Swiping to the training page resumes, swiping right pauses again, and the resume button
        // resumes; each step is checked through its spoken prompt.
        swipe(run, true);
        assertEquals("跑步继续", shadowOf(tts).getLastSpokenText());
        swipe(run, false);  // "向右滑动暂停"
        assertEquals("跑步已暂停", shadowOf(tts).getLastSpokenText());
        run.findViewById(R.id.resumeButton).performClick();
        assertEquals("跑步继续", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void finishSavesRecordAndRunFileThenOpensFinishScreen() throws Exception {
        Activity run = launchRun(RunningActivity.class, Plan.FREE_TRAINING, 2);
        AMap map = ((MapView) run.findViewById(R.id.map)).getMap();
        fix(31.2, 121.5, () -> map.getGroundOverlays().size() == 1);
        walk(run, 2);
        // On a free outdoor run, the finish button opens the finish screen at once, with no
        // distance dialog.
        run.findViewById(R.id.finishButton).performClick();
        Intent finish = shadowOf(run).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(FinishActivity.FROM_RUN, finish.getIntExtra("from", 0));
        assertTrue(run.isFinishing());
        // Thread.interrupted reads and clears the test thread's flag. False shows that stopping
        // the counter did not interrupt the main thread.
        assertFalse(Thread.interrupted());  // the counting thread was stopped, not the main one
        String name = finish.getStringExtra("fileName");
        RecordPackage record = RecordPackage.selectByRecordPackageId(Integer.parseInt(name));
        // Two 111 m steps give about 222 m, allowing 2 m for the distance formula.
        assertEquals(222, record.getRecordPackageDistance(), 2);
        assertEquals("自由跑", record.getRecordPackagePlanname());
        assertEquals(1, RecordPackage.selectAllRecordPackages().size());
        JSONObject file = new JSONObject(FileUtils.readRunFile(name));
        assertEquals(2, file.getInt("user_run_model"));
        // The start fix and the fix at point 2 make the two saved locations.
        assertEquals(2, file.getJSONArray("locations").length());
        assertNull(Cursor.selectByPlanId(Plan.HEALTH_BASIC));  // a free run moves no plan
        // The speaker's engine is made ready only now, so the first spoken text is the finish
        // summary with its 0.22 km.
        assertTrue(shadowOf(initSpeech()).getSpokenTextList().get(0).startsWith("恭喜，本次训练已完成，总计0.22公里"));
    }

    @Test
    public void finishedKilometreIsSavedWithItsPaceInMinutesPerKilometre() throws Exception {
        Activity run = launchRun(RunningActivity.class, Plan.FREE_TRAINING, 2);
        AMap map = ((MapView) run.findViewById(R.id.map)).getMap();
        fix(31.2, 121.5, () -> map.getGroundOverlays().size() == 1);
        // The clock is moved to 300 s before the move, so the kilometre closed later lasts at
        // least 300 s.
        jumpClock(run, 300);
        // 0.01 degrees north is about 1.11 km in a single fix, enough to complete one kilometre.
        fix(31.21, 121.5, () -> text(run, R.id.currentDistanceTextView).startsWith("1.11"));  // 1.11 km on
        jumpClock(run, 302);  // the next tick closes the kilometre
        run.findViewById(R.id.finishButton).performClick();
        JSONObject kilometre = new JSONObject(FileUtils.readRunFile(shadowOf(run).getNextStartedActivity()
                .getStringExtra("fileName"))).getJSONArray("kilometers").getJSONObject(0);
        assertTrue(kilometre.getInt("duration") >= 300);
        // The pace is the duration in minutes. For example, a 301 s kilometre is saved with 301 /
        // 60 ≈ 5.017.
        assertEquals(kilometre.getInt("duration") / 60.0, kilometre.getDouble("average_pace"), 1e-9);
    }

    @Test
    public void treadmillDistanceDialogRefusesEmptyIllegalAndTooFastThenSavesAndUploadsPlanProgress() throws Exception {
        startTab("13800000064");
        PreferencesManager.setCurrentSportId(Plan.HEALTH_BASIC);
        Activity run = launchRun(TreadmillActivity.class, Plan.HEALTH_BASIC, 1);
        jumpClock(run, 300);
        // The back key pauses the treadmill run, and its finish button then asks for a distance.
        run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(run.getString(R.string.input_cannot_be_empty), enterDistance(run, ""));
        assertEquals(run.getString(R.string.input_illegal), enterDistance(run, "0"));
        // 2 km in the 300 s run so far is refused as too fast, and the screen stays open; 1.2 km
        // is then accepted and saved as 1200 m.
        assertEquals(run.getString(R.string.run_too_fast), enterDistance(run, "2"));  // 2 km in 5 min
        assertFalse(run.isFinishing());
        enterDistance(run, "1.2");
        Intent finish = shadowOf(run).getNextStartedActivity();
        assertEquals(TreadmillFinishActivity.class.getName(), finish.getComponent().getClassName());
        String name = finish.getStringExtra("fileName");
        assertEquals(1200, RecordPackage.selectByRecordPackageId(Integer.parseInt(name)).getRecordPackageDistance());
        JSONObject file = new JSONObject(FileUtils.readRunFile(name));
        assertEquals(1, file.getInt("user_run_model"));
        assertEquals(1200, file.getInt("total_distance"));
        // A single 300 s treadmill session does not complete the plan's day, so the server holds
        // 0.
        await("progress on the server", () -> serverProgress(Plan.HEALTH_BASIC) == 0);  // the day is not done
    }

    // ---- rules the features rest on ----

    @Test
    public void speakerLetsMoreImportantPromptsInterruptAndQueuesTheRest() {
        // A lower number is a more important prompt, as the calls below show.
        EldevikSpeaker speaker = new EldevikSpeaker(AppHolder.getInstance());
        speaker.speak("每公里", 4);
        // Before the engine is ready, priority 0 displaces the queued 4, so only one text is
        // spoken once init succeeds.
        speaker.speak("手环已断开", 0);  // before the engine is ready: only the important one is kept
        TextToSpeech tts = initSpeech();
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
        // While the 0 prompt is still speaking, both the 5 and the 3 are added to the queue rather
        // than cutting it off.
        speaker.speak("配速过慢", 5);
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        speaker.speak("你已经跑步三分钟", 3);
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());  // 0 is still being spoken
        // Reports the first utterance finished by its utterance id. After that, a priority 2
        // prompt flushes the queued ones.
        shadowOf(tts).getUtteranceProgressListener().onDone("eldevik-0");
        speaker.speak("跑步已暂停", 2);
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        // release leaves the engine running while speech remains. forceRelease stops and shuts it
        // down, and later speak calls are dropped, so the last text stays the pause prompt.
        speaker.release();
        assertFalse(shadowOf(tts).isShutdown());  // waits for what is still spoken
        speaker.forceRelease();
        assertTrue(shadowOf(tts).isStopped() && shadowOf(tts).isShutdown());
        speaker.speak("本次训练已完成", 0);
        assertEquals("跑步已暂停", shadowOf(tts).getLastSpokenText());
    }

    // ---- helpers ----

    private static Activity startTab(String account) throws Exception {
        // Registers, logs in and returns the tab host's current embedded activity, which is the
        // start tab.
        AppDriver.registerOnServer(account, "secret6");
        Activity main = AppDriver.loginToMainTabs(account, "secret6");
        // bindDevice is an instance method, so a throwaway instance is used to call it from this
        // static helper.
        new RunningTest().bindDevice();  // the login's user-info sync brought the server's (unbound) state
        return ((TabActivity) main).getLocalActivityManager().getCurrentActivity();
    }

    /** The plan's progress that the server holds for the logged-in account (-1: none). */
    private static int serverProgress(int planId) throws Exception {
        // Returns the first entry matching planId, or -1 when the server lists no progress for
        // that plan.
        JSONArray progresses = new JSONObject(AppDriver.post("/run/get_plan_progress/", "{\"syn_time\":0}"))
                .getJSONArray("plan_progresses");
        for (int i = 0; i < progresses.length(); i++) {
            if (progresses.getJSONObject(i).getInt("plan_id") == planId) {
                return progresses.getJSONObject(i).getInt("progress");
            }
        }
        return -1;
    }

    /** The screen the start tab opens (started through the tab host or the tab itself). */
    private static Activity next(Activity start) {
        // The start tab may start the next screen itself or through its tab host parent, so both
        // are tried, each with a wait of 500.
        Activity next = AppDriver.follow(start, 500);
        return next != null ? next : AppDriver.follow(start.getParent(), 500);
    }

    /** Lets the countdown's timer tick in real time; returns the run screen it opens at 0. */
    private static Activity followCountdown(Activity countdown) throws Exception {
        List<String> shown = new ArrayList<>();
        // Up to 600 rounds of 100 ms, about 60 s. Every distinct countdown text is collected so a
        // failure shows what was displayed.
        for (int i = 0; i < 600; i++) {
            String count = text(countdown, R.id.textCountdown);
            if (!shown.contains(count)) {
                shown.add(count);
            }
            // A wait of 0 only checks whether the countdown has already started the run screen.
            Activity run = AppDriver.follow(countdown, 0);
            if (run != null) {
                RUNS.add(run);
                // The countdown must have reached "1" and finished itself when it hands over to
                // the run.
                assertTrue(shown.toString(), shown.contains("1") && countdown.isFinishing());
                return run;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no run screen after " + shown);
    }

    /** Starts a run screen with the extras the countdown hands on (no start point). */
    private static Activity launchRun(Class<? extends Activity> screen, int planId, int mode) {
        Activity run = AppDriver.launch(screen, new Intent(AppHolder.getInstance(), screen)
                .putExtra("planId", planId).putExtra("mode", mode));
        RUNS.add(run);
        return run;
    }

    /** Walks north to the i-th point of the track (0.001 degrees, 111 m apart). */
    private static void walk(Activity run, int i) throws Exception {
        fix(31.2 + 0.001 * i, 121.5, () -> text(run, R.id.currentDistanceTextView).startsWith(TRACK[i]));
    }

    /**
     * A GPS fix through Robolectric's LocationManager, given again each second until the app has
     * taken it: the AMap location client hands fixes on at its own interval, in real time.
     */
    private static void fix(double latitude, double longitude, Callable<Boolean> taken) throws Exception {
        LocationManager manager = (LocationManager) AppHolder.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Up to 60 fixes, each followed by up to five checks 100 ms apart, so each fix is repeated
        // about once a second for up to about a minute.
        for (int i = 0; i < 60; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            // Time and elapsed realtime are stamped with the current clocks on every repeat, so
            // each fix carries the moment it is sent.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
            for (int j = 0; j < 5; j++) {
                if (taken.call()) {
                    return;
                }
                AppDriver.idle(100);
                Thread.sleep(100);
            }
        }
        throw new AssertionError("fix not taken: " + latitude + "," + longitude);
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of a 50 ms idle and a 50 ms sleep, about 15 s of real time.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            AppDriver.idle(50);
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The run counts seconds in real time (a thread sleeping 1 s); this moves its count on so that
     * the next tick is the given second, and lets that tick through.
     */
    private static void jumpClock(Activity run, int second) throws Exception {
        Object counter = ReflectionHelpers.getField(ReflectionHelpers.getField(run, "runningActivityModel"), "countSecondsRunnable");
        // Sets the count one below the target so the counting thread's next pass brings it to the
        // given second.
        ReflectionHelpers.setField(counter, "secondCount", second - 1);
        // The counting thread sends the tick before counting on: once counted, the tick is queued.
        await("second " + second, () -> (Integer) ReflectionHelpers.getField(counter, "secondCount") >= second);
        // Delivers the tick that was queued while the count moved on.
        AppDriver.idle(50);
    }

    /** The WeCoach device as Robolectric's Bluetooth shadows play it. */
    private static final class Device {
        /**
         * gatt stays null until connectDevice takes the run's first attempt. The characteristic
         * uses short id fff4 in the Bluetooth base UUID.
         */
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid("fff4"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

        void send(int... packet) {
            byte[] value = new byte[packet.length];
            for (int i = 0; i < packet.length; i++) {
                // Each int is cast to a byte, so values above 127, such as 150 or 220, are sent as
                // negative bytes.
                value[i] = (byte) packet[i];
            }
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    /**
     * Lets the run try to connect at the given second (the tick whose message carries it, queued
     * as the count moves on to the next), then connects and offers the service.
     */
    private static Device connectDevice(Activity run, Device d, int second) throws Exception {
        jumpClock(run, second + 1);
        List<BluetoothGatt> gatts = shadowOf(d.device).getBluetoothGatts();
        // Exactly one attempt must exist by then; a second would mean an earlier attempt had
        // already been made.
        assertEquals("attempts", 1, gatts.size());
        d.gatt = gatts.get(0);
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // 2902 is the standard client characteristic configuration descriptor, so enabling
        // notifications has a descriptor to write.
        d.characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(d.characteristic);
        shadowOf(d.gatt).addDiscoverableService(service);
        // The service is registered as discoverable before the connected state is reported, so
        // discovery after connecting finds it.
        shadowOf(d.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppDriver.idle(100);
        return d;
    }

    private static UUID uuid(String shortId) {
        // Expands a 16-bit id into the Bluetooth base UUID; for example, fff0 gives
        // 0000fff0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** The latest TextToSpeech, its engine made ready so that speaking starts. */
    private static TextToSpeech initSpeech() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * A 700 px drag over the run's two pages, left to the training page or right to the pause
     * page; the pager is first put where its settling animation (no frames here) would end.
     */
    private static void swipe(Activity run, boolean toTraining) {
        View pager = run.findViewById(R.id.horizontalScrollView);
        // Starts from the page the swipe leaves: 720 px shows the pause page and 0 the training
        // page.
        pager.scrollTo(toTraining ? 0 : 720, 0);
        int x = toTraining ? 710 : 10;
        int step = toTraining ? -50 : 50;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        // Fourteen moves of 50 px, 20 ms apart, cover 700 px. For example, toward training the
        // finger goes from x 710 to 10.
        for (int i = 1; i <= 14; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + step * i, 300, 0));
        }
        // The up event lands where the last move ended, since 720 − x equals x + 14 × step for
        // both directions.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 720 - x, 300, 0));
        AppDriver.idle(1000);
    }

    /** Presses finish on the pause page, types the distance and confirms; returns the toast. */
    private static String enterDistance(Activity run, String km) {
        // The toast shadow is reset so an earlier attempt's toast is not returned for this one.
        ShadowToast.reset();
        run.findViewById(R.id.finishButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(run.getString(R.string.enter_distance),
                ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        ((TextView) dialog.findViewById(R.id.distanceEditText)).setText(km);
        dialog.findViewById(R.id.dialogOkButton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the floating window the run screen asked for; returns its text. */
    private static String floatingWindow(Activity run) {
        // Takes started services in order until a FloatingWindowService intent appears, then
        // builds and starts that service itself.
        for (Intent intent; (intent = shadowOf(run).getNextStartedService()) != null; ) {
            if (FloatingWindowService.class.getName().equals(intent.getComponent().getClassName())) {
                assertEquals(FloatingWindowService.OPERATION_SHOW, intent.getIntExtra("operation", 0));
                FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class, intent)
                        .create().startCommand(0, 1).get();
                // The window's text is the first TextView the service added to the shadow window
                // manager.
                return windows(service).get(0).getText().toString();
            }
        }
        throw new AssertionError("no floating window service started");
    }

    private static List<TextView> windows(Context context) {
        List<TextView> out = new ArrayList<>();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Only TextView windows are kept; other views the window manager holds are skipped.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view instanceof TextView) {
                out.add((TextView) view);
            }
        }
        return out;
    }
}
