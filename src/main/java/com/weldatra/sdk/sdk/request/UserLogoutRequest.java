/*
 * Ends the session. The caller sets game_id, channel_id and package_id, and the request goes as
 * DELETE to the logout URL. RefreshTokenRequest reaches that URL with PUT and the same three
 * fields, so only the method tells the two apart. The answer is parsed as a UserLogoutResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.UserLogoutResponse;

/**
 * Logout: DELETE on the URL it shares with the token refresh, which is a PUT.
 */
public class UserLogoutRequest extends PARequest<UserLogoutResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;

    public UserLogoutRequest(IRequestCallBack<UserLogoutResponse> callback) {
        super(UserLogoutResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "DELETE";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getUserLogoutUrl();
    }

}
