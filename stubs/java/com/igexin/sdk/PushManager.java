// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): a plain stand-in that only remembers
// that it was initialized; no push messages arrive.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

/** Push service entry point. */
public class PushManager {

    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        Log.i(TAG, "push service initialized (stand-in: no messages)");
    }
}
