package com.weldatra.sdk.net;

/**
 * The outcome of sending a request: successful when an answer was read and parsed, otherwise it
 * carries the transport or parse failure.
 */
public class BaseStatus {
    private final int httpCode;
    private final Throwable throwable;

    public BaseStatus(int httpCode, Throwable throwable) {
        this.httpCode = httpCode;
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
