/*
 * Runs an account login through UserLoginModel, with the request on the io scheduler and callbacks
 * on the Android main thread. A reply that is OK and has data stores the access token in
 * UserCenter and shows message 17 with the username. It then asks the view to load user info with
 * the same credentials and save flag; every other outcome maps to a ShowMsg code.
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

public class UserLoginPresenter extends BasePresenter<UserLoginContract.View, UserLoginContract.Model> implements UserLoginContract.Presenter {

    private static final String TAG = "UserLoginPresenter ";

    private UserLoginContract.View mView;
    private UserLoginContract.Model mModel;

    public UserLoginPresenter(UserLoginContract.View v) {
        this.mView = v;
        this.mModel = new UserLoginModel();
    }

    @Override
    public Subscription login(final String username, final String pwd,final boolean isSavedPwd) {
        Lg.i(TAG + "user_login start at time : " + System.currentTimeMillis());
        return mModel.login(username, pwd, isSavedPwd).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<UserLoginResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Lg.d(TAG + "user_login onError throwable = " + throwable);
                // A transport error gives 153 with "-2", the same pair PhoneRegisterPresenter
                // uses.
                mView.ShowMsg(153, "-2");
            }

            @Override
            public void onNext(UserLoginResponse response) {
                Lg.i(TAG + "user_login end at time : " + System.currentTimeMillis());
                if (response != null) {
                    if (response.isOK()) {
                        if (response.data != null) {
                            Lg.i(TAG + "user_login end at response.data : " + response.data);
                            // Storing the token first means it is already in UserCenter before
                            // getLoginUserInfo starts the follow-up.
                            UserCenter.getInstance().setToken(MCHApiFactory.getMCApi().getContext(), response.data.access_token, response.data.expires_in);
                            mView.ShowMsg(17, username);
                            mView.getLoginUserInfo(username,pwd,isSavedPwd);
                        } else {
                            Lg.d(TAG + "user_login error data = " + response.message);
                            // An OK reply without data is treated as a failure with its own id 19
                            // rather than as success.
                            mView.ShowMsg(19, response.message);
                        }
                    } else {
                        Lg.d(TAG + "user_login error code = " + response.code + ", msg = " + response.message);
                        // Branches are tried in order: 422 and 423 share id 50, 901 and 902 both
                        // give id 24, and an unlisted code such as 500 falls to id 18; the
                        // server's message is shown in every case.
                        if (response.code() == 403) {
                            mView.ShowMsg(9, response.message);
                        } else if (response.code() == 405) {
                            mView.ShowMsg(8, response.message);
                        } else if (response.code() == 422 || response.code() == 423) {
                            mView.ShowMsg(50, response.message);
                        } else if (response.code() == 603) {
                            mView.ShowMsg(51, response.message);
                        } else if (response.code() == 402) {
                            mView.ShowMsg(37, response.message);
                        } else if (response.code() == 901) {
                            mView.ShowMsg(24, response.message);
                        } else if (response.code() == 902) {
                            mView.ShowMsg(24, response.message);
                        } else {
                            mView.ShowMsg(18, response.message);
                        }
                    }
                } else {
                    Lg.d(TAG + "user_login response = null");
                    // A null reply, as opposed to an error, gives 152 with "-1".
                    mView.ShowMsg(152, "-1");
                }
            }
        });
    }
}
