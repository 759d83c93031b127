package com.eldevik.library.sdk.http.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.eldevik.library.sdk.app.AppHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request that keeps the server session: the cookie of any response's "Set-Cookie" header
 * is stored in the SharedPreferences file "CookieRequest", and every request sends the stored
 * cookies in a "Cookie" header.
 */
public class CookieRequest extends JsonRequest<JSONObject> {

    private static final String PREFERENCES_NAME = "CookieRequest";
    private static final String KEY_COOKIE = "cookie";
    private static final String SET_COOKIE = "Set-Cookie";
    private static final String COOKIE = "Cookie";

    /** No automatic retry: a POST such as register must not be sent twice. */
    private static final int TIMEOUT_MS = 10 * 1000;

    private static final Object cookieLock = new Object();

    /**
     * A POST request with a JSON body (null body = "{}").
     */
    public CookieRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener) {
        this(Method.POST, url, jsonRequest, listener, errorListener);
    }

    public CookieRequest(int method, String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? "{}" : jsonRequest.toString(), listener, errorListener);
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        String cookie = getStoredCookie();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put(COOKIE, cookie);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        saveCookie(response.headers);
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Logout: forgets the session cookie.
     */
    public static void clearCookie() {
        synchronized (cookieLock) {
            getPreferences().edit().clear().commit();
        }
    }

    /**
     * The "name=value; name2=value2" string sent with each request; "" when none is stored.
     */
    public static String getStoredCookie() {
        synchronized (cookieLock) {
            String cookie = getPreferences().getString(KEY_COOKIE, "");
            return cookie == null ? "" : cookie;
        }
    }

    private static SharedPreferences getPreferences() {
        return AppHolder.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Merges the cookies of the response (header name in any case) into the stored ones; a
     * cookie with an empty value removes that name.
     */
    private static void saveCookie(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        String setCookie = null;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && SET_COOKIE.equalsIgnoreCase(header.getKey())) {
                setCookie = header.getValue();
                break;
            }
        }
        if (TextUtils.isEmpty(setCookie)) {
            return;
        }
        synchronized (cookieLock) {
            Map<String, String> cookies = parseCookies(getStoredCookie());
            // Several cookies may arrive folded into one header, separated by commas; the
            // attributes (Path, Expires, ...) after the first ';' of each are dropped.
            for (String oneCookie : setCookie.split(",(?=\\s*[^;,=\\s]+=)")) {
                String pair = oneCookie.split(";", 2)[0].trim();
                int equals = pair.indexOf('=');
                if (equals <= 0) {
                    continue;
                }
                String name = pair.substring(0, equals).trim();
                String value = pair.substring(equals + 1).trim();
                if (value.isEmpty()) {
                    cookies.remove(name);
                } else {
                    cookies.put(name, value);
                }
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("; ");
                }
                builder.append(cookie.getKey()).append('=').append(cookie.getValue());
            }
            getPreferences().edit().putString(KEY_COOKIE, builder.toString()).commit();
        }
    }

    private static Map<String, String> parseCookies(String cookieString) {
        Map<String, String> cookies = new java.util.LinkedHashMap<>();
        if (TextUtils.isEmpty(cookieString)) {
            return cookies;
        }
        for (String pair : cookieString.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        return cookies;
    }
}
