/*
 * Fetches the signed-in user's profile and play-time data through UserInfoModel and copies the
 * results into the UserCenter singleton. Both requests run on the io scheduler and deliver on the
 * main thread. A profile reply of type "1" first fires registration events. Every valid profile
 * reply then fires login events to the tracking hooks that SdkConfigs enables, fills UserCenter
 * and hands the view UserCenter's login result. The beat-interval call updates only the play time,
 * and failures in either call are only logged without telling the view.
 */
package com.weldatra.sdk.sdk.login;

import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.UserInfoResponse;
import com.weldatra.sdk.sdk.response.UserTimeResponse;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.reyun.tracking.sdk.Tracking;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoPresenter extends BasePresenter<UserInfoContract.View, UserInfoContract.Model> implements UserInfoContract.Presenter {

    private static final String TAG = "UserInfoPresenter ";

    private final UserInfoContract.View mView;
    private final UserInfoContract.Model mModel;

    public UserInfoPresenter(UserInfoContract.View view) {
        this.mView = view;
        this.mModel = new UserInfoModel();
    }

    @Override
    public Subscription requestUserInfo() {
        Lg.i(TAG + "user_info start at time : " + System.currentTimeMillis());
        return mModel.requestUserInfo().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<UserInfoResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                // An error here is only logged and the view is never told, so a caller waiting on
                // showUserInfo gets no callback.
                Lg.d(TAG + "user_info onError throwable = " + throwable);
            }

            @Override
            public void onNext(UserInfoResponse response) {
                Lg.i(TAG + "user_info end at time : " + System.currentTimeMillis());
                if (response != null) {
                    if (response.isOK()) {
                        // A reply that is OK but carries no data is logged and otherwise ignored,
                        // leaving UserCenter as it was.
                        if (response.data != null) {
                            Lg.i(TAG + "user_info end at response.data : " + response.data);
                            // Registration events fire only when type is exactly "1"; null or any
                            // other value skips straight to the login events.
                            if (!TextUtils.isEmpty(response.data.type) && "1".equals(response.data.type)) {

                            if (SdkConfigs.isTrackingOpen()){
                                Tracking.setRegisterWithAccountID(response.data.name);
                            }
                            if (SdkConfigs.isTouTiaoOpen()){
                                GameReportHelper.onEventRegister("default", true);
                            }
                            if (SdkConfigs.isGdtOpen()){
                                MCHApiFactory.getMCApi().logActionRegister(response.data.name);
                            }
                            }
                            if (SdkConfigs.isTrackingOpen()){
                                Tracking.setLoginSuccessBusiness(response.data.name);
                            }
                            if (SdkConfigs.isTouTiaoOpen()){
                                GameReportHelper.onEventLogin(response.data.name,true);
                                AppLog.setUserUniqueID(response.data.name);
                            }
                            if (SdkConfigs.isGdtOpen()){
                                MCHApiFactory.getMCApi().setUserUniqueId(response.data.name);
                                MCHApiFactory.getMCApi().logActionLogin(response.data.name);
                            }
                            // User id and account are set with a Context while the other fields
                            // take none; is_checked counts as verified only when it equals "1", so
                            // "0", null or "true" all become false.
                            UserCenter.getInstance().setUserId(MCHApiFactory.getMCApi().getContext(), response.data.id);
                            UserCenter.getInstance().setAccount(MCHApiFactory.getMCApi().getContext(), response.data.name);
                            UserCenter.getInstance().setLoginAccount(response.data.name);
                            UserCenter.getInstance().setAge(response.data.age);
                            UserCenter.getInstance().setBindPhone(response.data.is_binded_phone);
                            UserCenter.getInstance().setCheckIdCard("1".equals(response.data.is_checked));
                            UserCenter.getInstance().setUserType(response.data.type);
                            UserCenter.getInstance().setIdCheckSwitch(response.data.idcard_switch);
                            UserCenter.getInstance().setPlayTime(response.data.play_time);
                            UserCenter.getInstance().setPlayTimeInterval(response.data.play_time_interval);

                            // showUserInfo runs after all the setters, so getLoginResult reflects
                            // this reply's values.
                            mView.showUserInfo(UserCenter.getInstance().getLoginResult());

                        } else {
                            Lg.d(TAG + "user_info error data = " + response);
                        }
                    } else {
                        Lg.d(TAG + "user_info error code = " + response.code + ", msg = " + response.message);
                    }
                } else {
                    Lg.d(TAG + "user_info response = null");
                }
            }
        });
    }

    @Override
    public Subscription requestUserBeatInterval() {
        Lg.i(TAG + "user_BeatInterval start at time : " + System.currentTimeMillis());
        // Same threading as requestUserInfo: the request runs on io and the callbacks run on the
        // main thread.
        return mModel.requestUserBeatInterval().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<UserTimeResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Lg.d(TAG + "user_BeatInterval onError throwable = " + throwable);
            }

            @Override
            public void onNext(UserTimeResponse response) {
                Lg.i(TAG + "user_BeatInterval end at time : " + System.currentTimeMillis());
                if (response != null) {
                    if (response.isOK()) {
                        if (response.data != null) {
                            Lg.i(TAG + "user_BeatInterval end at response.data : " + response.data);
                            // Only play time is refreshed here; the rest of UserCenter keeps what
                            // requestUserInfo stored, and the view is told with the fixed value
                            // "1".
                            UserCenter.getInstance().setPlayTime(response.data.play_time);
                            mView.showUserBeatInterval("1");
                        } else {
                            Lg.d(TAG + "user_BeatInterval error data = " + response);
                        }
                    } else {
                        // A non-OK reply, null data or a null response leaves play time unchanged
                        // and does not call the view.
                        Lg.d(TAG + "user_BeatInterval error code = " + response.code + ", msg = " + response.message);
                    }
                } else {
                    Lg.d(TAG + "user_BeatInterval response = null");
                }
            }
        });
    }
}
