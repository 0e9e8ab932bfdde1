/*
 * Fetches Alipay payment information for a game order and amount. The presenter subscribes to
 * AlipayModel's observable on the IO scheduler and delivers the outcome on the main thread. The
 * view hears back only through offerAlipayInfo: the full response when it is OK and carries extra,
 * or null for every kind of failure. Because of that, the view cannot tell failure causes apart,
 * and they show up only in the logs.
 */
package com.weldatra.sdk.sdk.pay;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.AlipayResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlipayPresenter extends BasePresenter<AlipayContract.View, AlipayContract.Model> implements AlipayContract.Presenter {

    private static final String TAG = "AlipayPresenter ";
    /**
     * Unlike in the login presenters these fields are not final, although only the constructor
     * assigns them.
     */
    private AlipayContract.View mView;
    private AlipayContract.Model mModel;

    public AlipayPresenter(AlipayContract.View view) {
        mView = view;
        mModel = new AlipayModel();
    }

    @Override
    public Subscription getAlipayInfo(String game_extend, String amount) {
        Lg.i(TAG + "AlipayInfo start at time : " + System.currentTimeMillis());
        return mModel.getAlipayInfo(game_extend, amount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<AlipayResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "AlipayInfo onError throwable = " + throwable);
                        // A transport error ends the stream without onNext, so the view is handed
                        // null here; otherwise it would never get a reply.
                        mView.offerAlipayInfo(null);
                    }

                    @Override
                    public void onNext(AlipayResponse response) {
                        Lg.i(TAG + "AlipayInfo end at time : " + System.currentTimeMillis());
                        if (null != response) {
                            if (response.isOK()) {
                                Lg.d(TAG + "AlipayInfo code = " + response.code);
                                // The view needs extra from the response, so an OK response
                                // without extra is handled like a failure.
                                if (response.extra != null) {
                                    Lg.i(TAG + "AlipayInfo response.extra : " + response.extra);
                                    mView.offerAlipayInfo(response);
                                } else {
                                    Lg.d(TAG + "AlipayInfo error data = " + response.message);
                                    mView.offerAlipayInfo(null);
                                }
                            } else {
                                Lg.d(TAG + "AlipayInfo error code = " + response.code + ", msg = " + response.message);
                                // Failing codes are not told apart; any of them gives null.
                                mView.offerAlipayInfo(null);
                            }
                        } else {
                            Lg.d(TAG + "AlipayInfo response = null");
                            mView.offerAlipayInfo(null);
                        }
                    }
                });
    }

}
