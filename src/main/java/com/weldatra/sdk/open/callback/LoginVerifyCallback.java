package com.weldatra.sdk.open.callback;

/**
 * @Des 登录验证后回调
 */
public interface LoginVerifyCallback extends ICallback{
    /**
     * The value arrives as a String, so convert it before doing arithmetic.
     */
    void onFinish(String money);
}
