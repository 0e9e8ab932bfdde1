/*
 * Wraps the change-password call in a cold Observable: each subscription builds a new
 * ChangePWDRequest, fills it from the arguments and MCHApiFactory, signs it, adds the current
 * token and sends it, and SubscriberCallBack passes the answer to that subscriber.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.ChangePWDRequest;
import com.weldatra.sdk.sdk.response.ChangePWDResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class ChangePWDModel implements ChangePWDContract.Model {

    @Override
    public Observable<ChangePWDResponse> requestChangePWD(final String tag, final String name, final String oldpwd, final String newpwd) {
        return Observable.create(new Observable.OnSubscribe<ChangePWDResponse>() {
            @Override
            public void call(Subscriber<? super ChangePWDResponse> subscriber) {
                ChangePWDRequest request = new ChangePWDRequest(new SubscriberCallBack<ChangePWDResponse>(subscriber));
                request.name = name;
                // Both passwords are replaced by the output of EncrKeyUtil.stringToMD5 before the
                // sign map reads them, so the sign covers the converted values, not the typed
                // text.
                request.oldpassword = EncrKeyUtil.stringToMD5(oldpwd);
                request.newpassword = EncrKeyUtil.stringToMD5(newpwd);
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // 生成sign
                Map<String, String> map = new HashMap<>();
                // The map repeats every field set above under its parameter name; a field added to
                // the request but not here is left out of the sign.
                map.put("name", request.name);
                map.put("oldpassword", request.oldpassword);
                map.put("newpassword", request.newpassword);
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);
                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));
                // The token is read when the subscription runs, not when the Observable was made.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                request.tag(tag);
                request.exec();
            }
        });
    }
}
