package com.eldevik.library.ble.utils;

import android.util.Log;

/**
 * Log helper of the BLE code.
 */
public class BleLog {
    private BleLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
