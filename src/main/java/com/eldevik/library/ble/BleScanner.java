/*
 * Runs a time-limited Bluetooth LE scan through BluetoothLeScanner on API 21 and up, or through
 * the adapter's older callback below that, and reports to a SimpleScanCallback on the main thread.
 * startBleScan stops any running scan, starts a new one and schedules timeoutRunnable. stopBleScan
 * cancels that timeout, clears isScanning and drops the callback references. Every posted result
 * or failure is checked again on the main thread, and a result counts only while isScanning is set
 * and its source object is still the current callback, so a scan that has been stopped or replaced
 * reports nothing more.
 */
package com.eldevik.library.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.eldevik.library.ble.constant.BleScanState;
import com.eldevik.library.ble.utils.BleLog;

/**
 * BLE scan for a limited time. Every advertisement heard is reported through
 * {@link SimpleScanCallback#onBleScan}; failures through {@link SimpleScanCallback#onBleScanFailed}
 * (-1 Bluetooth off, -2 the time ran out, -3 the system refused the scan). Every callback is posted
 * to the main thread, so none arrives before startBleScan returns.
 */
public class BleScanner {
    private static final String TAG = "BleScanner";

    private final Activity activity;
    private final SimpleScanCallback callback;
    /**
     * The timeout and every report run through this handler, so callbacks coming from a binder
     * thread reach SimpleScanCallback on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean isScanning = false;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    /**
     * Exactly one of these two is set while a scan runs, depending on the API level; their
     * identity marks the current scan.
     */
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A timeout already taken off the queue when the scan stopped finds isScanning false
            // and reports nothing.
            if (!isScanning) {
                return;
            }
            // A finishing activity gets no timeout report; the scan is only stopped.
            if (activity.isFinishing()) {
                stopBleScan();
                return;
            }
            // Stopping before reporting lets the callback start a new scan without this stop
            // tearing it down.
            stopBleScan();
            callback.onBleScanFailed(BleScanState.SCAN_TIMEOUT);
        }
    };

    public BleScanner(Activity activity, SimpleScanCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Starts scanning; the scan stops by itself after timeoutMillis. A scan already running is
     * restarted.
     */
    public void startBleScan(long timeoutMillis) {
        // Stopping first cancels the old timeout and clears the old callback objects, so results
        // still queued from that scan are dropped.
        stopBleScan();

        adapter = BluetoothAdapter.getDefaultAdapter();
        // The failure is posted, not called, so the caller always gets it after startBleScan has
        // returned.
        if (adapter == null || !adapter.isEnabled()) {
            postFailure(BleScanState.BLUETOOTH_OFF);
            return;
        }

        boolean started;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                started = startLollipopScan();
            } else {
                started = startLegacyScan();
            }
        } catch (RuntimeException e) {
            // SecurityException without the scan permission, IllegalStateException when Bluetooth
            // turned off meanwhile.
            BleLog.i(TAG, "startScan failed: " + e);
            started = false;
        }

        if (!started) {
            // Bluetooth is checked again, so if it turned off during the attempt the report is
            // BLUETOOTH_OFF instead of SCAN_FAILED.
            postFailure(adapter.isEnabled() ? BleScanState.SCAN_FAILED : BleScanState.BLUETOOTH_OFF);
            return;
        }
        isScanning = true;
        // A negative timeout is clamped, for example -500 becomes 0, and the scan then times out
        // on the next turn of the main loop.
        mainHandler.postDelayed(timeoutRunnable, Math.max(timeoutMillis, 0));
        BleLog.i(TAG, "scan started for " + timeoutMillis + " ms");
    }

    /**
     * Stops the scan (no effect if none runs). No further result is reported afterwards.
     */
    public void stopBleScan() {
        mainHandler.removeCallbacks(timeoutRunnable);
        if (!isScanning) {
            return;
        }
        isScanning = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stopLollipopScan();
            } else if (adapter != null && leScanCallback != null) {
                adapter.stopLeScan(leScanCallback);
            }
        } catch (RuntimeException e) {
            BleLog.i(TAG, "stopScan failed: " + e);
        }
        // With these cleared, the identity checks in pending posts fail, so results queued before
        // the stop are discarded.
        scanCallback = null;
        leScanCallback = null;
        leScanner = null;
        BleLog.i(TAG, "scan stopped");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startLollipopScan() {
        leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return false;
        }
        final ScanCallback thisScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                postResult(this, result.getDevice(), result.getRssi(),
                        record != null ? record.getBytes() : new byte[0]);
            }

            @Override
            public void onScanFailed(int errorCode) {
                BleLog.i(TAG, "onScanFailed: " + errorCode);
                final ScanCallback failedScan = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure from a scan that has already been stopped or replaced is
                        // ignored.
                        if (isScanning && scanCallback == failedScan) {
                            stopBleScan();
                            callback.onBleScanFailed(BleScanState.SCAN_FAILED);
                        }
                    }
                });
            }
        };
        // This is set before startScan, so a result that arrives at once already matches the
        // current scan in postResult.
        scanCallback = thisScan;
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // With null filters every advertisement heard is reported.
        leScanner.startScan(null, settings, thisScan);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopLollipopScan() {
        // The platform stop runs only while the adapter is enabled; stopBleScan clears the
        // references either way.
        if (leScanner != null && scanCallback != null && adapter != null && adapter.isEnabled()) {
            leScanner.stopScan(scanCallback);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean startLegacyScan() {
        final BluetoothAdapter.LeScanCallback thisScan = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                postResult(this, device, rssi, scanRecord);
            }
        };
        leScanCallback = thisScan;
        // A false return makes startBleScan report SCAN_FAILED, or BLUETOOTH_OFF if Bluetooth is
        // off by then.
        return adapter.startLeScan(thisScan);
    }

    /**
     * Hands a result to the main thread; it is dropped there if the scan it came from has ended.
     */
    private void postResult(final Object source, final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        if (device == null) {
            return;
        }
        // The bytes are copied before the post, and a null record becomes an empty array, so
        // onBleScan never gets null.
        final byte[] record = scanRecord != null ? scanRecord.clone() : new byte[0];
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isScanning || (source != scanCallback && source != leScanCallback)) {
                    return;
                }
                if (activity.isFinishing()) {
                    // Nobody left to show the result to.
                    stopBleScan();
                    return;
                }
                callback.onBleScan(device, rssi, record);
            }
        });
    }

    private void postFailure(final BleScanState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    callback.onBleScanFailed(state);
                }
            }
        });
    }
}
