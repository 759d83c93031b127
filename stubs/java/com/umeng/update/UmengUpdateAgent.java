// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): a plain stand-in that never
// finds an update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/** Update check at start: remembers the Wi-Fi-only setting and finds no update. */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";
    private static boolean updateOnlyWifi = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** Checks for an update: there is none, so nothing is shown. */
    public static void update(Context context) {
        Log.i(TAG, "update check (only Wi-Fi: " + updateOnlyWifi + "): no update");
    }
}
