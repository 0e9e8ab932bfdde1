package com.weldatra.sdk.nornet;

import com.weldatra.sdk.net.IRequestCallBack;

/**
 * The callback of the payment and activation requests; the same contract as IRequestCallBack.
 */
public interface NORIRequestCallBack<T> extends IRequestCallBack<T> {
}
