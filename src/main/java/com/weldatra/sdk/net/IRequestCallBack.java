package com.weldatra.sdk.net;

/**
 * Called once per request, with the status and the parsed answer (null when the status failed).
 */
public interface IRequestCallBack<T> {
    void onResponse(BaseStatus status, T response);
}
