/*
 * Builds two token-only requests, each sent anew on every subscription: the account details and
 * the heartbeat interval. Both carry just the package, channel and game ids and the current bearer
 * token, with no sign header and no tag.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.UserInfoRequest;
import com.weldatra.sdk.sdk.request.UserTimeRequest;
import com.weldatra.sdk.sdk.response.UserInfoResponse;
import com.weldatra.sdk.sdk.response.UserTimeResponse;

import rx.Observable;
import rx.Subscriber;

/**
 * Both requests act on the logged-in account, named by its token.
 */
public class UserInfoModel implements UserInfoContract.Model {

    @Override
    public Observable<UserInfoResponse> requestUserInfo() {
        return Observable.create(new Observable.OnSubscribe<UserInfoResponse>() {
            @Override
            public void call(Subscriber<? super UserInfoResponse> subscriber) {
                UserInfoRequest request = new UserInfoRequest(new SubscriberCallBack<UserInfoResponse>(subscriber));
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // The token is read at subscription time; if getToken returns null, Java string
                // concatenation sends the text Bearer null.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                request.exec();
            }
        });
    }

    @Override
    public Observable<UserTimeResponse> requestUserBeatInterval() {
        return Observable.create(new Observable.OnSubscribe<UserTimeResponse>() {
            @Override
            public void call(Subscriber<? super UserTimeResponse> subscriber) {
                UserTimeRequest request = new UserTimeRequest(new SubscriberCallBack<UserTimeResponse>(subscriber));
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // Same header set as requestUserInfo; the two differ only in request and response
                // type.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                request.exec();
            }
        });
    }
}
