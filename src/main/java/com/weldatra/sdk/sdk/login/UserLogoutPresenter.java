/*
 * Sends a logout request through UserLogoutModel, running it on the io scheduler and handling
 * results on the main thread. The view's user info is cleared in both terminal callbacks, while
 * the reply itself is only logged.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.UserLogoutResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserLogoutPresenter extends BasePresenter<UserLogoutContract.View, UserLogoutContract.Model> implements UserLogoutContract.Presenter {

    private static final String TAG = "UserLogoutPresenter ";

    private UserLogoutContract.View mView;
    private UserLogoutContract.Model mModel;

    public UserLogoutPresenter(UserLogoutContract.View v) {
        this.mView = v;
        this.mModel = new UserLogoutModel();
    }


    @Override
    public Subscription logoutInfo() {
        Lg.i(TAG + "user_logout start at time : " + System.currentTimeMillis());
        return mModel.logoutInfo().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<UserLogoutResponse>() {
            @Override
            public void onCompleted() {
                // Clearing happens on completion rather than in onNext, so a non-OK or null reply
                // still ends with the view cleared once the stream completes.
                mView.clearUserInfo();
            }

            @Override
            public void onError(Throwable throwable) {
                Lg.d(TAG + "user_logout onError throwable = " + throwable);
                // Clearing on error as well means a failed request still ends with the user info
                // removed from the view.
                mView.clearUserInfo();
            }

            @Override
            public void onNext(UserLogoutResponse response) {
                Lg.i(TAG + "user_logout end at time : " + System.currentTimeMillis());
                if (response != null) {
                    if (response.isOK()) {
                        Lg.i(TAG + "user_logout end at response.message : " + response.message);
                    } else {
                        Lg.d(TAG + "user_logout error code = " + response.code + ", msg = " + response.message);
                    }
                } else {
                    Lg.d(TAG + "user_logout response = null");
                }
            }
        });
    }
}
