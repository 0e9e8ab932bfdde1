/*
 * Sends the password reset on each subscription: account name, phone, SMS code and new password,
 * with the package, channel and game ids, all seven covered by the sign header.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.ForgetPWDRequest;
import com.weldatra.sdk.sdk.response.ForgetPWDResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class ForgetPWDModel implements ForgetPWDContract.Model {

    @Override
    public Observable<ForgetPWDResponse> requestForgetPWD(final String tag, final String name, final String phone, final String code, final String pwd) {
        return Observable.create(new Observable.OnSubscribe<ForgetPWDResponse>() {
            @Override
            public void call(Subscriber<? super ForgetPWDResponse> subscriber) {
                ForgetPWDRequest request = new ForgetPWDRequest(new SubscriberCallBack<ForgetPWDResponse>(subscriber));
                request.name = name;
                // Only the new password goes through EncrKeyUtil.stringToMD5; name, mobile and
                // code are sent as given.
                request.password = EncrKeyUtil.stringToMD5(pwd);
                request.mobile = phone;
                request.code = code;
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // 生成sign
                Map<String, String> map = new HashMap<>();
                map.put("name", request.name);
                map.put("password", request.password);
                map.put("mobile", request.mobile);
                map.put("code", request.code);
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);
                // No Authorization header is added here, unlike ChangePWDModel, so this call does
                // not read any stored token.
                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));
                request.tag(tag);
                request.exec();
            }
        });
    }
}
