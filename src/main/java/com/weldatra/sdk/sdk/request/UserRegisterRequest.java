/*
 * Describes a POST to UrlMgr.getUserRegisterUrl that sends a name and password plus game, channel
 * and package ids and a block of device fields, answered as UserRegisterResponse.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.UserRegisterResponse;

public class UserRegisterRequest extends PARequest<UserRegisterResponse> {
    @RequestParameter
    public String game_id;
    @RequestParameter
    public String channel_id;
    @RequestParameter
    public String package_id;
    /**
     * This device block from oaid to _tz is shared with VisitorLoginRequest and
     * PhoneRegisterRequest; it has _mac, _deviceid, _rydevicetype and _tz where GetActiveRequest
     * has system and ip instead.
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
    @RequestParameter
    public String name;
    @RequestParameter
    public String password;

    public UserRegisterRequest(IRequestCallBack<UserRegisterResponse> callback) {
        super(UserRegisterResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getUserRegisterUrl();
    }

}
