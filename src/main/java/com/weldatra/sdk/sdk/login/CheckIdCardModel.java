/*
 * Sends the real-name check each time its Observable is subscribed: the name and ID number go out
 * as given, with the package, channel and game ids, a sign header over those five values and the
 * current bearer token.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.CheckIdCardRequest;
import com.weldatra.sdk.sdk.response.CheckIdCardResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class CheckIdCardModel implements CheckIdCardContract.Model {

    @Override
    public Observable<CheckIdCardResponse> requestCheckIdCard(final String tag, final String real_name, final String real_num) {
        return Observable.create(new Observable.OnSubscribe<CheckIdCardResponse>() {
            @Override
            public void call(Subscriber<? super CheckIdCardResponse> subscriber) {
                CheckIdCardRequest request = new CheckIdCardRequest(new SubscriberCallBack<CheckIdCardResponse>(subscriber));
                request.real_name = real_name;
                // Unlike the password models, real_num is signed and sent as typed, with no
                // EncrKeyUtil conversion.
                request.real_num = real_num;
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // 生成sign
                Map<String, String> map = new HashMap<>();
                map.put("real_name", request.real_name);
                map.put("real_num", request.real_num);
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);
                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));
                // The sign header is added first; the token is not part of the signed map.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                request.tag(tag);
                // The answer reaches the subscriber only through the SubscriberCallBack handed to
                // the request's constructor.
                request.exec();
            }
        });
    }
}
