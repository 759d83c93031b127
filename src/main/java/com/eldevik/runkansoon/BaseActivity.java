package com.eldevik.runkansoon;

/**
 * Base of the app's own full screens (plan list/detail, countdown, run screens). It adds nothing:
 * the shared flags (activityType, isHistoryRefreshingNeeded) are the SDK base's static fields, so
 * a run screen setting isHistoryRefreshingNeeded is seen by HistoryActivity.
 */
public class BaseActivity extends com.eldevik.runsdk.activity.BaseActivity {
}
