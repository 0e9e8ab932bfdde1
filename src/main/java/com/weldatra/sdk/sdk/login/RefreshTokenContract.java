/*
 * Declares the roles for the token refresh; nothing is passed in, and the model answers with
 * UserLoginResponse, the same type a login returns.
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
 * Replaces the logged-in account's token with a new one.
 */
public interface RefreshTokenContract extends IContract {

    interface View extends IView {
        /**
         * The view gets only the new token string.
         */
        void refreshSuccess(String token);
    }

    interface Presenter extends IPresenter<RefreshTokenContract.View> {

        Subscription getRefreshToken();
    }

    interface Model extends IModel {

        Observable<UserLoginResponse> getRefreshToken();
    }
}
