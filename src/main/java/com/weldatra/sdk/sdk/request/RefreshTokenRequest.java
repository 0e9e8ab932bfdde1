package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.UserLoginResponse;

/**
 * Token refresh: PUT on the URL it shares with logout, which is a DELETE. It answers a new token in the login answer's shape.
 */
public class RefreshTokenRequest extends PARequest<UserLoginResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;

    public RefreshTokenRequest(IRequestCallBack<UserLoginResponse> callback) {
        super(UserLoginResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "PUT";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getRefreshTokenUrl();
    }

}
