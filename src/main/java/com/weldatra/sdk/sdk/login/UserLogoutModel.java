/*
 * Sends the logout request on each subscription, carrying only the package, channel and game ids
 * and the current token as a bearer header, with no sign header.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.UserLogoutRequest;
import com.weldatra.sdk.sdk.response.UserLogoutResponse;

import rx.Observable;
import rx.Subscriber;

public class UserLogoutModel implements UserLogoutContract.Model {

    @Override
    public Observable<UserLogoutResponse> logoutInfo() {
        return Observable.create(new Observable.OnSubscribe<UserLogoutResponse>() {
            @Override
            public void call(Subscriber<? super UserLogoutResponse> subscriber) {
                UserLogoutRequest request = new UserLogoutRequest(new SubscriberCallBack<UserLogoutResponse>(subscriber));
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // The token is read at subscription time, so the request names whichever token is
                // stored then.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                request.exec();
            }
        });
    }
}
