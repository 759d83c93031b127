package com.eldevik.library.sdk.app;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log so logging can be switched off in one place.
 */
public class AppLog {

    public static boolean isLogEnabled = true;

    public static void i(String tag, String msg) {
        if (isLogEnabled) {
            Log.i(tag, msg == null ? "null" : msg);
        }
    }
}
