/*
 * Maps an errno string from a server response, or one of the two local codes, to a message from
 * the string resources. Codes are compared as text, not as numbers.
 */
package com.eldevik.library.sdk.http;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppHolder;

/**
 * User messages for the server's errno codes (and the two local codes -1 JSON error, -2
 * connection failure).
 */
public class HttpCode {

    public static final String SUCCESS = "0";
    public static final String FAILURE = "1";
    public static final String SESSION_EXPIRED = "2";
    public static final String ACCOUNT_IS_EXISTENT = "11";
    public static final String ACCOUNT_IS_NOT_EXISTENT = "12";
    public static final String VERIFICATION_CODE_ERROR = "13";
    public static final String JSON_ERROR = "14";
    public static final String LOCAL_JSON_ERROR = "-1";
    public static final String CONNECTION_FAILURE = "-2";

    /**
     * The message for an errno; an unknown code gives the general failure text.
     */
    public static String getCodeInfo(String errno) {
        // A null errno becomes "" and spaces around it are dropped. So " 2 " gives the
        // session-expired text, and null falls to the default branch.
        String code = errno == null ? "" : errno.trim();
        int resourceId;
        // The string switch needs an exact match: "02" or "2.0" is not SESSION_EXPIRED and ends in
        // the default branch.
        switch (code) {
            case SUCCESS:
                resourceId = R.string.http_response_success;
                break;
            case SESSION_EXPIRED:
                resourceId = R.string.http_response_session_expired;
                break;
            case ACCOUNT_IS_EXISTENT:
                resourceId = R.string.http_response_account_is_existent;
                break;
            case ACCOUNT_IS_NOT_EXISTENT:
                resourceId = R.string.http_response_account_is_not_existent;
                break;
            case VERIFICATION_CODE_ERROR:
                resourceId = R.string.http_response_verification_code_error;
                break;
            case JSON_ERROR:
            // The server's code 14 and the local -1 show the same JSON error text.
            case LOCAL_JSON_ERROR:
                resourceId = R.string.http_response_json_error;
                break;
            case CONNECTION_FAILURE:
                resourceId = R.string.sdk_connection_failure;
                break;
            // FAILURE shares the default branch, so "1" and any unlisted code such as "99" read
            // alike.
            case FAILURE:
            default:
                resourceId = R.string.http_response_failure;
                break;
        }
        // The text is read from AppHolder.getInstance() on every call and is not cached.
        return AppHolder.getInstance().getString(resourceId);
    }
}
