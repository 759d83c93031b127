package com.eldevik.library.setting;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.setting.restingheartrate.RestingHeartRateModel;

import java.io.File;

/**
 * Local data of the signed-in user, as the settings screen changes it.
 */
class SettingModel {

    /**
     * Logout (or expired session): forgets the user, the session cookie and the user's flags, and
     * deletes everything stored for that user: run records, plan progress, run files and resting
     * heart-rate records. The bundled plan data stays.
     */
    static void clearLocalData() {
        UserInfo.clear();
        PreferencesManager.clear();
        CookieRequest.clearCookie();

        new Delete().from(RecordPackage.class).execute();
        new Delete().from(Cursor.class).execute();

        File[] runFiles = FileUtils.getRunFileDirectory().listFiles();
        if (runFiles != null) {
            for (File runFile : runFiles) {
                //noinspection ResultOfMethodCallIgnored
                runFile.delete();
            }
        }

        AppHolder.getInstance().getSharedPreferences(RestingHeartRateModel.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * Forgets the bound device. commit() marks the user info as changed, so the next
     * SetUserInfoSync sends the empty MAC.
     */
    static void saveUnbindInfo() {
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setBindMac("");
        userInfo.commit();
    }
}
