/*
 * Wraps the callback-based CheckOrderRequest in an Observable for the order-status query.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.net.BaseStatus;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.request.CheckOrderRequest;
import com.weldatra.sdk.sdk.response.CheckorderResponse;

import rx.Observable;
import rx.Subscriber;

public class CheckorderModel implements CheckorderContract.Model{

    @Override
    public Observable<CheckorderResponse> requestCheckOrder(final String tag, final String order_no, String payType) {
        // Observable.create defers the request: nothing is sent until someone subscribes, and each
        // subscription builds and runs its own request.
        return Observable.create(new Observable.OnSubscribe<CheckorderResponse>() {
            @Override
            public void call(final Subscriber<? super CheckorderResponse> subscriber) {
                CheckOrderRequest request = new CheckOrderRequest(new IRequestCallBack<CheckorderResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, CheckorderResponse data) {
                        // A subscriber that has already unsubscribed receives nothing. Otherwise,
                        // a successful status emits the data and then completes, and a failed
                        // status forwards its throwable through onError.
                        if (!subscriber.isUnsubscribed()){
                            if (status.isSuccessful()){
                                subscriber.onNext(data);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // The bearer token is read from the API factory at subscribe time, so the request
                // carries whatever token is current at that moment.
                request.addHead("Authorization", "Bearer " + MCHApiFactory.getMCApi().getToken());
                request.order_no = order_no;
                request.tag(tag);
                request.exec();
            }
        });
    }
}
