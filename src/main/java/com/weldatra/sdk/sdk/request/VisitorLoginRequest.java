/*
 * Describes a POST to UrlMgr.getVisitorLoginUrl carrying no account name or password, only game,
 * channel and package ids and the device fields oaid through _tz, and expects a
 * VisitorLoginResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.VisitorLoginResponse;

public class VisitorLoginRequest extends PARequest<VisitorLoginResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    /**
     * These device fields are the same set that UserRegisterRequest and PhoneRegisterRequest send,
     * but each class declares its own copy, so adding or renaming one here does not change the
     * others.
     */
    @RequestParameter
    public String oaid;
    @RequestParameter
    public String _androidid;
    @RequestParameter
    public String _imei;
    @RequestParameter
    public String uuid;
    @RequestParameter
    public String _mac;
    @RequestParameter
    public String _deviceid;
    @RequestParameter
    public String _rydevicetype;
    @RequestParameter
    public String _tz;

    public VisitorLoginRequest(IRequestCallBack<VisitorLoginResponse> callback) {
        super(VisitorLoginResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getVisitorLoginUrl();
    }

}
