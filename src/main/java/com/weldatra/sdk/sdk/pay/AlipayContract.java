/*
 * Declares the roles for creating an Alipay order from the game's order id and the amount; the
 * view gets the whole AlipayResponse.
 */
package com.weldatra.sdk.sdk.pay;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.AlipayResponse;

import rx.Observable;
import rx.Subscription;

/**
 * A WAP Alipay order for the current purchase.
 */
public interface AlipayContract extends IContract {

    interface View extends IView {
        void offerAlipayInfo(AlipayResponse response);
    }

    interface Presenter extends IPresenter<AlipayContract.View> {

        /**
         * Both arguments are strings, so no number formatting happens at this layer.
         */
        Subscription getAlipayInfo(String game_extend, String amount);
    }

    interface Model extends IModel {

        Observable<AlipayResponse> getAlipayInfo(String game_extend, String amount);
    }
}
