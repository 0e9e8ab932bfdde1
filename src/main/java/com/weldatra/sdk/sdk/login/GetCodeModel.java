/*
 * Requests an SMS code on each subscription, sending the phone and code type with the package,
 * channel and game ids under a sign header and a tag, but no bearer token.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.GetCodeRequest;
import com.weldatra.sdk.sdk.response.GetCodeResponse;
import com.weldatra.sdk.utils.EncrKeyUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class GetCodeModel implements GetCodeContract.Model {

    @Override
    public Observable<GetCodeResponse> requestCode(final String tag, final String phone, final String type) {
        return Observable.create(new Observable.OnSubscribe<GetCodeResponse>() {
            @Override
            public void call(Subscriber<? super GetCodeResponse> subscriber) {
                GetCodeRequest request = new GetCodeRequest(new SubscriberCallBack<GetCodeResponse>(subscriber));
                request.mobile = phone;
                // The type is sent as getCodeType and signed under the same key, so the field and
                // the map key must change together.
                request.getCodeType = type;
                request.package_id = MCHApiFactory.getMCApi().getPackageId();
                request.channel_id = MCHApiFactory.getMCApi().getChannelId();
                request.game_id = MCHApiFactory.getMCApi().getGameId();
                // 生成sign
                Map<String, String> map = new HashMap<>();
                map.put("mobile", request.mobile);
                map.put("getCodeType", request.getCodeType);
                map.put("package_id", request.package_id);
                map.put("channel_id", request.channel_id);
                map.put("game_id", request.game_id);
                request.addHead("sign", EncrKeyUtil.getRequestParamString(map));
                // The caller's tag is set just before exec.
                request.tag(tag);
                request.exec();
            }
        });
    }
}
