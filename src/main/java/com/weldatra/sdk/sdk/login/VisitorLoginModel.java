/*
 * Builds the visitor login call as a cold RxJava Observable: nothing is sent until someone
 * subscribes, and each subscription builds and sends a new request. The request is filled with
 * package, channel and game ids plus device identifiers from the MCH API. It is then signed with a
 * header computed over those same fields and executed. Its callback turns the network status into
 * onNext followed by onCompleted, or into onError.
 */
package com.weldatra.sdk.sdk.login;

import android.os.Build;

import com.weldatra.sdk.net.BaseStatus;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.VisitorLoginRequest;
import com.weldatra.sdk.sdk.response.VisitorLoginResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class VisitorLoginModel implements VisitorLoginContract.Model {

    @Override
    public Observable<VisitorLoginResponse> login() {
        return Observable.create(new Observable.OnSubscribe<VisitorLoginResponse>() {
            @Override
            public void call(final Subscriber<? super VisitorLoginResponse> subscriber) {
                VisitorLoginRequest request = new VisitorLoginRequest(new IRequestCallBack<VisitorLoginResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, VisitorLoginResponse response) {
                        // Once the caller has unsubscribed, the result is dropped here; the
                        // request itself is not cancelled by this code.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                // Exactly one item then completion, so the presenter's onNext sees
                                // a single response per login attempt.
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                request.oaid = MCHApiFactory.getMCApi().getOaid();
                request.uuid = MCHApiFactory.getMCApi().getDeviceNo();
                request._imei = MCHApiFactory.getMCApi().getImei();
                request._androidid = MCHApiFactory.getMCApi().getAndroidId();
                request._deviceid = MCHApiFactory.getMCApi().getDeviceId();
                request._rydevicetype = Build.MODEL;
                request._mac = MCHApiFactory.getMCApi().getAdresseMAC();
                request._tz = MCHApiFactory.getMCApi().getTimeZone();

                // The map repeats every field set on the request so the sign header is computed
                // over the same values; a field added to the request but not to this map would be
                // left out of the signature input.
                Map<String, String> map = new HashMap<>();
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);
                map.put("oaid", request.oaid);
                map.put("uuid", request.uuid);
                map.put("_imei", request._imei);
                map.put("_androidid", request._androidid);
                map.put("_deviceid", request._deviceid);
                map.put("_rydevicetype", request._rydevicetype);
                map.put("_mac", request._mac);
                map.put("_tz", request._tz);
                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));

                // Runs only after the sign header is added, so the header is part of the request
                // when it is sent.
                request.exec();
            }
        });
    }

}
