/*
 * Hands the fetched user information back as a LoginResult through onFinish.
 */
package com.weldatra.sdk.open.callback;

import com.weldatra.sdk.open.bean.LoginResult;

/**
 * @Des 获取用户信息回调
 */
public interface UserInfoCallback extends ICallback {
    void onFinish(LoginResult userInfo);
}
