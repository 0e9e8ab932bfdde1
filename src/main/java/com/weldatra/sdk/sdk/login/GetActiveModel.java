/*
 * Reports activation on each subscription: the package, channel and game ids and the device
 * identifiers from MCHApiFactory are copied into a GetActiveRequest, all eight values are signed,
 * and the request is sent with no token or tag.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.GetActiveRequest;
import com.weldatra.sdk.sdk.response.GetActiveResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class GetActiveModel implements GetActiveContract.Model {

    @Override
    public Observable<GetActiveResponse> getActiveInfo() {
        return Observable.create(new Observable.OnSubscribe<GetActiveResponse>() {
            @Override
            public void call(Subscriber<? super GetActiveResponse> subscriber) {
                GetActiveRequest request = new GetActiveRequest(new SubscriberCallBack<GetActiveResponse>(subscriber));
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // Each identifier is taken as MCHApiFactory returns it; a null one goes into the
                // request and, as a null value, into the sign map.
                request.oaid = MCHApiFactory.getMCApi().getOaid();
                request._androidid = MCHApiFactory.getMCApi().getAndroidId();
                request._imei = MCHApiFactory.getMCApi().getImei();
                request.uuid = MCHApiFactory.getMCApi().getDeviceNo();
                // system is fixed instead of read from the device, and is signed like the other
                // fields.
                request.system = "android";
                // 生成sign
                Map<String, String> map = new HashMap<>();
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);
                map.put("oaid", request.oaid);
                map.put("_androidid", request._androidid);
                map.put("_imei", request._imei);
                map.put("uuid", request.uuid);
                map.put("system", request.system);
                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));
                // No Authorization header is added, so this request does not need a stored token.
                request.exec();
            }
        });
    }
}
