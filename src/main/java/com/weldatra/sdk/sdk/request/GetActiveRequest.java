/*
 * Describes a GET to UrlMgr.getActiveUrl carrying device details (oaid, _androidid, _imei, uuid,
 * system, ip) alongside game, channel and package ids, with GetActiveResponse as the reply type.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.nornet.NORIRequestCallBack;
import com.weldatra.sdk.nornet.NORPARequest;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.GetActiveResponse;

public class GetActiveRequest extends NORPARequest<GetActiveResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    @RequestParameter
    public String oaid;
    @RequestParameter
    public String _androidid;
    @RequestParameter
    public String _imei;
    @RequestParameter
    public String uuid;
    @RequestParameter
    public String system;
    @RequestParameter
    public String ip;

    /**
     * Like the payment requests, this one uses NORPARequest and a NORIRequestCallBack rather than
     * PARequest.
     */
    public GetActiveRequest(NORIRequestCallBack<GetActiveResponse> callback) {
        super(GetActiveResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        // Unlike most requests in this package, this one returns GET.
        return "GET";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getActiveUrl();
    }

}
