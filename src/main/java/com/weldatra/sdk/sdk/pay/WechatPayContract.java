/*
 * Declares the roles for creating a WeChat order from the game's order id and the amount; the view
 * gets the whole WechatPayResponse.
 */
package com.weldatra.sdk.sdk.pay;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.WechatPayResponse;

import rx.Observable;
import rx.Subscription;

/**
 * A WAP WeChat order for the current purchase.
 */
public interface WechatPayContract extends IContract {

    interface View extends IView {
        void offerWechatPayInfo(WechatPayResponse response);
    }

    interface Presenter extends IPresenter<WechatPayContract.View> {

        /**
         * Both arguments are strings, so no number formatting happens at this layer.
         */
        Subscription getWechatPayInfo(String game_extend, String amount);
    }

    interface Model extends IModel {

        Observable<WechatPayResponse> getWechatPayInfo(String game_extend, String amount);
    }
}
