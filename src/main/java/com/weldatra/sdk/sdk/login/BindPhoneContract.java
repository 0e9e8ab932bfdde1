/*
 * Declares the three MVP roles for binding a phone. The view shows messages and the bind result,
 * the presenter starts a bind and returns its Subscription, and the model returns an Observable of
 * the server's BindPhoneResponse.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.BindPhoneResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Binds a phone, proved by its SMS code, to an account.
 */
public interface BindPhoneContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        void showBindPhoneResult(String response, String name, String phone, String pwd);
    }

    interface Presenter extends IPresenter<BindPhoneContract.View> {

        /**
         * Unsubscribing the returned Subscription stops this bind's result from being delivered.
         */
        Subscription requestBindPhone(String tag, String name, String phone, String code, String pwd);
    }

    interface Model extends IModel {

        Observable<BindPhoneResponse> requestBindPhone(String tag, String name, String phone, String code, String pwd);
    }
}
