/*
 * Sends an account name and password, with game, channel and package ids, as a POST to
 * UrlMgr.getUserLoginUrl; the reply is typed as UserLoginResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.UserLoginResponse;

public class UserLoginRequest extends PARequest<UserLoginResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    @RequestParameter
    public String name;
    @RequestParameter
    public String password;

    /**
     * No device fields are sent here, unlike the register and visitor requests; the caller sets
     * name and password.
     */
    public UserLoginRequest(IRequestCallBack<UserLoginResponse> callback) {
        super(UserLoginResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getUserLoginUrl();
    }

}
