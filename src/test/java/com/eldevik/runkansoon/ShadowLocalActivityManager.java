package com.eldevik.runkansoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host support, not app code: Robolectric cannot launch the embedded activities of an
 * ActivityGroup (its ActivityThread.startActivityNow fails), so the main tabs' TabActivity gets
 * them through Robolectric's activity controllers here. Each tab's activity is created once, with
 * the tab activity as its parent; switching tabs pauses the old one and resumes the new one, the
 * tab activity's stop stops every tab's activity, and the tab host shows the activity's window as
 * the tab content, as on a device.
 * Registered for every test in robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    private Activity parent;
    private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private String currentId;

    @Implementation
    protected void __constructor__(Activity parent, boolean singleMode) {
        this.parent = parent;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> current = currentId == null ? null : controllers.get(currentId);
        ActivityController<? extends Activity> controller = controllers.get(id);
        if (current != null && current != controller) {
            current.pause();
        }
        if (controller == null) {
            try {
                Class<? extends Activity> cls =
                        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                controller = Robolectric.buildActivity(cls, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.create();
            ReflectionHelpers.setField(controller.get(), "mParent", parent);
            shadowOf(controller.get()).setParent(parent);  // Robolectric answers getParent() from here
            controller.start().postCreate(null).resume().postResume();
            controllers.put(id, controller);
        } else if (current != controller) {
            controller.resume();
        }
        currentId = id;
        return controller.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : controllers.get(currentId).get();
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = controllers.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        if (currentId != null) {
            controllers.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (currentId != null) {
            controllers.get(currentId).pause();
        }
    }

    @Implementation
    protected void dispatchStop() {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            controller.stop();
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            controller.destroy();
        }
        controllers.clear();
        currentId = null;
    }
}
