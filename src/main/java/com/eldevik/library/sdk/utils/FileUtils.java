package com.eldevik.library.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.eldevik.library.sdk.app.AppHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Package name and files: run files (one JSON text per run, named by the run's start time in
 * epoch seconds) live in context.getFilesDir()/run/.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String RUN_DIRECTORY = "run";

    /**
     * The application's package name ("com.eldevik.runkansoon").
     */
    public static String getPackageName() {
        return AppHolder.getInstance().getPackageName();
    }

    /**
     * The directory of the run files (created when absent).
     */
    public static File getRunFileDirectory() {
        File directory = new File(AppHolder.getInstance().getFilesDir(), RUN_DIRECTORY);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * The content of the run file, or "" when there is no such file.
     */
    public static String readRunFile(String fileName) throws IOException {
        File file = new File(getRunFileDirectory(), fileName);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Writes (replaces) the run file; used by the finish model and the run-file download.
     */
    public static void writeRunFile(String fileName, String content) throws IOException {
        OutputStream out = new FileOutputStream(new File(getRunFileDirectory(), fileName), false);
        try {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Deletes the run file; true when it is gone afterwards.
     */
    public static boolean deleteRunFile(String fileName) {
        File file = new File(getRunFileDirectory(), fileName);
        return !file.exists() || file.delete();
    }

    /**
     * Copies the asset assetName to destPath. Errors (no such asset, missing folder, unwritable
     * place) are logged and swallowed; a partly written file is removed.
     */
    public static void copyFile(Context context, String assetName, String destPath) {
        File destination = new File(destPath);
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            success = true;
        } catch (IOException e) {
            Log.w(TAG, "copyFile " + assetName + " -> " + destPath + " failed: " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (!success && out != null) {
                destination.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed: " + e);
            }
        }
    }
}
