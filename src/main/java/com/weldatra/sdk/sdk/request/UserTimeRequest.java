/*
 * Posts only the game, channel and package ids to UrlMgr.getUserTimeUrl and types the reply as
 * UserTimeResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.UserTimeResponse;

public class UserTimeRequest extends PARequest<UserTimeResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;

    public UserTimeRequest(IRequestCallBack<UserTimeResponse> callback) {
        super(UserTimeResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        // Same three fields as UserInfoRequest, but this request returns POST rather than GET.
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getUserTimeUrl();
    }

}
