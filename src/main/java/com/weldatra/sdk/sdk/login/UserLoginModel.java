/*
 * Wraps an account-name login in an RxJava Observable. On subscription it builds a
 * UserLoginRequest with the name, the stringToMD5 form of the password and the package, channel
 * and game ids, signs those five fields into a header and executes the request. The callback emits
 * one response then completes, or forwards the status throwable as an error, unless the subscriber
 * has already unsubscribed.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.net.BaseStatus;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.UserLoginRequest;
import com.weldatra.sdk.sdk.response.UserLoginResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class UserLoginModel implements UserLoginContract.Model {

    @Override
    public Observable<UserLoginResponse> login(final String name, final String pwd,final boolean isSavedPWD) {

        return Observable.create(new Observable.OnSubscribe<UserLoginResponse>() {
            @Override
            public void call(final Subscriber<? super UserLoginResponse> subscriber) {

                UserLoginRequest request = new UserLoginRequest(new IRequestCallBack<UserLoginResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, UserLoginResponse response) {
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
                // The transformed password, not pwd, is both sent and signed.
                request.password = EncrKeyUtil.stringToMD5(pwd);
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();

                // 生成sign
                Map<String, String> map = new HashMap<>();
                // The sign map repeats the five request fields under their own names, read back
                // from the request so the sent and signed values cannot drift apart.
                map.put("name", request.name);
                map.put("password", request.password);
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);

                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));
                request.exec();
            }
        });
    }
}
