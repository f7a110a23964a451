package com.daltedex.android.http.exception;

/**
 * Failure of a request. The code is the HTTP status for a non-2xx answer, CODE_NETWORK when the
 * connection failed and CODE_BAD_BODY when the body could not be read or parsed.
 */
public class CooHttpException extends Exception {
    public static final int CODE_NETWORK = -1;
    public static final int CODE_BAD_BODY = -2;

    private final int code;

    public CooHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CooHttpException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "CooHttpException{code=" + code + ", message=" + getMessage() + "}";
    }
}
