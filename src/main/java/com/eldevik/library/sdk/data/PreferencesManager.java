package com.eldevik.library.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.library.sdk.app.AppHolder;

/**
 * App-wide persisted flags and values, in the SharedPreferences file "PreferencesManager".
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "PreferencesManager";

    private static final String KEY_CURRENT_SPORT_ID = "currentSportId";
    private static final String KEY_IS_FIRST_IN = "isFirstIn";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_HAS_USED_RESTING_HEART_RATE = "hasUsedRestingHeartRate";
    private static final String KEY_IS_SESSION_EXPIRED = "isSessionExpired";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_RECORD_SYNC_TIME = "recordSyncTime";
    private static final String KEY_CURSOR_SYNC_TIME = "cursorSyncTime";
    private static final String KEY_IS_GUIDANCE_NEEDED = "isGuidanceNeeded";
    private static final String KEY_IS_TREADMILL_HINT_DIALOG_NEEDED = "isTreadmillHintDialogNeeded";

    private static SharedPreferences getPreferences() {
        return AppHolder.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    private static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    /** Id of the plan the user follows; 0 when none was chosen. */
    public static int getCurrentSportId() {
        return getPreferences().getInt(KEY_CURRENT_SPORT_ID, 0);
    }

    public static void setCurrentSportId(int sportId) {
        putInt(KEY_CURRENT_SPORT_ID, sportId);
    }

    /** True until the bundled data has been installed once. */
    public static boolean isFirstIn() {
        return getPreferences().getBoolean(KEY_IS_FIRST_IN, true);
    }

    public static void setIsFirstIn(boolean isFirstIn) {
        putBoolean(KEY_IS_FIRST_IN, isFirstIn);
    }

    /** Version of the installed plan data; 0 when nothing was installed yet. */
    public static int getAppVersion() {
        return getPreferences().getInt(KEY_APP_VERSION, 0);
    }

    public static void setAppVersion(int appVersion) {
        putInt(KEY_APP_VERSION, appVersion);
    }

    public static boolean hasUsedRestingHeartRate() {
        return getPreferences().getBoolean(KEY_HAS_USED_RESTING_HEART_RATE, false);
    }

    public static void setHasUsedRestingHeartRate(boolean hasUsed) {
        putBoolean(KEY_HAS_USED_RESTING_HEART_RATE, hasUsed);
    }

    /** Set when the server answered errno "2"; the settings screen then logs out. */
    public static boolean isSessionExpired() {
        return getPreferences().getBoolean(KEY_IS_SESSION_EXPIRED, false);
    }

    public static void setIsSessionExpired(boolean isSessionExpired) {
        putBoolean(KEY_IS_SESSION_EXPIRED, isSessionExpired);
    }

    public static boolean isLogin() {
        return getPreferences().getBoolean(KEY_IS_LOGIN, false);
    }

    public static void setIsLogin(boolean isLogin) {
        putBoolean(KEY_IS_LOGIN, isLogin);
    }

    /** Server syn_time of the last record sync; 0 = never synced. */
    public static int getRecordSyncTime() {
        return getPreferences().getInt(KEY_RECORD_SYNC_TIME, 0);
    }

    public static void setRecordSyncTime(int syncTime) {
        putInt(KEY_RECORD_SYNC_TIME, syncTime);
    }

    /** Server syn_time of the last plan progress sync; 0 = never synced. */
    public static int getCursorSyncTime() {
        return getPreferences().getInt(KEY_CURSOR_SYNC_TIME, 0);
    }

    public static void setCursorSyncTime(int syncTime) {
        putInt(KEY_CURSOR_SYNC_TIME, syncTime);
    }

    /** Whether the treadmill guidance overlay is still to be shown. */
    public static boolean isGuidanceNeeded() {
        return getPreferences().getBoolean(KEY_IS_GUIDANCE_NEEDED, true);
    }

    public static void banGuidance() {
        putBoolean(KEY_IS_GUIDANCE_NEEDED, false);
    }

    /** Whether the treadmill hint dialog is still to be shown ("don't show again" not chosen). */
    public static boolean isTreadmillHintDialogNeeded() {
        return getPreferences().getBoolean(KEY_IS_TREADMILL_HINT_DIALOG_NEEDED, true);
    }

    public static void banTreadmillHint() {
        putBoolean(KEY_IS_TREADMILL_HINT_DIALOG_NEEDED, false);
    }

    /**
     * Logout: forgets everything except whether the bundled data is installed (isFirstIn,
     * appVersion).
     */
    public static void clear() {
        SharedPreferences preferences = getPreferences();
        boolean isFirstIn = isFirstIn();
        int appVersion = getAppVersion();
        SharedPreferences.Editor editor = preferences.edit().clear();
        if (!isFirstIn) {
            editor.putBoolean(KEY_IS_FIRST_IN, false);
        }
        if (preferences.contains(KEY_APP_VERSION)) {
            editor.putInt(KEY_APP_VERSION, appVersion);
        }
        editor.commit();
    }
}
