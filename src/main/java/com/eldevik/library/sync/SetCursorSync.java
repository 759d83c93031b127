/*
 * Uploads local plan progress to the server. getUploadCursorRequest selects each Cursor with
 * upload flag 0, turns each one into a plan_progresses entry that includes its plan name from
 * Plan, and posts the list. On a success errno the listener stores the returned sync time and
 * marks the posted cursors uploaded, so they are not sent again. GetCursorSync writes the same
 * stored sync time through PreferencesManager. The constructor picks the run or bike endpoint from
 * the package name and writes it into a static field.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.data.Cursor;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于向云端上传计划进度的网络请求
 *
 */
public class SetCursorSync {
    /**
     * Static and reassigned in every constructor, so the last instance built sets the endpoint for
     * all of them.
     */
    private static String URL = "http://api.example:8888//run/set_plan_progress/";

    private final UploadCursorInterface mCallback;

    /**
     * UploadCursorInterface回调接口(异步回调)
     */
    public interface UploadCursorInterface {
        /**
         * errorCode is the server errno, -1 or -2. For a server reply, message carries the raw
         * errno string.
         */
        void onUploadCursorFinished(int errorCode, String message);
    }


    /**
     * @param callback 回调接口
     */
    public SetCursorSync(UploadCursorInterface callback) {
        mCallback = callback;
        if (FileUtils.getPackageName().contains("run")) {
            URL = "http://api.example:8888//run/set_plan_progress/";
        } else {
            URL = "http://api.example:8888//bike/set_plan_progress/";
        }
    }

    /**
     * 获取UploadCursorRequest接口
     */
    public CookieRequest getUploadCursorRequest() {
        String url = URL;
        // Selected once at build time, and exactly these cursors are marked after success. Cursors
        // that reach flag 0 after this call wait for the next upload.
        final List<Cursor> cursorList = Cursor.selectByCursorIsupload(0);

        final JSONObject jsonObj = new JSONObject(getParams(cursorList));

        return new CookieRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //JSON解析问题
                        try {
                            String code = jsonObject.getString("errno");

                            // The callback fires before the sync time is saved and the cursors are
                            // marked, so a caller reacting to it still sees their local flags at
                            // 0.
                            mCallback.onUploadCursorFinished(Integer.parseInt(code), code);

                            if(code.equals(HttpCode.SUCCESS)){
                                // If syn_time is absent, getInt throws after the callback above.
                                // The caller then also receives -1, and no cursor is marked.
                                int synTime = jsonObject.getInt("syn_time");

                                PreferencesManager.setCursorSyncTime(synTime);

                                for(Cursor cursor:cursorList){
                                    // Each cursor is written back individually with its flag set
                                    // to 1.
                                    cursor.setCursorIsupload(1);
                                    cursor.update();
                                }

                            }

                        } catch (JSONException e) {
                            mCallback.onUploadCursorFinished(-1, "JSON解析错误");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //连接问题
                        mCallback.onUploadCursorFinished(-2,"连接失败，请检查网络");
                    }
                });
    }

    /**
     * Builds {"plan_progresses": [...]} with one map per cursor. An empty cursor list still
     * produces an empty array.
     */
    private Map<String,Object> getParams(List<Cursor> cursorList){
        List<Map<String,Object>> planProgressList = new ArrayList<>();
        for(Cursor cursor : cursorList){
            Map<String,Object> planProgress = new HashMap<>();
            int planId = cursor.getCursorPlanid();
            planProgress.put("plan_id",planId);
            List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);
            // The name is looked up from Plan by plan id rather than read from the cursor.
            planProgress.put("plan_name",Plan.getPlanName(planId));

            // The field meanings match what GetCursorSync reads back: last_run_time, progress and
            // progress_state map to the same cursor fields.
            planProgress.put("last_run_time",cursor.getCursorUpdatetime());
            planProgress.put("progress",cursor.getCursorPlanpackageFinishedCount());
            planProgress.put("progress_state",cursor.getCursorHascurrentplanpackagefinished());

            planPackageList.clear();
            planProgressList.add(planProgress);
        }
        Map<String ,Object> params = new HashMap<>();
        params.put("plan_progresses",planProgressList);
        return params;
    }

}
