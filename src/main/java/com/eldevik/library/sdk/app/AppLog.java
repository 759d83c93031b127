/*
 * Logs at info level, turning a null message into the text "null".
 */
package com.eldevik.library.sdk.app;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class AppLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
