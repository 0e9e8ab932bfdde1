/*
 * Submits a real name and ID number for verification. requestCheckIdCard runs the model's request
 * on the io scheduler and reacts to the one response on the main thread. On success it shows id 40
 * and reports a pass by sending the literal "1" with the submitted number to
 * showCheckIdCardResult. The failure paths only call ShowMsg: with an id picked from the server
 * code, or with the 152 and 153 fallbacks for a null response or a stream error.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.CheckIdCardResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckIdCardPresenter extends BasePresenter<CheckIdCardContract.View,CheckIdCardContract.Model> implements CheckIdCardContract.Presenter{

    private static final String TAG = "CheckIdCardPresenter ";

    private final CheckIdCardContract.View mView;
    private final CheckIdCardContract.Model mModel;

    public CheckIdCardPresenter(CheckIdCardContract.View mView) {
        this.mView = mView;
        this.mModel = new CheckIdCardModel();
    }

    @Override
    public Subscription requestCheckIdCard(String tag, final String real_name, final String real_num) {
        Lg.i(TAG + "check_idcard start at time : " + System.currentTimeMillis());
        // The returned Subscription belongs to the caller; unsubscribing before the response
        // arrives keeps the callbacks below from reaching the view.
        return mModel.requestCheckIdCard(tag,real_name,real_num)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CheckIdCardResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "check_idcard onError throwable = " + throwable);
                        mView.ShowMsg(153,"-2");
                    }

                    @Override
                    public void onNext(CheckIdCardResponse response) {
                        Lg.i(TAG + "check_idcard end at time : " + System.currentTimeMillis());
                        if (response != null){
                            if (response.isOK()){
                                Lg.i(TAG + "check_idcard end at response.message : " + response.message);
                                mView.ShowMsg(40,response.message);
                                // The status is the fixed "1" rather than a value taken from the
                                // response, so the view learns nothing from the server here beyond
                                // the shown message; real_name is not passed back.
                                mView.showCheckIdCardResult("1",real_num);
                            } else {
                                Lg.d(TAG + "check_idcard error code = " + response.code + ", msg = " + response.message);
                                // Code 609 shows id 41 and code 700 shows id 48. Codes 403 and 405
                                // share id 9, and any unlisted code ends at id 21.
                                if (response.code() == 403 || response.code() == 405){
                                    mView.ShowMsg(9,response.message);
                                } else if (response.code() == 609){
                                    mView.ShowMsg(41,response.message);
                                } else if (response.code() == 700){
                                    mView.ShowMsg(48,response.message);
                                } else if (response.code() == 603){
                                    mView.ShowMsg(51,response.message);
                                } else if (response.code() == 402){
                                    mView.ShowMsg(37,response.message);
                                } else {
                                    mView.ShowMsg(21,response.message);
                                }
                            }
                        } else {
                            Lg.d(TAG + "check_idcard response = null");
                            mView.ShowMsg(152,"-1");
                        }
                    }
                });
    }
}
