/*
 * Downloads plan progress from the server and merges it into local Cursor records. The constructor
 * picks the run or bike endpoint from the package name. getGetCursorRequest builds a POST that
 * carries the locally stored cursor sync time, and the caller must enqueue the returned request
 * itself. On a success errno the listener first saves the server's new sync time, then inserts or
 * updates one Cursor per entry in plan_progresses; a session-expired errno only raises the
 * preferences flag. Results reach the caller through onGetCursorFinished as the server errno, -1
 * for a JSON parse failure or -2 for a network error.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.app.AppLog;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于从云端获取计划进度的网络请求
 *
 */
public class GetCursorSync {
    /**
     * Static, so all instances share it. Each constructor call overwrites it, and the last
     * instance constructed decides the endpoint for every request built later.
     */
    private static String URL = "http://api.example:8888//run/get_plan_progress/";


    /**
     * Must be non-null, since every listener path below calls it.
     */
    private final GetCursorInterface mCallback;

    /**
     * GetCursorInterface回调接口(异步回调)
     */
    public interface GetCursorInterface {
        /**
         * errorCode is the parsed server errno on a server reply, -1 when the reply cannot be
         * parsed and -2 on connection failure. message is empty for a server reply.
         */
        void onGetCursorFinished(int errorCode,String message);
    }


    /**
     * @param callback 回调接口
     */
    public GetCursorSync(GetCursorInterface callback) {
        mCallback = callback;
        // A package name containing "run" anywhere selects the run path; any other name selects
        // the bike path.
        if (FileUtils.getPackageName().contains("run")) {
            URL = "http://api.example:8888//run/get_plan_progress/";
        } else {
            URL = "http://api.example:8888//bike/get_plan_progress/";
        }
    }


    /**
     * 获取GetCursor接口
     */
    public CookieRequest getGetCursorRequest() {
        String url = URL;

        // This is the value saved by the last successful sync, and it is sent as syn_time.
        int synTime = PreferencesManager.getCursorSyncTime();
        final Map<String, Object> params = new HashMap<>();
        params.put("syn_time",synTime);
        final JSONObject jsonObj = new JSONObject(params);


        return new CookieRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //JSON解析问题
                        try {
                            // errno is read as a string and compared with the HttpCode constants.
                            // It is later parsed to int for the callback, so it has to be numeric.
                            String code = jsonObject.getString("errno");
                            if(code.equals(HttpCode.SUCCESS)){
                                AppLog.i("GetCursorSync","success!");
                                // The sync time is stored before the progress array is read. If
                                // plan_progresses is missing, the new time is already saved while
                                // the callback reports -1.
                                updateSyncTime(jsonObject);
                                updatePlanProgress(jsonObject);
                            }else if(code.equals(HttpCode.SESSION_EXPIRED)){
                                AppLog.i("GetCursorSync","expired!");
                                //将SessionExpired标志位改成true
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            // Success, expired and every other server code all reach this call
                            // with their own errno; only the JSON failure path below reports -1
                            // instead.
                            mCallback.onGetCursorFinished(Integer.parseInt(code), "");
                        } catch (JSONException e) {
                            mCallback.onGetCursorFinished(-1, "JSON解析错误");
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //连接问题
                        mCallback.onGetCursorFinished(-2, "连接失败，请检查网络");
                    }
                });
    }

    private void updateSyncTime(JSONObject jsonObject) throws JSONException {
        // getInt throws JSONException when syn_time is absent, which sends the listener to its -1
        // branch.
        int synTime = jsonObject.getInt("syn_time");
        PreferencesManager.setCursorSyncTime(synTime);
    }

    private void updatePlanProgress(JSONObject jsonObject) throws JSONException {
        JSONArray cursorArray = jsonObject.getJSONArray("plan_progresses");
        for(int i=0;i<cursorArray.length();i++){
            JSONObject cursorJsonObj = cursorArray.getJSONObject(i);
            Cursor cursor = new Cursor();
            // optInt yields 0 for a missing or non-numeric field, so absent values become zero
            // rather than aborting the loop.
            int planId = cursorJsonObj.optInt("plan_id");
            int lastRunTime = cursorJsonObj.optInt("last_run_time");
            int progress = cursorJsonObj.optInt("progress");
            int progressState = cursorJsonObj.optInt("progress_state");

            // The plan id doubles as the cursor id, so each plan maps to one cursor row.
            cursor.setCursorId(planId);
            cursor.setCursorPlanid(planId);
            cursor.setCursorPlanpackageFinishedCount(progress);
            cursor.setCursorHascurrentplanpackagefinished(progressState);
            // Progress that came from the server is marked uploaded, so SetCursorSync, which
            // selects cursors with isupload 0, does not send it back.
            cursor.setCursorIsupload(1);
            cursor.setCursorUpdatetime(lastRunTime);
            // A last_run_time of 0, including a missing field, marks the plan as not started. Any
            // other value, for example 1500, marks it started.
            if(lastRunTime == 0){
                cursor.setCursorIsstart(0);
            }else{
                cursor.setCursorIsstart(1);
            }


            // This is an upsert by plan id: a new row when none exists, otherwise the freshly
            // built cursor is written with update(), carrying every field set above.
            Cursor curCursor = Cursor.selectByPlanId(planId);
            if(curCursor == null){
                cursor.insert();
            }else{
                cursor.update();
            }



        }
    }
}
