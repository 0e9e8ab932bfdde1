/*
 * Groups the three roles of resetting a forgotten password with an SMS code: a view that shows
 * messages and the outcome, a presenter whose request returns a Subscription, and a model whose
 * request yields the server's ForgetPWDResponse as an Observable.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.ForgetPWDResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Sets a new password for an account, proved by an SMS code to its phone.
 */
public interface ForgetPWDContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        void showForgetPWDResult(String response, String name, String pwd);
    }

    interface Presenter extends IPresenter<ForgetPWDContract.View> {

        /**
         * Returns the Subscription so the screen can hold it, for example through
         * BaseRxFragmentActivity.subscribe, which unsubscribes it in onDestroy.
         */
        Subscription requestForgetPWD(String tag, String name, String phone, String code, String pwd);
    }

    interface Model extends IModel {

        Observable<ForgetPWDResponse> requestForgetPWD(String tag, String name, String phone, String code, String pwd);
    }
}
