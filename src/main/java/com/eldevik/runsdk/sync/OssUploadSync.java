/*
 * Sends one run file to the server as a JSON POST with the session cookie, on the app-wide request
 * queue. The reply decides the outcome: errno equal to HttpCode.SUCCESS flags the stored record
 * package as uploaded and then calls onAsyncUploadSuccess. Any other errno, a network error, or a
 * body that cannot be built calls onAsyncUploadFailure. A session-expired errno also sets the
 * shared session-expired preference. The callback may be null, in which case results are only
 * stored.
 */
package com.eldevik.runsdk.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.app.AppHolder;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.RecordPackage;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传跑步文件到云端存储
 * <p>
 * Each upload is its own request; the callbacks arrive on the main thread. A successful upload
 * marks the record's file as uploaded, so it is not sent again.
 */
public class OssUploadSync {
    private static final String URL_UPLOAD_RUN_DATA = "http://api.example:8888/oss/upload_run_data/";

    private final Context context;
    private final OssUploadInterface mCallback;

    public interface OssUploadInterface {
        void onAsyncUploadSuccess(int recordId);

        void onAsyncUploadFailure(int recordId);
    }

    public OssUploadSync(Context context, OssUploadInterface callback) {
        this.context = context;
        this.mCallback = callback;
    }

    /**
     * 异步上传一个跑步文件
     *
     * @param recordId the record id (start time in epoch seconds), also the file name
     * @param content  the run file's content
     */
    public void asyncUploadRunningData(final int recordId, String content) {
        JSONObject body = new JSONObject();
        try {
            body.put("record_id", recordId);
            body.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(recordId);
            return;
        }

        CookieRequest request = new CookieRequest(Request.Method.POST, URL_UPLOAD_RUN_DATA, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A reply without errno defaults to "-1", so it takes the failure branch
                        // instead of throwing.
                        String code = jsonObject.optString("errno", "-1");
                        if (code.equals(HttpCode.SUCCESS)) {
                            // The record is flagged before the callback runs, so a success handler
                            // that reads the record sees it as uploaded.
                            markUploaded(recordId);
                            if (mCallback != null) {
                                mCallback.onAsyncUploadSuccess(recordId);
                            }
                        } else {
                            // This code still counts as a failure, but it also leaves a flag other
                            // screens can check to ask for a new login.
                            if (code.equals(HttpCode.SESSION_EXPIRED)) {
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            notifyFailure(recordId);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        notifyFailure(recordId);
                    }
                });
        // Queueing is the last step, so both listeners are attached before any reply can arrive.
        AppHolder.getInstance().getRequestQueue().add(request);
    }

    private void markUploaded(int recordId) {
        // The record package is looked up by the same id that was sent. If no row exists, nothing
        // is stored, but success is still reported.
        RecordPackage recordPackage = RecordPackage.selectByRecordPackageId(recordId);
        if (recordPackage != null) {
            recordPackage.setRecordPackageIsossupload(1);
            recordPackage.update();
        }
    }

    /**
     * Shared by the JSON, errno and network failure paths, so all of them reach the caller the
     * same way.
     */
    private void notifyFailure(int recordId) {
        if (mCallback != null) {
            mCallback.onAsyncUploadFailure(recordId);
        }
    }
}
