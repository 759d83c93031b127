/*
 * Downloads one run file, or the resting heart-rate records, through POST requests that each
 * method queues on the application's request queue itself. A run file's content string is written
 * with FileUtils.writeRunFile under the record id, and success is reported only after the write.
 * Heart-rate records are merged into the stored array before success is reported. A non-success
 * code, empty content, a write error or a connection error each ends in the matching failure
 * callback. A session-expired code also sets the expired flag in PreferencesManager, and a null
 * callback turns every report into nothing.
 */
package com.eldevik.runsdk.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从云端存储下载跑步文件和静息心率记录
 * <p>
 * A run file is written where FileUtils.readRunFile reads it (files/run/&lt;record id&gt;). Heart
 * rate records are merged into SharedPreferences "RestingHeartRate", key "records": a JSON array
 * of {time (epoch s), heart_rate}, one entry per time, newest first (as RestingHeartRateModel keeps
 * it). Callbacks arrive on the main thread.
 */
public class OssDownloadSync {
    private static final String URL_DOWNLOAD_RUN_DATA = "http://api.example:8888/oss/download_run_data/";
    private static final String URL_DOWNLOAD_HEART_RATE = "http://api.example:8888/oss/download_heart_rate/";

    /**
     * Where RestingHeartRateModel keeps its records.
     */
    public static final String HEART_RATE_PREFERENCES = "RestingHeartRate";
    public static final String HEART_RATE_RECORDS_KEY = "records";

    private final Context context;
    private final OssDownloadInterface mCallback;

    public interface OssDownloadInterface {
        void onAsyncDownloadRunningDataSuccess(int recordId);

        void onAsyncDownloadRunningDataFailure(int recordId);

        void onAsyncDownloadHeartRateSuccess();

        void onAsyncDownloadHeartRateFailure();
    }

    public OssDownloadSync(Context context, OssDownloadInterface callback) {
        // The application context is kept because the instance lives until the responses arrive
        // and then opens SharedPreferences. The given context is used only when none is returned.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.mCallback = callback;
    }

    /**
     * 异步下载一个跑步文件, 成功后 FileUtils.readRunFile("" + recordId) 可读到它
     */
    public void asyncDownloadRunningData(final int recordId) {
        JSONObject body = new JSONObject();
        // A failure here is reported at once, before any request is queued.
        try {
            body.put("record_id", recordId);
        } catch (JSONException e) {
            e.printStackTrace();
            runningDataFailure(recordId);
            return;
        }

        CookieRequest request = new CookieRequest(Request.Method.POST, URL_DOWNLOAD_RUN_DATA, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A missing errno defaults to "-1" and so counts as failure. A success
                        // with empty content fails too, so no empty file is written.
                        String code = jsonObject.optString("errno", "-1");
                        String content = jsonObject.optString("content", "");
                        if (code.equals(HttpCode.SUCCESS) && content.length() > 0) {
                            try {
                                // The file name is the decimal id, e.g. record 42 becomes "42",
                                // which matches readRunFile("" + recordId).
                                FileUtils.writeRunFile(String.valueOf(recordId), content);
                                if (mCallback != null) {
                                    mCallback.onAsyncDownloadRunningDataSuccess(recordId);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                runningDataFailure(recordId);
                            }
                        } else {
                            // An expired session is reported as an ordinary failure after the flag
                            // is set.
                            if (code.equals(HttpCode.SESSION_EXPIRED)) {
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            runningDataFailure(recordId);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        runningDataFailure(recordId);
                    }
                });
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    /**
     * 异步下载静息心率记录, 合并到本地记录后回调
     */
    public void asyncDownloadHeartRate() {
        CookieRequest request = new CookieRequest(Request.Method.POST, URL_DOWNLOAD_HEART_RATE, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String code = jsonObject.optString("errno", "-1");
                        if (code.equals(HttpCode.SUCCESS)) {
                            JSONArray heartRates = jsonObject.optJSONArray("heart_rates");
                            // A success without heart_rates adds nothing new but still rewrites
                            // the stored array in sorted order.
                            mergeHeartRates(heartRates != null ? heartRates : new JSONArray());
                            if (mCallback != null) {
                                mCallback.onAsyncDownloadHeartRateSuccess();
                            }
                        } else {
                            if (code.equals(HttpCode.SESSION_EXPIRED)) {
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            heartRateFailure();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        heartRateFailure();
                    }
                });
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    /**
     * Local records win for a time that both sides have; the server adds the times missing here.
     */
    private void mergeHeartRates(JSONArray downloaded) {
        SharedPreferences preferences = context.getSharedPreferences(HEART_RATE_PREFERENCES, Context.MODE_PRIVATE);
        // The map is keyed by time, so two local records with the same time collapse into the
        // later one.
        Map<Long, JSONObject> byTime = new LinkedHashMap<Long, JSONObject>();

        JSONArray local;
        try {
            // Stored text that is not a JSON array is discarded and replaced by the merge result.
            local = new JSONArray(preferences.getString(HEART_RATE_RECORDS_KEY, "[]"));
        } catch (JSONException e) {
            local = new JSONArray();
        }
        for (int i = 0; i < local.length(); i++) {
            JSONObject record = local.optJSONObject(i);
            // Local records without a time are dropped from the rewritten array.
            if (record != null && record.has("time")) {
                byTime.put(record.optLong("time"), record);
            }
        }
        for (int i = 0; i < downloaded.length(); i++) {
            JSONObject record = downloaded.optJSONObject(i);
            // Server records need both fields; the others are skipped.
            if (record == null || !record.has("time") || !record.has("heart_rate")) {
                continue;
            }
            long time = record.optLong("time");
            if (!byTime.containsKey(time)) {
                JSONObject entry = new JSONObject();
                try {
                    entry.put("time", time);
                    // Only time and heart_rate are copied, and optInt truncates, so 61.7 is stored
                    // as 61.
                    entry.put("heart_rate", record.optInt("heart_rate"));
                } catch (JSONException e) {
                    // A put failure skips only that record.
                    continue;
                }
                byTime.put(time, entry);
            }
        }

        List<Long> times = new ArrayList<Long>(byTime.keySet());
        // Newest first: times 100, 300 and 200 come out as 300, 200, 100.
        Collections.sort(times, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return b.compareTo(a);
            }
        });
        JSONArray merged = new JSONArray();
        for (Long time : times) {
            merged.put(byTime.get(time));
        }
        // commit() writes synchronously, so the success callback that follows reads the merged
        // records.
        preferences.edit().putString(HEART_RATE_RECORDS_KEY, merged.toString()).commit();
    }

    /**
     * Shared by the JSON, write, server-code and connection failure paths of a run download.
     */
    private void runningDataFailure(int recordId) {
        if (mCallback != null) {
            mCallback.onAsyncDownloadRunningDataFailure(recordId);
        }
    }

    private void heartRateFailure() {
        if (mCallback != null) {
            mCallback.onAsyncDownloadHeartRateFailure();
        }
    }
}
