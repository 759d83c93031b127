package com.eldevik.library.ble.constant;

/**
 * Why a BLE scan failed. Every code is negative.
 */
public enum BleScanState {
    /** Bluetooth is off or the device has none. */
    BLUETOOTH_OFF(-1),
    /** The scan time ran out and no device was found. */
    SCAN_TIMEOUT(-2),
    /** The system refused to start the scan. */
    SCAN_FAILED(-3);

    private final int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
