package com.weldatra.sdk.sdk.response;

/**
 * The part every answer of the server shares: its code (200 for success) and message.
 */
public class BaseResponse {
    public int code;
    public String message;

    public int code() {
        return code;
    }

    public boolean isOK() {
        return code == 200;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
