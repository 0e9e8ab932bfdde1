/*
 * Describes a POST to UrlMgr.getWechatPayUrl with amount and game_extend as strings plus game,
 * channel and package ids, replied to as WechatPayResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.nornet.NORIRequestCallBack;
import com.weldatra.sdk.nornet.NORPARequest;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.WechatPayResponse;

public class WechatPayRequest extends NORPARequest<WechatPayResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    @RequestParameter
    public String amount;
    @RequestParameter
    public String game_extend;

    /**
     * Built like AlipayRequest, with the same fields, the NORPARequest base and a
     * NORIRequestCallBack, differing only in URL and response type.
     */
    public WechatPayRequest(NORIRequestCallBack<WechatPayResponse> callback) {
        super(WechatPayResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getWechatPayUrl();
    }

}
