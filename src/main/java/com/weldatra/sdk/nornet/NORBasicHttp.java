package com.weldatra.sdk.nornet;

import com.weldatra.sdk.net.BasicHttp;

/**
 * The payment and activation requests go the same way as the account ones: see BasicHttp.
 */
public abstract class NORBasicHttp<T> extends BasicHttp<T> {

    protected NORBasicHttp(Class<T> responseClass, NORIRequestCallBack<T> callback) {
        super(responseClass, callback);
    }
}
