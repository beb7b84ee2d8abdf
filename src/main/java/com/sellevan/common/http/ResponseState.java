package com.sellevan.common.http;

/**
 * Outcome of a reply as judged by an {@link IResponseCommonHandler}: success, or a failure with the
 * code and message passed to the callback's onFailed.
 */
public class ResponseState {

    /** Client-side code: the request could not be sent or the reply not read (or not HTTP 2xx). */
    public static final String C_NETWORK_ERROR = "c_network_err";
    /** Client-side code: the reply could not be parsed or handled. */
    public static final String C_PARSE_ERROR = "c_parse_err";

    /**
     * A state made with the no-argument constructor counts as success and leaves code and message
     * null; only the three-argument constructor can mark a failure.
     */
    private boolean mSucceed = true;
    private String mCode;
    private String mMessage;

    public ResponseState() {
    }

    public ResponseState(boolean succeed, String code, String message) {
        mSucceed = succeed;
        mCode = code;
        mMessage = message;
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
