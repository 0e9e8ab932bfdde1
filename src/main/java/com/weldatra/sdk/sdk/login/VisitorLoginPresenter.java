/*
 * Drives guest login. The presenter subscribes to VisitorLoginModel's observable on the IO
 * scheduler and handles the result on the main thread. A successful response that carries data
 * stores the access token and its expiry in the UserCenter singleton, then asks the view to load
 * user info. A response without data, a failing code, a null response and an error each become a
 * numbered view message.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.VisitorLoginResponse;
import com.weldatra.sdk.sdk.user.UserCenter;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VisitorLoginPresenter extends BasePresenter<VisitorLoginContract.View, VisitorLoginContract.Model> implements VisitorLoginContract.Presenter {

    private static final String TAG = "VisitorLoginPresenter ";
    private final VisitorLoginContract.View mView;
    private final VisitorLoginContract.Model mModel;

    public VisitorLoginPresenter(VisitorLoginContract.View view) {
        mView = view;
        // The model is created directly, so every presenter starts its own independent login
        // observable.
        mModel = new VisitorLoginModel();
    }

    @Override
    public Subscription login() {
        Lg.i(TAG + "visitor login start at time : " + System.currentTimeMillis());
        // Network work runs on the IO scheduler, and the callbacks below run on the main thread
        // where the view can be touched.
        return mModel.login()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<VisitorLoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "visitor login onError throwable = " + throwable);
                        // An error carries no server response, so a fixed code and "-2" are shown.
                        mView.ShowMsg(153, "-2");
                    }

                    @Override
                    public void onNext(VisitorLoginResponse response) {
                        Lg.i(TAG + "visitor login end at time : " + System.currentTimeMillis());
                        if (null != response) {
                            if (response.isOK()) {
                                // isOK alone is not enough here because the token comes from data,
                                // so an OK response with null data is treated as a failure and
                                // shows message 19.
                                if (null != response.data) {
                                    Lg.i(TAG + "visitor login end at response.data : " + response.data);
                                    // The token and expiry are saved first, so they are already
                                    // stored when the view is told to fetch user info two lines
                                    // later.
                                    UserCenter.getInstance().setToken(MCHApiFactory.getMCApi().getContext(), response.data.access_token, response.data.expires_in);
                                    mView.ShowMsg(17, response.message);
                                    // Guest login has no username or password, so empty strings
                                    // and false are passed in place of credentials.
                                    mView.getVisitorUserInfo("", "", false);
                                } else {
                                    Lg.d(TAG + "visitor login error data = " + response);
                                    mView.ShowMsg(19, response.message);
                                }
                            } else {
                                Lg.d(TAG + "visitor login error code = " + response.code + ", msg = " + response.message);
                                // Same mapping as registration for 403, 405 and 402; there is no
                                // 703 case here, so 703 falls through to message 18 like any other
                                // failing code.
                                if (response.code() == 403) {
                                    mView.ShowMsg(9, response.message);
                                } else if (response.code() == 405) {
                                    mView.ShowMsg(8, response.message);
                                } else if (response.code() == 402) {
                                    mView.ShowMsg(37, response.message);
                                } else {
                                    mView.ShowMsg(18, response.message);
                                }
                            }
                        } else {
                            Lg.d(TAG + "visitor login response = null");
                            mView.ShowMsg(152, "-1");
                        }
                    }
                });
    }

}
