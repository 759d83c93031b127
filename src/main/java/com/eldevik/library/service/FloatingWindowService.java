/*
 * Started service that adds or removes one small overlay label, chosen by an int extra on each
 * start intent. The label is built and attached in showWindow and detached in removeWindow.
 * floatingView is non-null exactly while a label is attached, and both methods check it before
 * acting. onDestroy removes the label too, so it goes away however the service stops.
 */
package com.eldevik.library.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevik.runsdk.R;

/**
 * A small always-on-top window that says a run is going on, so the runner sees it over other
 * apps. Intent extra "operation": 100 shows it, 101 removes it and stops the
 * service.
 */
public class FloatingWindowService extends Service {
    private static final String TAG = "FloatingWindowService";
    public static final String EXTRA_OPERATION = "operation";
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_CLOSE = 101;

    private WindowManager windowManager;
    private TextView floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives 0, which matches neither operation, so nothing
        // happens.
        int operation = intent != null ? intent.getIntExtra(EXTRA_OPERATION, 0) : 0;
        if (operation == OPERATION_SHOW) {
            showWindow();
        } else if (operation == OPERATION_CLOSE) {
            removeWindow();
            stopSelf();
        }
        // After being killed the service is not restarted by the system; the label only returns
        // with a new SHOW intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Covers a stop that did not come through CLOSE; after a CLOSE this finds floatingView
        // null and does nothing.
        removeWindow();
        super.onDestroy();
    }

    private void showWindow() {
        // Repeated SHOW intents therefore attach only one label.
        if (floatingView != null) {
            // Already shown.
            return;
        }

        TextView view = new TextView(this);
        float density = getResources().getDisplayMetrics().density;
        // dp to px, rounded to nearest: at density 3, 10dp gives 30.5, which becomes 30px, and 5dp
        // gives 15px.
        int padH = (int) (10 * density + 0.5f);
        int padV = (int) (5 * density + 0.5f);
        view.setPadding(padH, padV, padH, padV);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC02AA8A"));
        background.setCornerRadius(12 * density);
        view.setBackgroundDrawable(background);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 a window over other apps must use TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = getLegacyPhoneWindowType();
        }
        params.format = PixelFormat.TRANSLUCENT;
        // The label takes neither key focus nor touches, so input goes to the app beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // With RIGHT gravity, x counts inward from the right edge: 8dp from the right and 80dp
        // from the top.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = (int) (8 * density);
        params.y = (int) (80 * density);

        view.setText(R.string.runsdk_floating_running);
        floatingView = view;
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            // No overlay permission (BadTokenException / SecurityException): run without it.
            Log.w(TAG, "cannot show the floating window: " + e);
            // Cleared so that a later SHOW tries again and removeWindow does not remove a view
            // that was never added.
            floatingView = null;
        }
    }

    /**
     * Kept in its own method so the deprecation suppression covers this constant only.
     */
    @SuppressWarnings("deprecation")
    private static int getLegacyPhoneWindowType() {
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    private void removeWindow() {
        if (floatingView != null) {
            try {
                windowManager.removeView(floatingView);
            } catch (RuntimeException e) {
                Log.w(TAG, "removeView failed: " + e);
            }
            // Cleared even when removal threw, so the next SHOW builds a fresh view.
            floatingView = null;
        }
    }
}
