/*
 * Declares the roles for logout; nothing is passed in, and the view is only asked to clear its
 * user info.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.UserLogoutResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Ends the logged-in account's token on the server.
 */
public interface UserLogoutContract extends IContract {

    interface View extends IView {
        void clearUserInfo();
    }

    interface Presenter extends IPresenter<UserLogoutContract.View> {

        Subscription logoutInfo();
    }

    interface Model extends IModel {

        /**
         * The view's clearUserInfo takes nothing from this response.
         */
        Observable<UserLogoutResponse> logoutInfo();
    }
}
