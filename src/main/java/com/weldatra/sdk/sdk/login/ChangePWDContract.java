/*
 * Declares the MVP roles for changing a password. The view shows messages and the result, the
 * presenter starts a change from the name, old password and new password and returns its
 * Subscription, and the model returns an Observable of the server's ChangePWDResponse.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.ChangePWDResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Changes an account's password.
 */
public interface ChangePWDContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        void showChangePWDResult(String response, String name, String pwd);
    }

    interface Presenter extends IPresenter<ChangePWDContract.View> {

        Subscription requestChangePWD(String tag, String name, String oldpwd, String newpwd);
    }

    interface Model extends IModel {

        Observable<ChangePWDResponse> requestChangePWD(String tag, String name, String oldpwd, String newpwd);
    }
}
