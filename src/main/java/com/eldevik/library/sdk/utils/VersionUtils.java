/*
 * Reads the running app's versionName from the PackageManager, using the application context held
 * by AppHolder.
 */
package com.eldevik.library.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eldevik.library.sdk.app.AppHolder;

public class VersionUtils {

    /**
     * The app's versionName from the manifest, or "" when it cannot be read.
     */
    public static String getVersion() {
        Context context = AppHolder.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be absent from the manifest, so null also becomes "", the same as a
            // failed lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
