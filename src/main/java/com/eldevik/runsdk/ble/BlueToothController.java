package com.eldevik.runsdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.sdk.data.UserInfo;

import java.util.List;
import java.util.UUID;

/**
 * Connection to the bound WeCoach device (MAC from UserInfo.getBindMac()) over Android's BLE GATT
 * API. After connecting it discovers the services and subscribes to the first notifying
 * characteristic; every notification is fed to the heart-rate algorithm and the results go to the
 * callback. All callbacks run on the main thread.
 * <p>
 * Nothing connects by itself: callers call {@link #connect()} / {@link #tryReconnect()} (they do
 * so periodically while disconnected).
 */
public class BlueToothController {
    private static final String TAG = "BlueToothController";

    /**
     * Client Characteristic Configuration descriptor, written to turn notifications on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Generic Access and Generic Attribute services carry no device data.
     */
    private static final UUID GENERIC_ACCESS_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID GENERIC_ATTRIBUTE_SERVICE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");

    /**
     * A connection attempt older than this is given up when connect() is called again; shorter
     * than the callers' 5 s period, so each of their calls makes an attempt.
     */
    private static final long CONNECT_TIMEOUT_MS = 4500;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * 蓝牙数据回调(主线程)
     */
    public interface BluetoothConnectionInterface {
        /**
         * @param stepFrequency steps per minute
         * @param heartRate     beats per minute (0 = no reading)
         */
        void updateBlueToothData(float stepFrequency, float heartRate);

        void updateBlueToothConnectionState(boolean connected);

        /**
         * @param batteryState 0 high, 1 medium, 2 low
         */
        void updateBatteryData(int batteryState);
    }

    private final Context context;
    private final BluetoothConnectionInterface callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();

    // Guarded by lock.
    private BluetoothGatt gatt;
    private int state = STATE_DISCONNECTED;
    private long connectStartTime;
    private boolean released = false;

    // Main thread only.
    private boolean lastReportedConnected = false;
    private int lastBatteryState = -1;
    private boolean notifyConnectionStateInstantly = false;
    private boolean isReleasedOnMain = false;

    public BlueToothController(Context context, BluetoothConnectionInterface callback) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.callback = callback;
    }

    /**
     * With true, the current connection state is reported at once (and every change afterwards,
     * as always).
     */
    public void setNotifyConnectionStateInstantly(boolean instantly) {
        this.notifyConnectionStateInstantly = instantly;
        if (instantly) {
            final boolean connected;
            synchronized (lock) {
                connected = state == STATE_CONNECTED;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isReleasedOnMain) return;
                    lastReportedConnected = connected;
                    callback.updateBlueToothConnectionState(connected);
                }
            });
        }
    }

    /**
     * Starts a connection to the bound device unless one exists or is being made. Safe to call
     * from any thread; does nothing without a bound MAC or with Bluetooth off.
     */
    public void connect() {
        synchronized (lock) {
            if (released || state == STATE_CONNECTED) {
                return;
            }
            if (state == STATE_CONNECTING && SystemClock.elapsedRealtime() - connectStartTime < CONNECT_TIMEOUT_MS) {
                return;
            }
            closeGattLocked();

            String mac = toAddress(UserInfo.getUserInfo().getBindMac());
            if (mac == null) {
                return;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return;
            }
            try {
                BluetoothDevice device = adapter.getRemoteDevice(mac);
                // Direct connection (autoConnect false): faster, and the callers retry anyway.
                gatt = device.connectGatt(context, false, gattCallback);
            } catch (RuntimeException e) {
                // IllegalArgumentException for a bad address, SecurityException without permission.
                Log.w(TAG, "connect failed: " + e);
                gatt = null;
            }
            if (gatt != null) {
                state = STATE_CONNECTING;
                connectStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Called periodically during a run: connects again when the connection was lost.
     */
    public void tryReconnect() {
        connect();
    }

    /**
     * Drops the connection (reported as a change if it was connected).
     */
    public void disconnect() {
        synchronized (lock) {
            closeGattLocked();
        }
        postConnectionState(false);
    }

    /**
     * Drops the connection and stops every callback; the controller is not used afterwards.
     */
    public void release() {
        synchronized (lock) {
            released = true;
            closeGattLocked();
        }
        isReleasedOnMain = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void closeGattLocked() {
        BluetoothGatt closing = gatt;
        // Cleared first: a callback of this connection (some stacks call back from disconnect()
        // itself) is then no longer the current one and is ignored.
        gatt = null;
        state = STATE_DISCONNECTED;
        if (closing != null) {
            try {
                closing.disconnect();
                closing.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "close failed: " + e);
            }
        }
    }

    /**
     * The bound MAC may be stored without separators (as read from the scan record); Android wants
     * "AA:BB:CC:DD:EE:FF".
     */
    static String toAddress(String bindMac) {
        if (bindMac == null) {
            return null;
        }
        String hex = bindMac.replace(":", "").replace("-", "").trim().toUpperCase(java.util.Locale.US);
        if (hex.length() != 12 || !hex.matches("[0-9A-F]{12}")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    private void postConnectionState(final boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReleasedOnMain) return;
                if (connected != lastReportedConnected) {
                    lastReportedConnected = connected;
                    callback.updateBlueToothConnectionState(connected);
                }
            }
        });
    }

    private void postData(final byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        final byte[] copy = value.clone();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReleasedOnMain) return;
                onData(copy);
            }
        });
    }

    /**
     * Runs on the main thread, so the algorithm is always fed from one thread.
     */
    private void onData(byte[] value) {
        int[] samples = new int[value.length];
        for (int i = 0; i < value.length; i++) {
            samples[i] = value[i] & 0xFF;
        }
        Algorithm.heartTranslate(samples);
        float stepFrequency = Algorithm.heartGetCadanceOutput();
        float heartRate = Algorithm.heartGetHeartRateOutput();
        callback.updateBlueToothData(stepFrequency, heartRate);

        int percent = Algorithm.translate(samples);
        int batteryState;
        if (percent > 60) {
            batteryState = 0;
        } else if (percent > 20) {
            batteryState = 1;
        } else {
            batteryState = 2;
        }
        if (batteryState != lastBatteryState) {
            lastBatteryState = batteryState;
            callback.updateBatteryData(batteryState);
        }
    }

    private boolean isCurrent(BluetoothGatt g) {
        synchronized (lock) {
            return g != null && g == gatt && !released;
        }
    }

    /**
     * Subscribes to the first characteristic that notifies, in the first service (other than the
     * generic ones) that has one.
     */
    private void enableNotifications(BluetoothGatt g) {
        List<BluetoothGattService> services = g.getServices();
        if (services == null) {
            return;
        }
        for (BluetoothGattService service : services) {
            if (GENERIC_ACCESS_SERVICE.equals(service.getUuid()) || GENERIC_ATTRIBUTE_SERVICE.equals(service.getUuid())) {
                continue;
            }
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    boolean enabled = g.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        try {
                            g.writeDescriptor(descriptor);
                        } catch (RuntimeException e) {
                            Log.w(TAG, "writeDescriptor failed: " + e);
                        }
                    }
                    Log.i(TAG, "notifications on " + characteristic.getUuid() + ": " + enabled);
                    return;
                }
            }
        }
        Log.w(TAG, "no notifying characteristic found");
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (!isCurrent(g)) {
                // A connection given up earlier.
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (lock) {
                    state = STATE_CONNECTED;
                }
                postConnectionState(true);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (lock) {
                    closeGattLocked();
                }
                postConnectionState(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && isCurrent(g)) {
                enableNotifications(g);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Before Android 13 the value is read from the characteristic.
            if (isCurrent(g)) {
                postData(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (isCurrent(g)) {
                postData(value);
            }
        }
    };
}
