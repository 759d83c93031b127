package com.eldevik.runsdk.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Base of the app's screens. It owns the flags that several screens share through static fields,
 * and it watches whether the app has gone to the background.
 */
public class BaseActivity extends Activity {

    /**
     * Set after a run is saved (run screens) and on first start; HistoryActivity reloads its data
     * on resume while it is set, then clears it.
     */
    public static boolean isHistoryRefreshingNeeded = true;

    /**
     * True on the first start of the app and again whenever the app returns from the background;
     * SettingActivity pulls the user info from the server while it is set, then clears it.
     */
    public static boolean isSettingFirstInOrFromBackground = true;

    /**
     * The kind of screen that started last: 1 start tab, 2 other tab or plan pages, 4 run screens.
     * Subclasses assign it before calling super.onStart().
     */
    public static int activityType = 0;

    /**
     * Activities of the whole application that are started (between onStart and onStop). Kept by
     * identity, so an activity that started before tracking began is simply not in the set and its
     * onStop is ignored.
     */
    private static final Set<Activity> startedActivities =
            Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    private static Application trackedApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTracking(getApplication());
    }

    /**
     * Counts started activities of every kind (also those not derived from this class, such as the
     * login screens or the tab host) through the application's lifecycle callbacks.
     */
    private static synchronized void startTracking(Application application) {
        if (application == null || application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        startedActivities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                onAnyActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onAnyActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (BaseActivity.class) {
                    startedActivities.remove(activity);
                }
            }
        });
    }

    private static synchronized void onAnyActivityStarted(Activity activity) {
        boolean wasInBackground = startedActivities.isEmpty();
        startedActivities.add(activity);
        if (wasInBackground) {
            // Nothing of the app was visible before this start: the app came back to the front.
            isSettingFirstInOrFromBackground = true;
        }
    }

    private static synchronized void onAnyActivityStopped(Activity activity) {
        startedActivities.remove(activity);
    }
}
