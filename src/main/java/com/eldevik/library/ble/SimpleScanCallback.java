package com.eldevik.library.ble;

import android.bluetooth.BluetoothDevice;

import com.eldevik.library.ble.constant.BleScanState;

/**
 * Results of a {@link BleScanner} scan, delivered on the main thread.
 */
public interface SimpleScanCallback {
    /**
     * A device seen for the first time in this scan.
     *
     * @param scanRecord the raw advertisement bytes
     */
    void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * The scan could not run or ended without a result; {@link BleScanState#getCode()} is negative.
     */
    void onBleScanFailed(BleScanState scanState);
}
