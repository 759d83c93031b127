/*
 * Registers a new account by posting username, user type, password and verification code to the
 * register endpoint. getRegisterModel builds the CookieRequest for the caller to enqueue. On a
 * success errno the callback saves the account locally, reports the code's text with an auto-login
 * note, and then calls registerToMain, in that order. Other errnos report their
 * HttpCode.getCodeInfo text, while parse and connection failures report -1 and -2 with fixed
 * messages.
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

/**
 * 用户注册的网络请求
 *
 */
public class RegisterSync {

    private static final String URL = "http://api.example:8888/user/register/";
    private final registerInterface mCallback;

    /**
     * registerInterface回调接口(异步回调)
     */
    public interface registerInterface {
        /**
         * warnInfo is always user-facing text: the code's description for a server reply, or a
         * fixed message for -1 and -2.
         */
        void onRegisterFinished(int errorCode,String warnInfo);
        void registerToMain();
        void saveAccountToLocalFile(final String username);
    }


    /**
     * 接受用户注册事件的回调接口
     *
     * @param callback 回调接口
     */
    public RegisterSync(registerInterface callback) {
        mCallback = callback;
    }


    /**
     * 获取registerModel接口
     */
    public CookieRequest  getRegisterModel(final String username,final String password,final String verificationCode) {
        String url = URL;
        final Map<String, Object> map = new HashMap<>();
        map.put("username",username);
        // usertype 0 marks a username that passes the cell-phone check; any other username is sent
        // as 1.
        if(VerificationUtils.isCellPhoneNumber(username)){
            map.put("usertype",0);
        }else{
            map.put("usertype",1);
        }
        map.put("password",password);
        // The code is sent as given, under the verification_key field.
        map.put("verification_key", verificationCode);

        final JSONObject params = new JSONObject(map);

        return new CookieRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        //JSON解析问题
                        try {
                            String code = jsonObject.getString("errno");
                            String warnInfo;
                            if(code.equals(HttpCode.SUCCESS)){

                                // Runs before onRegisterFinished, so the account is already saved
                                // when the caller handles the result.
                                mCallback.saveAccountToLocalFile(username);
                                warnInfo = HttpCode.getCodeInfo(code);
                                // The success text gains a note that the user is logged in
                                // automatically. registerToMain follows only after this callback
                                // returns.
                                warnInfo = warnInfo+",自动帮您登录";
                                mCallback.onRegisterFinished(Integer.parseInt(code), warnInfo);
                                mCallback.registerToMain();

                            }else {
                                // Failure text comes straight from HttpCode.getCodeInfo for the
                                // returned errno.
                                warnInfo = HttpCode.getCodeInfo(code);
                                mCallback.onRegisterFinished(Integer.parseInt(code), warnInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallback.onRegisterFinished(-1, "JSON解析错误");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        String warnInfo = "连接失败,请检查网络";
                        // The connection-failure path uses -2, the same value the other request
                        // classes use for network errors.
                        mCallback.onRegisterFinished(-2, warnInfo);
                    }
                });
    }
}
