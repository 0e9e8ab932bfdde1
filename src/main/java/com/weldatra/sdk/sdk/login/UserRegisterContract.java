/*
 * Declares the roles for name-and-password registration, with the same argument shape as the login
 * contract, isSavedPWD included.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.UserRegisterResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Registers an account with a name and password.
 */
public interface UserRegisterContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        /**
         * The view receives the name, password and flag, not the server response.
         */
        void getRegisterUserInfo(String userName, String password, boolean isSavedPWD);
    }

    interface Presenter extends IPresenter<UserRegisterContract.View> {

        Subscription register(String name, String pwd, boolean isSavedPWD);
    }

    interface Model extends IModel {

        Observable<UserRegisterResponse> register(String name, String pwd, boolean isSavedPWD);
    }
}
