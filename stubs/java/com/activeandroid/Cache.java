// Stand-in for the ActiveAndroid ORM (com.activeandroid): Cache, which owns the context and the one open
// SQLiteDatabase. Own code written from this project's callers.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The database is named by the manifest meta-data "AA_DB_NAME" (default "Application.db") and lives at
 * context.getDatabasePath(name). When that file is absent on first open, assets/&lt;name&gt; (if the APK
 * has it) is copied there first, so a bundled database is what the app reads. Tables are created
 * (CREATE TABLE IF NOT EXISTS) per model class on its first use.
 */
public final class Cache {

    private static final String TAG = "ActiveAndroid";
    public static final String DEFAULT_DB_NAME = "Application.db";
    private static final String META_DB_NAME = "AA_DB_NAME";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    private static String sDatabasePath;
    private static final Set<Class<?>> sCreatedTables = new HashSet<Class<?>>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != app) {
            closeQuietly();
        }
        sContext = app;
    }

    private static void closeQuietly() {
        if (sDatabase != null) {
            try {
                sDatabase.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "close failed", e);
            }
        }
        sDatabase = null;
        sDatabasePath = null;
        sCreatedTables.clear();
    }

    /**
     * The context given to ActiveAndroid.initialize; without one, the current Application
     * (android.app.ActivityThread.currentApplication()). When the process's current Application is
     * another object than the remembered one (a new Application per Robolectric test), the current
     * one wins, and the database of the old one is closed on the next open.
     */
    public static synchronized Context getContext() {
        Context current = currentApplication();
        if (current != null && current != sContext) {
            sContext = current;
        }
        if (sContext != null) {
            return sContext;
        }
        throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (Exception ignored) {
            // not available: only the remembered context counts
        }
        return null;
    }

    private static String databaseName(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null) {
                Object name = meta.get(META_DB_NAME);
                if (name != null && name.toString().length() > 0) {
                    return name.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.w(TAG, "cannot read meta-data " + META_DB_NAME, e);
        }
        return DEFAULT_DB_NAME;
    }

    /** Opens the database once (copying the bundled asset into place first when the file is absent). */
    public static synchronized SQLiteDatabase openDatabase() {
        Context context = getContext();
        String name = databaseName(context);
        File file = context.getDatabasePath(name);
        String path = file.getAbsolutePath();
        if (sDatabase != null && sDatabase.isOpen() && path.equals(sDatabasePath)) {
            return sDatabase;
        }
        closeQuietly();
        if (!file.exists()) {
            copyAsset(context, name, file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        sDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        sDatabasePath = path;
        return sDatabase;
    }

    /**
     * The open database with the table of info's class created (once per opened database). The table
     * is created outside the Cache lock, so a thread inside a transaction never waits on that lock
     * while another thread holding it waits on the database.
     */
    static SQLiteDatabase openDatabaseFor(TableInfo info) {
        SQLiteDatabase db;
        boolean create;
        synchronized (Cache.class) {
            db = openDatabase();
            create = !sCreatedTables.contains(info.getType());
        }
        if (create) {
            info.createTable(db);
            synchronized (Cache.class) {
                if (sDatabase == db) {
                    sCreatedTables.add(info.getType());
                }
            }
        }
        return db;
    }

    private static void copyAsset(Context context, String name, File target) {
        InputStream in;
        try {
            in = context.getAssets().open(name);
        } catch (FileNotFoundException e) {
            return; // no bundled database: an empty one is created
        } catch (IOException e) {
            Log.w(TAG, "cannot open asset " + name, e);
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(target.getPath() + ".copying");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (!tmp.renameTo(target)) {
                Log.w(TAG, "cannot move " + tmp + " to " + target);
                tmp.delete();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot copy asset " + name + " to " + target, e);
            tmp.delete();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
