package com.weldatra.sdk.nornet;

import com.weldatra.sdk.bisnet.PARequest;

/**
 * A payment or activation request: a PARequest that takes a NORIRequestCallBack.
 */
public abstract class NORPARequest<T> extends PARequest<T> {

    protected NORPARequest(Class<T> responseClass, NORIRequestCallBack<T> callback) {
        super(responseClass, callback);
    }
}
