/*
 * Describes a POST to UrlMgr.getPhoneRegisterUrl that sends mobile, password and code together
 * with game, channel and package ids and a block of device fields, answered as
 * PhoneRegisterResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.PhoneRegisterResponse;

public class PhoneRegisterRequest extends PARequest<PhoneRegisterResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    /**
     * The device fields from oaid through _tz match those sent by UserRegisterRequest and
     * VisitorLoginRequest.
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
    /**
     * Only these last three fields differ from UserRegisterRequest, which sends name and password
     * in place of mobile, password and code.
     */
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String password;
    @RequestParameter
    public String code;

    public PhoneRegisterRequest(IRequestCallBack<PhoneRegisterResponse> callback) {
        super(PhoneRegisterResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getPhoneRegisterUrl();
    }

}
