package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.net.BaseStatus;
import com.weldatra.sdk.nornet.NORIRequestCallBack;

import rx.Subscriber;

/**
 * Hands a request's answer to the subscriber that asked for it: one item and completion on
 * success, the failure otherwise, nothing once it has unsubscribed.
 */
public class SubscriberCallBack<T> implements NORIRequestCallBack<T> {
    private final Subscriber<? super T> subscriber;

    public SubscriberCallBack(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onResponse(BaseStatus status, T response) {
        if (!subscriber.isUnsubscribed()) {
            if (status.isSuccessful()) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            } else {
                subscriber.onError(status.getThrowable());
            }
        }
    }
}
