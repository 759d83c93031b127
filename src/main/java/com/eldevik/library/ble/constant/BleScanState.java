package com.eldevik.library.ble.constant;

/**
 * Why a BLE scan failed. Every code is negative.
 */
public enum BleScanState {
    /** Bluetooth is off or the device has none. */
    BLUETOOTH_OFF(-1, "蓝牙没开启"),
    /** The scan time ran out and no device was found. */
    SCAN_TIMEOUT(-2, "没有扫描到设备"),
    /** The system refused to start the scan. */
    SCAN_FAILED(-3, "扫描失败");

    private final int code;
    private final String message;

    BleScanState(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
