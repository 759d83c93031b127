/*
 * Plugs this app's start, plan, history and setting screens into the library MainActivity by
 * overriding its four activity-class hooks. Each hook returns a class, not an instance.
 */
package com.eldevik.runkansoon;

import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process2plan.page0currentplan.CurrentPlanActivity;

/**
 * Main tabs of the app: start, plan, history, me.
 */
public class MainActivity extends com.eldevik.library.MainActivity {

    @Override
    protected Class<?> getStartActivity() {
        return StartActivity.class;
    }

    @Override
    protected Class<?> getPlanActivity() {
        return CurrentPlanActivity.class;
    }

    @Override
    protected Class<?> getHistoryActivity() {
        return RunHistoryActivity.class;
    }

    @Override
    protected Class<?> getSettingActivity() {
        return RunSettingActivity.class;
    }
}
