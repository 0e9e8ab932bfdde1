/*
 * Sends the token refresh on each subscription with the package, channel and game ids and the
 * current token as a bearer header; unlike most requests here it carries no sign header.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.RefreshTokenRequest;
import com.weldatra.sdk.sdk.response.UserLoginResponse;

import rx.Observable;
import rx.Subscriber;

public class RefreshTokenModel implements RefreshTokenContract.Model {

    @Override
    public Observable<UserLoginResponse> getRefreshToken() {
        return Observable.create(new Observable.OnSubscribe<UserLoginResponse>() {
            @Override
            public void call(Subscriber<? super UserLoginResponse> subscriber) {
                RefreshTokenRequest request = new RefreshTokenRequest(new SubscriberCallBack<UserLoginResponse>(subscriber));
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // The token is read when the subscription runs, so the refresh uses whatever token
                // is stored at that moment.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                request.exec();
            }
        });
    }
}
