package com.eldevik.runkansoon;

import android.util.Log;

/**
 * Log helper of the run screens.
 */
public class RunLog {
    private RunLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
