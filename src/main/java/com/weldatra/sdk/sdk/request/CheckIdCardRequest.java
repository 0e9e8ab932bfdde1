/*
 * Sends real_name and real_num, together with game, channel and package ids, as a POST to
 * UrlMgr.getCheckIdCardUrl and expects a CheckIdCardResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.CheckIdCardResponse;

public class CheckIdCardRequest extends PARequest<CheckIdCardResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    @RequestParameter
    public String real_name;
    @RequestParameter
    public String real_num;

    /**
     * The constructor only passes the response class and callback up; the parameter fields are
     * assigned afterwards by the caller.
     */
    public CheckIdCardRequest(IRequestCallBack<CheckIdCardResponse> callback) {
        super(CheckIdCardResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getCheckIdCardUrl();
    }

}
