/*
 * Wraps an account-name registration in an RxJava Observable. Each subscription builds a
 * UserRegisterRequest and fills it with the name and the stringToMD5 form of the password. It adds
 * the package, channel and game ids, device identifiers from MCHApiFactory.getMCApi() and
 * Build.MODEL, then signs all thirteen fields into a header and executes the request. The callback
 * emits one response and completes, or forwards the status throwable as an error, unless the
 * subscriber has already unsubscribed.
 */
package com.weldatra.sdk.sdk.login;

import android.os.Build;

import com.weldatra.sdk.net.BaseStatus;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.UserRegisterRequest;
import com.weldatra.sdk.sdk.response.UserRegisterResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserRegisterModel implements UserRegisterContract.Model {

    @Override
    public Observable<UserRegisterResponse> register(final String name, final String pwd, final boolean isSavedPWD) {
        return Observable.create(new Observable.OnSubscribe<UserRegisterResponse>() {
            @Override
            public void call(final Subscriber<? super UserRegisterResponse> subscriber) {
                UserRegisterRequest request = new UserRegisterRequest(new IRequestCallBack<UserRegisterResponse>() {

                    @Override
                    public void onResponse(BaseStatus status, UserRegisterResponse response) {
                        // Checking isUnsubscribed drops a reply that arrives after the caller has
                        // unsubscribed, so no event reaches a finished subscriber.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });

                request.name = name;
                request.password = EncrKeyUtil.stringToMD5(pwd);
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                request.oaid = MCHApiFactory.getMCApi().getOaid();
                request.uuid = MCHApiFactory.getMCApi().getDeviceNo();
                request._imei = MCHApiFactory.getMCApi().getImei();
                request._androidid = MCHApiFactory.getMCApi().getAndroidId();
                request._deviceid = MCHApiFactory.getMCApi().getDeviceId();
                // _rydevicetype comes from Build.MODEL on the device rather than from the SDK API
                // object, unlike the fields around it.
                request._rydevicetype = Build.MODEL;
                request._mac = MCHApiFactory.getMCApi().getAdresseMAC();
                request._tz = MCHApiFactory.getMCApi().getTimeZone();
                // 生成sign
                Map<String, String> map = new HashMap<>();
                // Each map entry is read back from the request after all fields are set, so the
                // signature matches what is sent; a request field added without a matching entry
                // here would be left out of the sign.
                map.put("name", request.name);
                map.put("password", request.password);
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
                request.exec();
            }
        });
    }
}
