/*
 * Requests a verification code for a username, for either registration or a password reset.
 * getVerificationCodeModel builds a plain Volley JsonObjectRequest POST rather than a
 * CookieRequest, and the caller enqueues it. The reply's errno is reported first through
 * onGetVerificationCodeFinished with its HttpCode text. Only a success errno then triggers
 * startCountdown, and -1 and -2 report parse and connection failures.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.sdk.http.HttpCode;
import com.eldevik.library.sdk.utils.VerificationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeSync {
    private static final String URL = "http://api.example:8888/user/get_verification_key/";
    /**
     * Values for the isRegister argument: FORGET_PASSWORD is 0 for a reset, REGISTER is 1 for a
     * new account.
     */
    public static final int FORGET_PASSWORD = 0;
    public static final int REGISTER = 1;
    private final VerificationCodeInterface mCallback;

    /**
     * VerificationCodeInterface回调接口
     */
    public interface VerificationCodeInterface {
        /**
         * warnInfo is the HttpCode text for a server reply, or a fixed message for -1 and -2.
         */
        void onGetVerificationCodeFinished(int errorCode,String warnInfo);
        /**
         * Called only after a success errno, and only after the result callback has run.
         */
        void startCountdown();
    }


    /**
     * @param callback 接受用户获取验证码事件的回调接口
     */
    public VerificationCodeSync(VerificationCodeInterface callback) {
        mCallback = callback;
    }

    /**
     * 获取 GetVerificationCodeModel
     */
    public JsonObjectRequest getVerificationCodeModel(final String username, final int isRegister) {
        String url = URL;
        // isRegister is passed through getParams unchanged, so callers should use FORGET_PASSWORD
        // or REGISTER.
        final JSONObject params = new JSONObject(getParams(username,isRegister));
        return new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject){
                        //JSON解析问题
                        try {
                            String code = jsonObject.getString("errno");

                            String warnInfo = HttpCode.getCodeInfo(code);

                            mCallback.onGetVerificationCodeFinished(Integer.parseInt(code),warnInfo);

                            if(code.equals(HttpCode.SUCCESS)){
                                mCallback.startCountdown();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            mCallback.onGetVerificationCodeFinished(-1,"JSON解析错误");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //连接问题
                        String warnInfo = "验证码发送失败,请检查网络";

                        mCallback.onGetVerificationCodeFinished(-2,warnInfo);
                    }
                });
    }

    private Map<String,Object> getParams(String username,int isRegister){
        final Map<String, Object> map = new HashMap<>();
        map.put("username",username);

        // usertype is 0 for a username that passes the cell-phone check and 1 otherwise.
        if(VerificationUtils.isCellPhoneNumber(username)){
            map.put("usertype",0);
        }else{
            map.put("usertype",1);
        }

        map.put("is_register",isRegister);
        // A fixed company_id of 1 is sent with every request.
        map.put("company_id",1);
        return map;
    }





}
