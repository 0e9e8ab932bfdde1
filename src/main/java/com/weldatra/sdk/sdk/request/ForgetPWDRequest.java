/*
 * Builds a POST to UrlMgr.getForgetPWDUrl with an account name, a password, a mobile number and a
 * code, plus game, channel and package ids, and types the reply as ForgetPWDResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.ForgetPWDResponse;

public class ForgetPWDRequest extends PARequest<ForgetPWDResponse> {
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
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String code;

    /**
     * The field set is the same as BindPhoneRequest's, but it goes to a different URL and has its
     * own response type.
     */
    public ForgetPWDRequest(IRequestCallBack<ForgetPWDResponse> callback) {
        super(ForgetPWDResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getForgetPWDUrl();
    }

}
