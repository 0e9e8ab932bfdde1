/*
 * Describes one POST call to the URL given by UrlMgr.getAlipayUrl, carrying game, channel and
 * package ids plus amount and game_extend, all as strings; the reply is typed as AlipayResponse
 * and handed to a NORIRequestCallBack.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.nornet.NORIRequestCallBack;
import com.weldatra.sdk.nornet.NORPARequest;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.AlipayResponse;

public class AlipayRequest extends NORPARequest<AlipayResponse> {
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
     * amount is a String, so no numeric format or range is checked anywhere in this class.
     */
    public AlipayRequest(NORIRequestCallBack<AlipayResponse> callback) {
        super(AlipayResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getAlipayUrl();
    }

}
