/*
 * Builds, but does not queue, a POST request that sends the current user info as JSON. A request
 * is built only while the local user info is flagged as needing upload. On reply, the flag is
 * cleared only if the local info still equals the snapshot that was sent. A session-expired errno
 * sets the shared preference flag. Every reply reaches the callback: the code comes from
 * GetUserInfoSync.parseCode and the message is the raw errno. An unreadable reply gives -1 and a
 * network failure gives -2.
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
 * 向云端上传用户信息的网络请求
 * <p>
 * Only built when the local user info changed since the last upload.
 */
public class SetUserInfoSync {
    private static final String URL = "http://api.example:8888/user/set_user_info/";

    private final SetUserInfoInterface mCallback;

    /**
     * 回调接口(异步回调, 主线程)
     */
    public interface SetUserInfoInterface {
        void onSetUserInfoFinished(int code, String msg);
    }

    public SetUserInfoSync(SetUserInfoInterface callback) {
        mCallback = callback;
    }

    /**
     * 获取上传用户信息的请求, 由调用者加入请求队列
     *
     * @return null when nothing changed since the last upload
     */
    public CookieRequest getSetUserInfoModel() {
        UserInfo userInfo = UserInfo.getUserInfo();
        // Null tells the caller there is nothing to queue, so the caller must check for null
        // before adding the request.
        if (!userInfo.isUploadNeeded()) {
            return null;
        }

        // The sent state is kept, so a change made while the request is on its way stays marked
        // for the next upload.
        final String sentUserInfo;
        JSONObject body = new JSONObject();
        try {
            // The info is serialised once. The same string both fills the body and is compared on
            // reply, so the two cannot differ.
            sentUserInfo = userInfo.toJson().toString();
            body.put("user_info", new JSONObject(sentUserInfo));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return new CookieRequest(Request.Method.POST, URL, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // getString throws when errno is missing, which sends the reply to the
                            // catch and reports -1.
                            String code = jsonObject.getString("errno");
                            if (code.equals(HttpCode.SUCCESS)) {
                                UserInfo current = UserInfo.getUserInfo();
                                // Example: weight 70 is sent, and the user changes it to 72 before
                                // the reply. The strings differ, so the flag stays set and the
                                // next call uploads 72.
                                if (sentUserInfo.equals(current.toJson().toString())) {
                                    current.setUploadNeeded(false);
                                }
                            } else if (code.equals(HttpCode.SESSION_EXPIRED)) {
                                // 登录已过期
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            // Reached for success, session expiry and any other errno alike. The
                            // message is the errno string itself, not text from the server.
                            notifyFinished(GetUserInfoSync.parseCode(code), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // -1 marks a reply that could not be read, which keeps it apart from
                            // the -2 used for connection failures.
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
            mCallback.onSetUserInfoFinished(code, msg);
        }
    }
}
