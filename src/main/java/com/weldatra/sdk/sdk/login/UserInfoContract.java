/*
 * Declares the roles for two separate account calls: the account details, given to the view as a
 * LoginResult, and the heartbeat interval, given as a plain string.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.open.bean.LoginResult;
import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.UserInfoResponse;
import com.weldatra.sdk.sdk.response.UserTimeResponse;

import rx.Observable;
import rx.Subscription;

/**
 * The logged-in account's details, and the play-time heartbeat.
 */
public interface UserInfoContract extends IContract {

    interface View extends IView {
        void showUserInfo(LoginResult response);

        void showUserBeatInterval(String response);
    }

    interface Presenter extends IPresenter<UserInfoContract.View> {

        Subscription requestUserInfo();

        /**
         * Each request has its own Subscription, so the two can be cancelled apart.
         */
        Subscription requestUserBeatInterval();
    }

    interface Model extends IModel {

        Observable<UserInfoResponse> requestUserInfo();

        Observable<UserTimeResponse> requestUserBeatInterval();
    }
}
