package com.eldevik.runsdk.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.eldevik.runsdk.R;

/**
 * Base of the top-level screens (tabs, guide): the first back press only shows a hint, a second
 * one within two seconds leaves the app.
 */
public class DoubleClickToExitActivity extends BaseActivity {
    private static final long EXIT_INTERVAL_MS = 2000;

    private long lastBackPressedTime = 0;
    private Toast exitToast;

    @Override
    public void onBackPressed() {
        long now = SystemClock.elapsedRealtime();
        if (lastBackPressedTime != 0 && now - lastBackPressedTime <= EXIT_INTERVAL_MS) {
            lastBackPressedTime = 0;
            if (exitToast != null) {
                exitToast.cancel();
            }
            exit();
        } else {
            lastBackPressedTime = now;
            exitToast = Toast.makeText(this, getString(R.string.runsdk_press_again_to_exit), Toast.LENGTH_SHORT);
            exitToast.show();
        }
    }

    /**
     * Closes every screen of the task. A tab screen lives inside the tab host, so the outermost
     * activity is the one that is finished.
     */
    private void exit() {
        Activity top = this;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        top.finishAffinity();
    }
}
