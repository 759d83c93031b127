/*
 * Logs a user in by posting username, password and a user type to the login endpoint.
 * getLoginModel only builds the CookieRequest; the caller enqueues it. On a success errno the
 * callback runs dataLogin, loginToMain and then onLoginFinished, in that order. Any other errno
 * gets only onLoginFinished with a failure message, and parse or connection failures report -1 or
 * -2.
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
 * 用户登录的网络请求
 *
 */
public class LoginSync {
    /**
     * A fixed endpoint, unlike the sync classes that switch between run and bike paths in their
     * constructors.
     */
    private static final String URL = "http://api.example:8888/user/login/";
    private final LoginModelInterface mCallback;

    /**
     * LoginModelInterface回调接口(异步回调)
     */
    public interface LoginModelInterface {
        /**
         * errorCode is the server errno, -1 for an unparsable reply or -2 for a connection
         * failure.
         */
        void onLoginFinished(int errorCode,String message);
        void loginToMain();
        /**
         * Despite the parameter name, the listener passes the username here, not the response
         * body.
         */
        void dataLogin(final String responseContent);
    }


    /**
     * 接受用户登陆事件的回调接口
     *
     * @param callback 回调接口
     */
    public LoginSync(LoginModelInterface callback) {
        mCallback = callback;
    }


    /**
     * 获取LoginMoble接口
     */
    public CookieRequest getLoginModel(final String username,final String password) {
        String url = URL;

        final Map<String, Object> map = new HashMap<>();
        map.put("username",username);
        map.put("password",password);

        // usertype is 0 when the username passes the cell-phone check and 1 for any other
        // username.
        if(VerificationUtils.isCellPhoneNumber(username)){
            map.put("usertype",0);
        }else{
            map.put("usertype",1);
        }

        final JSONObject params = new JSONObject(map);


        return new CookieRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject){
                        //JSON解析问题
                        try {
                            String code = jsonObject.getString("errno");
                            // Only the exact HttpCode.SUCCESS string counts as success. Every
                            // other errno, including session expiry, takes the failure branch with
                            // the same fixed message.
                            if(code.equals(HttpCode.SUCCESS)){
                                mCallback.dataLogin(username);
                                mCallback.loginToMain();
                                mCallback.onLoginFinished(Integer.parseInt(code), "登录成功");
                            }else {
                                mCallback.onLoginFinished(Integer.parseInt(code), "登录失败");
                            }
                        } catch (JSONException e) {
                            mCallback.onLoginFinished(-1, "JSON解析错误");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //连接问题
                        mCallback.onLoginFinished(-2,"连接失败，请检查网络");
                    }
                });
    }
}
