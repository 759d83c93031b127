/*
 * Builds the POST request that pulls the user's profile from the server and hands it back for the
 * caller to queue. A success code overwrites the local UserInfo only while nothing local awaits
 * upload. A session-expired code sets the expired flag in PreferencesManager. Both listeners
 * report through notifyFinished: the server code parsed as a number, -1 for unparsable JSON or a
 * non-numeric code, and -2 for a connection error.
 */
package com.eldevik.runsdk.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.data.UserInfo;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从云端拉取用户信息的网络请求
 * <p>
 * On success the server's user info replaces the local one (and counts as uploaded), unless the
 * local one holds changes not uploaded yet (e.g. a device bound meanwhile): those are newer and go
 * up with the next SetUserInfoSync.
 */
public class GetUserInfoSync {
    private static final String URL = "http://api.example:8888/user/get_user_info/";

    private final GetUserInfoInterface mCallback;

    /**
     * 回调接口(异步回调, 主线程)
     */
    public interface GetUserInfoInterface {
        void onGetUserInfoFinished(int code, String msg);
    }

    public GetUserInfoSync(GetUserInfoInterface callback) {
        mCallback = callback;
    }

    /**
     * 获取拉取用户信息的请求, 由调用者加入请求队列
     */
    public CookieRequest getGetUserInfoModel() {
        return new CookieRequest(Request.Method.POST, URL, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // getString throws when errno is absent, so a reply without it ends in
                            // the catch and reports -1.
                            String code = jsonObject.getString("errno");
                            if (code.equals(HttpCode.SUCCESS)) {
                                JSONObject userInfoJson = jsonObject.optJSONObject("user_info");
                                UserInfo userInfo = UserInfo.getUserInfo();
                                // A missing or non-object user_info skips the overwrite but still
                                // reports the success code, and so does a pending local change.
                                if (userInfoJson != null && !userInfo.isUploadNeeded()) {
                                    userInfo.fromJson(userInfoJson);
                                    // commit() runs before the flag is cleared, so the cleared
                                    // flag is what remains afterwards.
                                    userInfo.commit();
                                    // What was just downloaded is what the server has.
                                    userInfo.setUploadNeeded(false);
                                }
                            } else if (code.equals(HttpCode.SESSION_EXPIRED)) {
                                // 登录已过期
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            // The message here is the raw errno string, so callers get readable
                            // text only from the failure paths.
                            notifyFinished(parseCode(code), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyFinished(-1, "JSON解析错误");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //连接问题
                        notifyFinished(-2, "连接失败，请检查网络");
                    }
                });
    }

    private void notifyFinished(int code, String msg) {
        if (mCallback != null) {
            mCallback.onGetUserInfoFinished(code, msg);
        }
    }

    static int parseCode(String code) {
        try {
            // Example: "0" gives 0, while "E01" throws and becomes -1, the same code that a JSON
            // error reports.
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
