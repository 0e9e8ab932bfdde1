/*
 * Resets a forgotten password using a phone number and verification code. requestForgetPWD runs
 * the model's request on the io scheduler and handles the single response on the main thread. On
 * success it shows id 34, then hands the server message, the name and the new password to
 * showForgetPWDResult. A refused request maps its server code to a ShowMsg id. A null response
 * shows id 152 with "-1", and a stream error shows id 153 with "-2".
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.ForgetPWDResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPWDPresenter extends BasePresenter<ForgetPWDContract.View,ForgetPWDContract.Model> implements ForgetPWDContract.Presenter{

    private static final String TAG = "ForgetPWDPresenter ";

    private final ForgetPWDContract.View mView;
    private final ForgetPWDContract.Model mModel;

    public ForgetPWDPresenter(ForgetPWDContract.View mView) {
        this.mView = mView;
        this.mModel = new ForgetPWDModel();
    }

    @Override
    public Subscription requestForgetPWD(String tag, final String name, final String phone, final String code, final String pwd) {
        Lg.i(TAG + "forget_pwd start at time : " + System.currentTimeMillis());
        // Phone, code and pwd all go to the model, but only name and pwd are returned to the view
        // on success.
        return mModel.requestForgetPWD(tag,name,phone,code,pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ForgetPWDResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "forget_pwd onError throwable = " + throwable);
                        mView.ShowMsg(153,"-2");
                    }

                    @Override
                    public void onNext(ForgetPWDResponse response) {
                        Lg.i(TAG + "forget_pwd end at time : " + System.currentTimeMillis());
                        if (response != null){
                            if (response.isOK()){
                                Lg.i(TAG + "forget_pwd end at response.message : " + response.message);
                                mView.ShowMsg(34,response.message);
                                // This call comes after the success message, so id 34 has already
                                // been shown when the view receives the result.
                                mView.showForgetPWDResult(response.message,name,pwd);
                            } else {
                                Lg.d(TAG + "forget_pwd error code = " + response.code + ", msg = " + response.message);
                                // Each listed code maps to its own id; for example, 602 maps to 53
                                // and 604 to 52. Here 403 and 405 are split into ids 9 and 8, and
                                // any code not listed, such as 500, shows id 21.
                                if (response.code() == 403){
                                    mView.ShowMsg(9,response.message);
                                } else if (response.code() == 405){
                                    mView.ShowMsg(8,response.message);
                                } else if (response.code() == 601){
                                    mView.ShowMsg(35,response.message);
                                } else if (response.code() == 602){
                                    mView.ShowMsg(53,response.message);
                                } else if (response.code() == 603){
                                    mView.ShowMsg(51,response.message);
                                } else if (response.code() == 604){
                                    mView.ShowMsg(52,response.message);
                                } else if (response.code() == 402){
                                    mView.ShowMsg(37,response.message);
                                } else {
                                    mView.ShowMsg(21,response.message);
                                }
                            }
                        } else {
                            Lg.d(TAG + "forget_pwd response = null");
                            mView.ShowMsg(152,"-1");
                        }
                    }
                });
    }
}
