/*
 * Posts a mobile number and getCodeType, plus game, channel and package ids, to
 * UrlMgr.getPhoneCodeUrl and types the reply as GetCodeResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.GetCodeResponse;

public class GetCodeRequest extends PARequest<GetCodeResponse> {
    /**
     * getCodeType is a free-form String; no set of allowed values is enforced in this class.
     */
    @RequestParameter
    public String getCodeType;
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    @RequestParameter
    public String mobile;

    public GetCodeRequest(IRequestCallBack<GetCodeResponse> callback) {
        super(GetCodeResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getPhoneCodeUrl();
    }

}
