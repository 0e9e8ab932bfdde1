/*
 * Holds the fields for a POST to UrlMgr.getBindPhoneUrl that sends an account name and password
 * together with a mobile number and code, plus the game, channel and package ids; the reply is
 * typed as BindPhoneResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.BindPhoneResponse;

public class BindPhoneRequest extends PARequest<BindPhoneResponse> {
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
     * IRequestCallBack pairs with PARequest here, while the payment and active requests use
     * NORIRequestCallBack with NORPARequest instead.
     */
    public BindPhoneRequest(IRequestCallBack<BindPhoneResponse> callback) {
        super(BindPhoneResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getBindPhoneUrl();
    }

}
