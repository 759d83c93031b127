package com.eldevik.library.sdk.app;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object. It keeps a static reference to itself so that code without a Context
 * (models, syncs, utilities) can reach resources, preferences and the shared Volley queue.
 */
public class AppHolder extends Application {

    private static AppHolder instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
    }

    /**
     * The running application; null only before onCreate has run.
     */
    public static AppHolder getInstance() {
        return instance;
    }

    /**
     * The same object as getInstance(), typed as a plain Context.
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * One queue for the whole app, created on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
