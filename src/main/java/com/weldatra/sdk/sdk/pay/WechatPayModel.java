/*
 * Creates an order on each subscription: amount and game_extend are sent as given with the
 * package, channel and game ids, all five under the sign header, plus the current bearer token.
 */
package com.weldatra.sdk.sdk.pay;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.login.SubscriberCallBack;
import com.weldatra.sdk.sdk.request.WechatPayRequest;
import com.weldatra.sdk.sdk.response.WechatPayResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * Creates the order for the logged-in account; amount is in yuan, game_extend the game's own
 * order id.
 */
public class WechatPayModel implements WechatPayContract.Model {

    @Override
    public Observable<WechatPayResponse> getWechatPayInfo(final String game_extend, final String amount) {
        return Observable.create(new Observable.OnSubscribe<WechatPayResponse>() {
            @Override
            public void call(Subscriber<? super WechatPayResponse> subscriber) {
                WechatPayRequest request = new WechatPayRequest(new SubscriberCallBack<WechatPayResponse>(subscriber));
                request.amount = amount;
                request.game_extend = game_extend;
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // 生成sign
                Map<String, String> map = new HashMap<>();
                // Values are read back from the request, so the signed fields match those sent.
                map.put("amount", request.amount);
                map.put("game_extend", request.game_extend);
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);
                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));
                // The token is read when the subscription runs and is not signed.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                // No tag is set before exec.
                request.exec();
            }
        });
    }
}
