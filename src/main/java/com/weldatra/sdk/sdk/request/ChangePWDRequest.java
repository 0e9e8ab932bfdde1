/*
 * Carries a password change as a POST to UrlMgr.getChangePWDUrl: the account name with oldpassword
 * and newpassword, plus game, channel and package ids, answered as ChangePWDResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.ChangePWDResponse;

public class ChangePWDRequest extends PARequest<ChangePWDResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    @RequestParameter
    public String name;
    @RequestParameter
    public String oldpassword;
    @RequestParameter
    public String newpassword;

    /**
     * Every field is a public String that stays null until the caller sets it, and nothing in this
     * class checks that they are filled in.
     */
    public ChangePWDRequest(IRequestCallBack<ChangePWDResponse> callback) {
        super(ChangePWDResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getChangePWDUrl();
    }

}
