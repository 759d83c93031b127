package com.eldevik.runkansoon;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host support, not app code: Robolectric's own shadows of TabHost, TabSpec, TabActivity and
 * ActivityGroup keep tabs in a list and never show a tab's content. These replace them with shadows
 * that add nothing, so the framework's real TabHost runs and shows each tab's activity through
 * {@link ShadowLocalActivityManager}. Registered for every test in robolectric.properties.
 */
public final class HostTabShadows {

    private HostTabShadows() {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
