package com.eldevik.library.setting.restingheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Resting heart-rate records of the user.
 * <p>
 * Store: SharedPreferences "RestingHeartRate", key "records" = JSON array of
 * {"time": epoch s, "heart_rate": bpm}, newest first (OssDownloadSync fills the same store from the
 * server). Every change (add, remove) uploads the whole list to /oss/upload_heart_rate/, which
 * replaces the server's copy.
 * <p>
 * The history list is the records newest first, each month led by a header row.
 */
public class RestingHeartRateModel {

    public static final String PREFERENCES_NAME = "RestingHeartRate";
    public static final String KEY_RECORDS = "records";
    public static final String KEY_TIME = "time";
    public static final String KEY_HEART_RATE = "heart_rate";

    private static final String UPLOAD_URL = "http://api.example:8888/oss/upload_heart_rate/";
    /** Above this a resting heart rate is too high for an adult (60..100 is normal). */
    private static final int TOO_HIGH_LIMIT = 100;

    /** Guards the store between reading it and writing it back. */
    private static final Object STORE_LOCK = new Object();

    private final List<RestingHeartRateItem> historyList = new ArrayList<>();

    public RestingHeartRateModel() {
        refreshData();
    }

    /** Rows to show; rebuilt by refreshData (call it on the UI thread). */
    public List<RestingHeartRateItem> getHistoryList() {
        return historyList;
    }

    /** Reloads the rows from the store (which a download may have refilled). */
    public void refreshData() {
        List<RestingHeartRateItem> records = readRecords();
        historyList.clear();
        int lastYear = -1;
        int lastMonth = -1;
        Calendar calendar = Calendar.getInstance();
        for (RestingHeartRateItem record : records) {
            calendar.setTimeInMillis(record.time * 1000L);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            if (year != lastYear || month != lastMonth) {
                RestingHeartRateItem header = new RestingHeartRateItem();
                header.type = RestingHeartRateItem.TYPE_HEADER;
                header.title = year + "年" + month + "月";
                historyList.add(header);
                lastYear = year;
                lastMonth = month;
            }
            historyList.add(record);
        }
    }

    public boolean isTooHigh(int heartRate) {
        return heartRate > TOO_HIGH_LIMIT;
    }

    /**
     * Stores a new measurement taken now and uploads the list. A reading of 0 (no heart rate came
     * in) is not stored. The rows change only on the next refreshData.
     */
    public void addRecord(int heartRate) {
        if (heartRate <= 0) {
            return;
        }
        RestingHeartRateItem record = new RestingHeartRateItem();
        record.type = RestingHeartRateItem.TYPE_RECORD;
        record.time = (int) (System.currentTimeMillis() / 1000);
        record.heartRate = heartRate;

        List<RestingHeartRateItem> records;
        synchronized (STORE_LOCK) {
            records = readRecords();
            // One record per second: the time is the key on the server too.
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).time == record.time) {
                    records.remove(i);
                }
            }
            records.add(record);
            writeRecords(records);
        }
        upload(records);
    }

    /**
     * Deletes the record shown at that row (headers are ignored) and uploads the list.
     */
    public void removeRecord(int position) {
        if (position < 0 || position >= historyList.size()) {
            return;
        }
        RestingHeartRateItem item = historyList.get(position);
        if (item.type != RestingHeartRateItem.TYPE_RECORD) {
            return;
        }
        List<RestingHeartRateItem> records;
        synchronized (STORE_LOCK) {
            records = readRecords();
            for (int i = 0; i < records.size(); i++) {
                RestingHeartRateItem record = records.get(i);
                if (record.time == item.time && record.heartRate == item.heartRate) {
                    records.remove(i);
                    break;
                }
            }
            writeRecords(records);
        }
        refreshData();
        upload(records);
    }

    /** Records of the store, newest first. */
    private static List<RestingHeartRateItem> readRecords() {
        List<RestingHeartRateItem> records = new ArrayList<>();
        String stored;
        synchronized (STORE_LOCK) {
            stored = getPreferences().getString(KEY_RECORDS, "[]");
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                RestingHeartRateItem record = new RestingHeartRateItem();
                record.type = RestingHeartRateItem.TYPE_RECORD;
                record.time = object.optInt(KEY_TIME);
                record.heartRate = object.optInt(KEY_HEART_RATE);
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sortNewestFirst(records);
        return records;
    }

    private static void writeRecords(List<RestingHeartRateItem> records) {
        sortNewestFirst(records);
        getPreferences().edit().putString(KEY_RECORDS, toJsonArray(records).toString()).commit();
    }

    private static JSONArray toJsonArray(List<RestingHeartRateItem> records) {
        JSONArray array = new JSONArray();
        for (RestingHeartRateItem record : records) {
            JSONObject object = new JSONObject();
            try {
                object.put(KEY_TIME, record.time);
                object.put(KEY_HEART_RATE, record.heartRate);
            } catch (JSONException e) {
                continue;
            }
            array.put(object);
        }
        return array;
    }

    private static void sortNewestFirst(List<RestingHeartRateItem> records) {
        Collections.sort(records, new Comparator<RestingHeartRateItem>() {
            @Override
            public int compare(RestingHeartRateItem a, RestingHeartRateItem b) {
                return a.time == b.time ? 0 : (a.time > b.time ? -1 : 1);
            }
        });
    }

    private static SharedPreferences getPreferences() {
        return AppHolder.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Sends the whole list; the server keeps exactly what it receives. */
    private static void upload(List<RestingHeartRateItem> records) {
        JSONObject body = new JSONObject();
        try {
            body.put("heart_rates", toJsonArray(records));
        } catch (JSONException e) {
            return;
        }
        CookieRequest request = new CookieRequest(UPLOAD_URL, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // errno "2": the session has expired; the settings screen handles it on resume.
                if (HttpCode.SESSION_EXPIRED.equals(response.optString("errno"))) {
                    PreferencesManager.setIsSessionExpired(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline: the list is sent again with the next change.
            }
        });
        AppHolder.getInstance().getRequestQueue().add(request);
    }
}
