/*
 * Fetches WeChat Pay payment information for a game order and amount. The presenter subscribes to
 * WechatPayModel's observable on the IO scheduler and handles the result on the main thread. Every
 * path ends in exactly one offerWechatPayInfo call: the whole response when it is OK and has
 * extra, otherwise null. Error codes, missing extra, a null response and transport errors differ
 * only in what is logged.
 */
package com.weldatra.sdk.sdk.pay;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.WechatPayResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WechatPayPresenter extends BasePresenter<WechatPayContract.View, WechatPayContract.Model> implements WechatPayContract.Presenter {

    private static final String TAG = "WechatPayPresenter ";
    /**
     * Not final, but assigned only once, in the constructor.
     */
    private WechatPayContract.View mView;
    private WechatPayContract.Model mModel;

    public WechatPayPresenter(WechatPayContract.View view) {
        mView = view;
        mModel = new WechatPayModel();
    }

    @Override
    public Subscription getWechatPayInfo(String game_extend, String amount) {
        Lg.i(TAG + "WechatPayInfo start at time : " + System.currentTimeMillis());
        return mModel.getWechatPayInfo(game_extend, amount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<WechatPayResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "WechatPayInfo onError throwable = " + throwable);
                        // The stream ends here without onNext, so null is passed to keep the view
                        // from waiting forever.
                        mView.offerWechatPayInfo(null);
                    }

                    @Override
                    public void onNext(WechatPayResponse response) {
                        Lg.i(TAG + "WechatPayInfo end at time : " + System.currentTimeMillis());
                        if (null != response) {
                            if (response.isOK()) {
                                // Only a response carrying extra is passed on; an OK response
                                // without it is reported to the view as null.
                                if (response.extra != null) {
                                    Lg.i(TAG + "WechatPayInfo response.extra : " + response.extra);
                                    mView.offerWechatPayInfo(response);
                                } else {
                                    Lg.d(TAG + "WechatPayInfo error data = " + response.message);
                                    mView.offerWechatPayInfo(null);
                                }
                            } else {
                                Lg.d(TAG + "WechatPayInfo error code = " + response.code + ", msg = " + response.message);
                                // Any non-OK code, whatever its value, leads to the same null
                                // result.
                                mView.offerWechatPayInfo(null);
                            }
                        } else {
                            Lg.d(TAG + "WechatPayInfo response = null");
                            mView.offerWechatPayInfo(null);
                        }
                    }
                });
    }

}
