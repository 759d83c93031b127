/*
 * Resets a forgotten password by posting username, user type, new password and verification code.
 * getResetPasswordModel builds the CookieRequest for the caller to enqueue. Unlike login and
 * register, the listener has no success branch: every parsed errno, success or not, is forwarded
 * once with its HttpCode.getCodeInfo text, and the caller decides what it means. -1 and -2 mark
 * parse and connection failures.
 */
package com.eldevik.library.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.http.sync.CookieRequest;
import com.eldevik.library.sdk.utils.VerificationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordSync {
    private static final String URL = "http://api.example:8888/user/reset_password/";
    private final ResetPasswordInterface mCallback;

    public interface ResetPasswordInterface {
        /**
         * errorCode is the server errno, -1 or -2, and warnInfo is text ready to show the user.
         */
        void onResetPasswordFinished(int errorCode,String warnInfo);
    }


    /**
     * 接受用户忘记密码修改事件的回调接口
     *
     * @param callback 回调接口
     */
    public ResetPasswordSync(ResetPasswordInterface callback) {
        mCallback = callback;
    }


    /**
     * 获取ResetPasswordModel接口
     */
    public CookieRequest getResetPasswordModel(final String username,final String password,final String verificationCode) {

        String url = URL;
        final Map<String, Object> map = new HashMap<>();
        map.put("username",username);
        if(VerificationUtils.isCellPhoneNumber(username)){
            // This endpoint names the field "type" instead of "usertype". The value is still 0 for
            // a username that passes the cell-phone check and 1 otherwise.
            map.put("type",0);
        }else{
            map.put("type",1);
        }
        // The new password goes under new_password, and no old password is included in the body.
        map.put("new_password", password);
        map.put("verification_key",verificationCode);

        final JSONObject params = new JSONObject(map);

        return new CookieRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //JSON解析问题
                        try {
                            String code = jsonObject.getString("errno");
                            // The same lookup serves success and failure codes, so the success
                            // message also comes from HttpCode.
                            String warnInfo = HttpCode.getCodeInfo(code);
                            mCallback.onResetPasswordFinished(Integer.parseInt(code),warnInfo);
                        } catch (JSONException e) {
                            mCallback.onResetPasswordFinished(-1,"JSON解析错误");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //连接问题
                        String warnInfo = "连接失败,请检查网络";
                        // Connection failures report -2 with a fixed message instead of a
                        // looked-up one.
                        mCallback.onResetPasswordFinished(-2,warnInfo);
                    }
                });
    }

}
