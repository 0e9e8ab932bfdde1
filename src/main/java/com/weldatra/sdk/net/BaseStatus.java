package com.weldatra.sdk.net;

/**
 * The outcome of sending a request: successful when an answer was read and parsed, otherwise it
 * carries the transport or parse failure.
 */
public class BaseStatus {
    private final Throwable throwable;

    public BaseStatus(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return throwable == null;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
