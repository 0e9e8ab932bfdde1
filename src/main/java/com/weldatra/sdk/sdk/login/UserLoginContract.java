/*
 * Declares the roles for name-and-password login; isSavedPWD appears in each layer's signature
 * beside the name and password.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.UserLoginResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Account name and password login.
 */
public interface UserLoginContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        /**
         * The view is handed the name and password, not the server response.
         */
        void getLoginUserInfo(String name, String password, boolean isSavedPWD);
    }

    interface Presenter extends IPresenter<UserLoginContract.View> {

        Subscription login(String name, String pwd, boolean isSavedPWD);
    }

    interface Model extends IModel {

        Observable<UserLoginResponse> login(String name, String pwd, boolean isSavedPWD);
    }
}
