/*
 * Runs a two-way sync of workout records. getSyncRecordPackageRequest collects each local
 * RecordPackage whose upload flag is 0 and posts them with the last record sync time. On a success
 * errno the listener stores the server's new sync time, inserts server records that are missing
 * locally, and finally marks the posted packages uploaded. A session-expired errno only sets the
 * preferences flag. The constructor chooses the run or bike endpoint from the package name and
 * writes it into a static field shared by all instances, and results arrive through
 * onRecordSyncFinished.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSync {
    /**
     * Static and overwritten by each constructor call, so the most recently constructed instance
     * sets the endpoint for all of them.
     */
    private static String URL = "http://api.example:8888/run/record/";

    private final RecordInterface mCallback;

    /**
     * RecordInterface回调接口(异步回调)
     */
    public interface RecordInterface {
        /**
         * errorCode is the server errno, -1 for a parse failure or -2 for a connection failure.
         * For a server reply, message carries the raw errno string rather than readable text.
         */
        void onRecordSyncFinished(int errorCode, String message);
    }

    /**
     * @param callback 回调接口
     */
    public RecordSync(RecordInterface callback) {
        mCallback = callback;
        if (FileUtils.getPackageName().contains("run")) {
            URL = "http://api.example:8888/run/record/";
        } else {
            URL = "http://api.example:8888/bike/record/";
        }
    }

    /**
     * Loads every stored package and filters them in memory, keeping only those with upload flag
     * 0. An empty store yields an empty list, and the request is still sent with an empty records
     * array.
     */
    private List<RecordPackage> getUpdateList() {
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages();
        List<RecordPackage> updateRecordPackageList = new ArrayList<>();
        for (RecordPackage recordPackage : recordPackageList) {
            if (recordPackage.getRecordPackageIsupload() == 0) {
                updateRecordPackageList.add(recordPackage);
            }
        }
        return updateRecordPackageList;
    }

    /*
    * 获取 SyncRecordPackage接口
    */
    public CookieRequest getSyncRecordPackageRequest() {

        // Captured once when the request is built. The listener later marks exactly these
        // packages, so packages saved after this point stay at flag 0 until the next sync.
        final List<RecordPackage> inputRecordPackageList = getUpdateList();

        String url = URL;
        final JSONObject jsonObj = new JSONObject(getJsonMap(inputRecordPackageList));

        return new CookieRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //JSON解析问题
                        try {
                            String code = jsonObject.getString("errno");

                            if(code.equals(HttpCode.SUCCESS)){
                                // Saved before the records array is read. If records is missing,
                                // getJSONArray throws: the new time stays stored, the posted
                                // packages keep flag 0, and the callback reports -1.
                                int synTime = jsonObject.getInt("syn_time");
                                PreferencesManager.setRecordSyncTime(synTime);

                                JSONArray recordsArray = jsonObject.getJSONArray("records");

                                insertAndUpdateRecords(recordsArray);

                                // Posted packages become uploaded (1) with the second flag set to
                                // 0. Downloaded ones differ, because insertAndUpdateRecords sets
                                // both of their flags to 1.
                                setIsUpload(inputRecordPackageList,1,0);
                            }else if(code.equals(HttpCode.SESSION_EXPIRED)){
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            mCallback.onRecordSyncFinished(Integer.parseInt(code), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallback.onRecordSyncFinished(-1, "JSON解析错误");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //连接问题
                        mCallback.onRecordSyncFinished(-2, "连接失败，请检查网络");
                    }
                });
    }

    /**
     * Sets both flags on every package in memory, then writes the whole list back in one
     * updateList call.
     */
    private void setIsUpload(List<RecordPackage> inputRecordPackageList,int isUpload,int isOssUpload) {
        for(RecordPackage recordPackage: inputRecordPackageList){
            recordPackage.setRecordPackageIsupload(isUpload);
            recordPackage.setRecordPackageIsossupload(isOssUpload);
        }
        RecordPackage.updateList(inputRecordPackageList);
    }

    /**
     * Builds {"records": [...], "syn_time": n}, with one map per package and n taken from the
     * stored record sync time.
     */
    private Map<String, Object> getJsonMap(List<RecordPackage> inputRecordPackageList) {
        List<Map<String, Object>> recordMapList = new ArrayList<>();

        for(RecordPackage recordPackage:inputRecordPackageList){
            Map<String, Object> recordMap = new HashMap<>();
            recordMap.put("plan_name",recordPackage.getRecordPackagePlanname());
            // The package id is sent as the time field. insertAndUpdateRecords reads time back as
            // the id, so the two must stay the same value.
            recordMap.put("time",recordPackage.getRecordPackageId());
            recordMap.put("duration",recordPackage.getRecordPackageDuration());
            recordMap.put("distance",recordPackage.getRecordPackageDistance());
            recordMap.put("heart_rate",recordPackage.getRecordPackageHeart());
            recordMap.put("heat",recordPackage.getRecordPackageHeat());
            recordMap.put("speed",recordPackage.getRecordPackageSpeedavg());
            // Local cadence is sent as pace, and on download pace is stored back as cadence, so
            // the pair round-trips.
            recordMap.put("pace",recordPackage.getRecordPackageCadence());
            recordMapList.add(recordMap);
        }

        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("records",recordMapList);
        jsonMap.put("syn_time", PreferencesManager.getRecordSyncTime());
        return jsonMap;
    }

    /**
     * Only inserts: a server record whose time matches an existing local id is skipped, not
     * updated. New packages are gathered and written in one insertList call at the end, so a
     * JSONException partway through the array inserts none of them.
     */
    private void insertAndUpdateRecords(JSONArray recordsArray) throws JSONException {
        List<RecordPackage> recordPackageInsertList = new ArrayList<>();
        Set<Integer> recordPackageSet = new HashSet<>();
        for(int i=0; i<recordsArray.length();i++){
            JSONObject record = recordsArray.getJSONObject(i);
            // The cast expects time to be parsed as an Integer, as do the casts on the numeric
            // fields below.
            int recordPackageId = (Integer)record.get("time");
            // The set drops repeated time values within one response. Only the first occurrence is
            // looked up, so a duplicate is never inserted twice.
            if (!recordPackageSet.contains(recordPackageId)) {
                recordPackageSet.add(recordPackageId);
                RecordPackage aRecordPackage = RecordPackage.selectByRecordPackageId(recordPackageId);
                if(aRecordPackage == null){
                    RecordPackage recordPackage = new RecordPackage();
                    String planName = (String)record.get("plan_name");
                    int time = (Integer)record.get("time");
                    int duration = (Integer)record.get("duration");
                    int distance = (Integer)record.get("distance");
                    int heartRate = (Integer)record.get("heart_rate");
                    int heat = (Integer)record.get("heat");
                    int speed = (Integer)record.get("speed");
                    int pace = (Integer)record.get("pace");

                    Calendar cal = Calendar.getInstance();
                    // time is in seconds. The long literal makes the multiplication 64-bit: in
                    // int, any time above 2,147,483 seconds would overflow, while 3,000,000 s
                    // correctly becomes 3,000,000,000 ms as a long.
                    cal.setTime(new Date(time * 1000L));
                    int year = cal.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, hence the +1. Fields use the device's default
                    // time zone and are not zero-padded, so month 3, day 5 ends the string with
                    // "-3-5".
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    String dateString = "" + year + "-" + month + "-" + day;

                    recordPackage.setRecordPackageDate(dateString);
                    recordPackage.setRecordPackageDistance(distance);
                    recordPackage.setRecordPackageDuration(duration);
                    recordPackage.setRecordPackageHeart(heartRate);
                    recordPackage.setRecordPackageHeat(heat);
                    recordPackage.setRecordPackageId(time);
                    // Downloaded records already exist on the server, so both flags are 1 and
                    // getUpdateList will not send them back.
                    recordPackage.setRecordPackageIsupload(1);
                    recordPackage.setRecordPackageCadence(pace);
                    recordPackage.setRecordPackagePlanname(planName);
                    recordPackage.setRecordPackageSpeedavg(speed);
                    recordPackage.setRecordPackageIsossupload(1);
                    recordPackageInsertList.add(recordPackage);
                }
            }
        }
        // Called even when nothing new was found, in which case it receives an empty list.
        RecordPackage.insertList(recordPackageInsertList);
    }


}
