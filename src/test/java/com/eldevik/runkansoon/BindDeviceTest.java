/*
 * Exercises the start tab's start button against Robolectric's Bluetooth shadows. With no bound
 * device, the button scans and lists only devices that are near enough and of the right kind. It
 * connects to the picked one and binds it after a confirm dialog. With a bound device, the button
 * opens the countdown, or first asks for a plan, a weak-fix confirm or the treadmill hint. Each
 * test reaches the start tab through StartTabTest. Scan results are fed either before the scan
 * (advertise) or into the running scan (hear), and app time moves with AppDriver.idle or the main
 * looper.
 */
package com.eldevik.runkansoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.MainActivity;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.process1start.page1start.model.CustomizeActionModel;
import com.eldevik.process1start.page2countdown.CountdownActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.HexFormat;

/** Binding the WeCoach device, and the start button with a bound device, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {

    /**
     * The MAC carried in the advertisement's manufacturer data. The device list and the stored
     * binding are expected to hold this string, not the Bluetooth address the device is reached
     * at.
     */
    private static final String MAC = "C8FD19A1B2C3";

    private BluetoothAdapter adapter;

    @Before
    public void bluetoothOn() {
        // Enabled before every test because advert and the scan helpers reach the device and
        // scanner shadows through this adapter.
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * An advertisement: flags, manufacturer data starting with the device's MAC, the name.
     */
    private ScanResult advert(String address, String name, String mac, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        HexFormat hex = HexFormat.of();
        byte[] record = hex.parseHex("02010609FF" + mac + "00000C09" + hex.formatHex("WeCoach-Pro".getBytes()));
        // The rssi given here is the signal strength the app's nearness check sees; the timestamp
        // is 0.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
    }

    /** A device advertising nearby: Robolectric hands it to the next scan. */
    private BluetoothDevice advertise(String address, String name, String mac, int rssi) {
        ScanResult result = advert(address, name, mac, rssi);
        // Queued on the scanner shadow for the next scan that starts, which is why callers
        // advertise before clicking the start button.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        return result.getDevice();
    }

    /** An advertisement heard by the scan that runs now. */
    private void hear(String address, String mac, int rssi) {
        ScanResult result = advert(address, "WeCoach-Pro", mac, rssi);
        // Calls each callback already registered with the scanner, that is, the scan the start
        // button started. The idle that follows lets the main looper run what the app posted in
        // response.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        AppDriver.idle(100);
    }

    private static ListView deviceList() {
        // Read from the most recent alert dialog, so it must be called while the device dialog is
        // the latest one shown.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(com.eldevik.library.ble.R.id.contentListView);
    }

    private static void pick(int position) {
        ListView list = deviceList();
        // Builds the row view from the adapter and clicks it as the list would, using the position
        // as the row id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle(100);
    }

    private static void clickInLatestDialog(int id) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        AppDriver.idle(100);
    }

    @Test
    public void startWithoutDeviceScansPicksConnectsAndBinds() throws IOException {
        Activity main = StartTabTest.mainTabs();
        Activity start = StartTabTest.currentTab(main);
        BluetoothDevice device = advertise("00:11:22:33:44:55", "WeCoach-Pro", MAC, -60);
        start.findViewById(R.id.startButton).performClick();
        AppDriver.idle(100);
        assertEquals(1, deviceList().getAdapter().getCount());
        // The single queued device is listed by its manufacturer-data MAC, not by its address.
        assertEquals(MAC, deviceList().getAdapter().getItem(0));
        pick(0);
        // The pick starts a GATT connection; reporting it as connected is what brings up the
        // confirm dialog.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppDriver.idle(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已连接设备，是否绑定？", ((TextView) confirm.findViewById(R.id.sdk_dialog_message)).getText().toString());
        // The right button confirms the binding.
        clickInLatestDialog(R.id.sdk_dialog_right_button);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MAC, UserInfo.getUserInfo().getBindMac());
        assertEquals("开始运动", StartTabTest.text(start, R.id.startButton));
        // The me tab shows the device as bound (its unbind row).
        MainActivity.radioGroup.check(R.id.main_set);
        assertEquals(View.VISIBLE, StartTabTest.currentTab(main).findViewById(com.eldevik.library.setting.R.id.unbindTextView).getVisibility());
        // The me tab's first user-info download must not undo the binding that is not uploaded yet.
        for (int i = 0; i < 20; i++) {
            // Twenty 100 ms idles give the me tab two seconds of app time for its download to
            // arrive and be applied before the binding is checked again.
            AppDriver.idle(100);
        }
        assertEquals(MAC, UserInfo.getUserInfo().getBindMac());
    }

    @Test
    public void bluetoothOffAndNoWeCoachFoundGiveToasts() throws IOException {
        Activity start = StartTabTest.startTab();
        shadowOf(adapter).setEnabled(false);
        start.findViewById(R.id.startButton).performClick();
        AppDriver.idle(100);
        // With Bluetooth off, the button only toasts and no device dialog is left showing.
        assertEquals("蓝牙没开启", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Only a band of another make is heard.
        shadowOf(adapter).setEnabled(true);
        advertise("00:11:22:33:44:01", "Mi Band", "0A0B0C0D0E0F", -50);
        start.findViewById(R.id.startButton).performClick();
        // After 59 s of app time the scan still runs and its dialog is up. Two more seconds pass
        // its end, and the dialog closes with the not-found toast, so the scan time lies between
        // 59 and 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("没有扫描到WeCoach", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void onlyNearbyWeCoachDevicesAreListedOnceEach() throws IOException {
        Activity start = StartTabTest.startTab();
        // Filtered out despite the strong -50 signal, so the list is not chosen by strength alone.
        advertise("00:11:22:33:44:01", "Mi Band", "0A0B0C0D0E0F", -50);
        // The right name but only -91, which is too weak to be listed.
        advertise("00:11:22:33:44:02", "WeCoach-Pro", "0A0B0C0D0E10", -91);
        start.findViewById(R.id.startButton).performClick();
        AppDriver.idle(100);
        assertEquals(0, deviceList().getAdapter().getCount());
        // First heard far away, then near enough: listed then, and once.
        hear("00:11:22:33:44:03", MAC, -96);
        assertEquals(0, deviceList().getAdapter().getCount());
        hear("00:11:22:33:44:03", MAC, -88);
        hear("00:11:22:33:44:03", MAC, -61);
        assertEquals(1, deviceList().getAdapter().getCount());
        assertEquals(MAC, deviceList().getAdapter().getItem(0));
        // The list stays after the scan time: something was found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void noConnectionWithinFourSecondsFailsAndBindsNothing() throws IOException {
        Activity start = StartTabTest.startTab();
        BluetoothDevice device = advertise("00:11:22:33:44:55", "WeCoach-Pro", MAC, -60);
        start.findViewById(R.id.startButton).performClick();
        AppDriver.idle(100);
        pick(0);
        // 4000 ms of idling with no GATT event passes the connection time limit, so the failure
        // dialog becomes the latest one.
        AppDriver.idle(4000);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接设备失败，请确认设备已开启并靠近手机后重试", ((TextView) failed.findViewById(R.id.sdk_dialog_message)).getText().toString());
        // A connection that comes too late is ignored.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppDriver.idle(100);
        // The late connection opens no confirm dialog: the latest dialog is still the failure one,
        // the binding stays empty and the button keeps its unbound label.
        assertEquals(failed, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", UserInfo.getUserInfo().getBindMac());
        assertEquals("绑定设备", StartTabTest.text(start, R.id.startButton));
    }

    private static Intent nextStarted() {
        // Pops the oldest activity started through the application, or null if there is none; each
        // call consumes one entry.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withBoundDeviceStartOpensCountdown() throws IOException {
        Activity start = StartTabTest.startTab();
        // A stored MAC makes the button start a run instead of scanning.
        UserInfo.getUserInfo().setBindMac(MAC);
        StartTabTest.page(start, 0);
        // The latitude given here comes back as the countdown's latitude extra.
        StartTabTest.gpsFix(31.2304, 121.4737, 8);
        start.findViewById(R.id.startButton).performClick();

        Intent countdown = nextStarted();
        assertEquals(CountdownActivity.class.getName(), countdown.getComponent().getClassName());
        assertEquals(Plan.CUSTOMIZED_PLAN, countdown.getIntExtra("planId", 0));
        assertEquals(2, countdown.getIntExtra("mode", 0));
        assertEquals(31.2304, countdown.getDoubleExtra("latitude", 0), 1e-9);
        // A fresh CustomizeActionModel reads back the training mode the start left behind.
        assertEquals("距离跑", new CustomizeActionModel().getTrainingMode());
    }

    @Test
    public void startAsksForPlanWeakSignalOrTreadmillFirst() throws IOException {
        Activity start = StartTabTest.startTab();
        UserInfo.getUserInfo().setBindMac(MAC);
        // Drops one start left pending from reaching the tab, so the null checks below see only
        // starts this test causes.
        nextStarted();
        // Plan page without a plan: a toast, no run.
        StartTabTest.page(start, 1);
        start.findViewById(R.id.startButton).performClick();
        assertEquals("请先选择训练计划", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Outdoors without a strong fix: confirm first.
        StartTabTest.page(start, 6);
        start.findViewById(R.id.startButton).performClick();
        assertEquals("GPS信号弱", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sdk_dialog_title)).getText().toString());
        assertNull(nextStarted());
        // The left button goes on despite the weak fix and starts a run with mode 2.
        clickInLatestDialog(R.id.sdk_dialog_left_button);
        assertEquals(2, nextStarted().getIntExtra("mode", 0));

        // Treadmill: the hint until it is turned off, then straight to the countdown.
        StartTabTest.page(start, 4);
        StartTabTest.chooseMode(start, R.id.treadmillImageView);
        start.findViewById(R.id.startButton).performClick();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(nextStarted());
        ((CheckBox) hint.findViewById(R.id.checkbox)).setChecked(true);
        clickInLatestDialog(R.id.dialogOkButton);
        assertEquals(1, nextStarted().getIntExtra("mode", 0));
        assertFalse(PreferencesManager.isTreadmillHintDialogNeeded());
        start.findViewById(R.id.startButton).performClick();
        assertEquals(1, nextStarted().getIntExtra("mode", 0));
        // The second treadmill start shows no new dialog: the latest dialog is still the hint.
        assertEquals(hint, ShadowAlertDialog.getLatestAlertDialog());
    }
}
