/*
 * Describes a GET to UrlMgr.getUserInfoUrl that carries only the game, channel and package ids and
 * expects a UserInfoResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.UserInfoResponse;

public class UserInfoRequest extends PARequest<UserInfoResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;

    public UserInfoRequest(IRequestCallBack<UserInfoResponse> callback) {
        super(UserInfoResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        // Uses GET, while UserTimeRequest sends the same three ids with POST.
        return "GET";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getUserInfoUrl();
    }

}
