package com.weldatra.sdk.open.callback;

/**
 * @Des 登录验证后回调
 */
public interface LoginVerifyCallback extends ICallback{
    /**
     * The result of the verification request, as text.
     */
    void onFinish(String result);
}
