/*
 * Runs account registration for the SDK's login flow. The presenter asks UserRegisterModel for an
 * observable register call, subscribes to it on the IO scheduler, and handles the outcome on the
 * Android main thread. On success it reports the username to whichever tracking integrations
 * SdkConfigs enables, then gives the view a message and the entered credentials. Server error
 * codes, a null response and transport failures are each turned into a numbered view message.
 */
package com.weldatra.sdk.sdk.login;

import com.bytedance.applog.GameReportHelper;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.UserRegisterResponse;
import com.reyun.tracking.sdk.Tracking;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：注册 Presenter
 */
public class UserRegisterPresenter extends BasePresenter<UserRegisterContract.View, UserRegisterContract.Model> implements UserRegisterContract.Presenter {

    /**
     * Prefix for every log line of this class; the trailing space separates it from the message
     * text.
     */
    private static final String TAG = "UserRegisterPresenter ";
    private final UserRegisterContract.View mView;
    private final UserRegisterContract.Model mModel;

    /**
     * The model is built here rather than passed in, so each presenter owns its own
     * UserRegisterModel.
     */
    public UserRegisterPresenter(UserRegisterContract.View view) {
        mView = view;
        mModel = new UserRegisterModel();
    }

    /**
     * Sends the register request. Callers can cancel it through the returned Subscription.
     */
    @Override
    public Subscription register(final String username, final String pwd, final boolean isSavedPWD) {
        Lg.i(TAG + "register start at time : " + System.currentTimeMillis());
        // subscribeOn(io) runs the model's network work off the UI thread wherever it sits in the
        // chain, while observeOn(mainThread) delivers onNext and onError on the UI thread so the
        // view can be updated directly.
        return mModel.register(username, pwd , isSavedPWD)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserRegisterResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "register onError throwable = " + throwable);
                        // A transport or model failure arrives here without any response object,
                        // so a fixed code with the string "-2" goes to the view instead of server
                        // text.
                        mView.ShowMsg(153, "-2");
                    }

                    @Override
                    public void onNext(UserRegisterResponse response) {
                        Lg.i(TAG + "register end at time : " + System.currentTimeMillis());
                        // A null response is reported apart from a transport error: it gives 152
                        // with "-1" in the else branch below.
                        if (null != response) {
                            if (response.isOK()) {
                                Lg.i(TAG + "register end at response.message : " + response.message);
                                // Each tracking hook fires only when its own SdkConfigs switch is
                                // on; they are independent, so anywhere from zero to three of them
                                // run.
                                if (SdkConfigs.isTrackingOpen()) {
                                    Tracking.setRegisterWithAccountID(username);
                                }
                                if (SdkConfigs.isTouTiaoOpen()) {
                                    GameReportHelper.onEventRegister("default", true);
                                }
                                if (SdkConfigs.isGdtOpen()) {
                                    MCHApiFactory.getMCApi().logActionRegister(username);
                                }
                                // The success message is shown before the credentials are handed
                                // to the view, and only after the tracking hooks have run.
                                mView.ShowMsg(20, username);
                                mView.getRegisterUserInfo(username, pwd, isSavedPWD);
                            } else {
                                Lg.d(TAG + "register error code = " + response.code + ", msg = " + response.message);
                                // Codes 403, 405, 703 and 402 each get their own message number;
                                // any other failing code falls back to 21. For example, a code of
                                // 500 shows message 21 with the server's text.
                                if (response.code() == 403) {
                                    mView.ShowMsg(9, response.message);
                                } else if (response.code() == 405) {
                                    mView.ShowMsg(8, response.message);
                                } else if (response.code() == 703) {
                                    mView.ShowMsg(36, response.message);
                                } else if (response.code() == 402) {
                                    mView.ShowMsg(37, response.message);
                                } else {
                                    mView.ShowMsg(21, response.message);
                                }
                            }
                        } else {
                            Lg.d(TAG + "register response = null");
                            mView.ShowMsg(152, "-1");
                        }
                    }
                });
    }

}
