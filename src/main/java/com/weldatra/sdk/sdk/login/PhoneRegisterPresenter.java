/*
 * Drives phone registration for its view by subscribing to PhoneRegisterModel's Observable, with
 * the request running on the io scheduler and results delivered on the Android main thread. A
 * successful reply fires whichever tracking hooks SdkConfigs enables, stores the access token in
 * UserCenter and asks the view to load user info. Server error codes, a null reply and a transport
 * error each map to their own ShowMsg code.
 */
package com.weldatra.sdk.sdk.login;

import com.bytedance.applog.GameReportHelper;
import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.open.MCHApiFactory;
import com.weldatra.sdk.open.bean.SdkConfigs;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.PhoneRegisterResponse;
import com.weldatra.sdk.sdk.user.UserCenter;
import com.reyun.tracking.sdk.Tracking;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneRegisterPresenter extends BasePresenter<PhoneRegisterContract.View, PhoneRegisterContract.Model> implements PhoneRegisterContract.Presenter {

    private static final String TAG = "PhoneRegisterPresenter ";

    private final PhoneRegisterContract.View mView;
    private final PhoneRegisterContract.Model mModel;

    public PhoneRegisterPresenter(PhoneRegisterContract.View view) {
        this.mView = view;
        this.mModel = new PhoneRegisterModel();
    }

    @Override
    public Subscription phoneRegister(String tag, final String phone, final String code, final String pwd) {
        Lg.i(TAG + "phone_register start at time : " + System.currentTimeMillis());
        // subscribeOn affects where the Observable's create block runs regardless of its position
        // in the chain, so the request is built and executed on io, while observeOn moves the
        // callbacks below onto the main thread where the view is touched.
        return mModel.phoneRegister(tag, phone, code, pwd).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<PhoneRegisterResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                Lg.d(TAG + "phone_register onError throwable = " + throwable);
                // Transport failures arrive here rather than in onNext, so they get their own code
                // 153 with "-2", separate from the null-reply case.
                mView.ShowMsg(153, "-2");
            }

            @Override
            public void onNext(PhoneRegisterResponse response) {
                Lg.i(TAG + "phone_register end at time : " + System.currentTimeMillis());
                if (response != null) {
                    if (response.isOK()) {
                        Lg.i(TAG + "phone_register end at response.message : " + response.message);
                        if (SdkConfigs.isTrackingOpen()){
                            Tracking.setRegisterWithAccountID(phone);
                        }
                        if (SdkConfigs.isTouTiaoOpen()){
                            // 第一个参数为媒体类型，第二个参数 是否成功
                            GameReportHelper.onEventRegister("default", true);
                        }
                        if (SdkConfigs.isGdtOpen()){
                            MCHApiFactory.getMCApi().logActionRegister(phone);
                        }

                        // The token is stored before getPhoneRegisterUserInfo is called, so it is
                        // already in UserCenter when the view's follow-up runs; phone is passed as
                        // both of that call's first two arguments.
                        UserCenter.getInstance().setToken(MCHApiFactory.getMCApi().getContext(), response.data.access_token, response.data.expires_in);
                        mView.ShowMsg(20, response.message);
                        mView.getPhoneRegisterUserInfo(phone, phone, pwd);
                    } else {
                        Lg.d(TAG + "phone_register error code = " + response.code + ", msg = " + response.message);
                        // Codes are checked in order with no overlap: for example a reply with
                        // code 601 shows id 35 with the server's text, and any unlisted code, such
                        // as 500, falls to id 21.
                        if (response.code() == 403) {
                            mView.ShowMsg(9, response.message);
                        } else if (response.code() == 405) {
                            mView.ShowMsg(8, response.message);
                        } else if (response.code() == 601) {
                            mView.ShowMsg(35, response.message);
                        } else if (response.code() == 703) {
                            mView.ShowMsg(36, response.message);
                        } else if (response.code() == 402) {
                            mView.ShowMsg(37, response.message);
                        } else {
                            mView.ShowMsg(21, response.message);
                        }
                    }
                } else {
                    Lg.d(TAG + "phone_register response = null");
                    mView.ShowMsg(152, "-1");
                }
            }
        });
    }
}
