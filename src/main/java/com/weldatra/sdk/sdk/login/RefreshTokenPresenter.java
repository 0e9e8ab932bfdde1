/*
 * Runs the refresh request on an io thread, takes the answer on the Android main thread, and on a
 * good answer saves the token through UserCenter before calling the view.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.UserLoginResponse;
import com.weldatra.sdk.sdk.user.UserCenter;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Stores the new token and its expiry the way a login does, then tells the view; failures are
 * only logged and the old token stays.
 */
public class RefreshTokenPresenter extends BasePresenter<RefreshTokenContract.View, RefreshTokenContract.Model> implements RefreshTokenContract.Presenter {

    /**
     * The trailing space separates this tag from each log message it prefixes.
     */
    private static final String TAG = "RefreshTokenPresenter ";

    private final RefreshTokenContract.View mView;
    private final RefreshTokenContract.Model mModel;

    public RefreshTokenPresenter(RefreshTokenContract.View view) {
        this.mView = view;
        // Each presenter builds its own RefreshTokenModel.
        this.mModel = new RefreshTokenModel();
    }

    @Override
    public Subscription getRefreshToken() {
        Lg.i(TAG + "refresh_token start at time : " + System.currentTimeMillis());
        // subscribeOn(io) moves request building and exec off the main thread, while
        // observeOn(mainThread) makes onNext and onError run there, so the view is called on the
        // main thread.
        return mModel.getRefreshToken().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<UserLoginResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Lg.d(TAG + "refresh_token onError throwable = " + throwable);
            }

            @Override
            public void onNext(UserLoginResponse response) {
                // All three checks must pass; a null response, a failed isOK or missing data each
                // just log.
                if (response != null && response.isOK() && response.data != null) {
                    // The token is stored before the view is told, so anything the view runs
                    // already sees the new token; expires_in is passed on as received.
                    UserCenter.getInstance().setToken(MCHApiFactory.getMCApi().getContext(), response.data.access_token, response.data.expires_in);
                    mView.refreshSuccess(response.data.access_token);
                } else {
                    Lg.d(TAG + "refresh_token error response = " + response);
                }
            }
        });
    }
}
