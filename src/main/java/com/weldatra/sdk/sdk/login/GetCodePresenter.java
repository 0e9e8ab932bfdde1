/*
 * Requests a verification code for a phone number and a purpose type. requestCode runs the model's
 * request on the io scheduler and handles the single response on the main thread. Every outcome
 * calls ShowMsg, but only failures also call handCodeResult: with "-2" for a stream error, "-1"
 * for a null response, or the server's message for a refused request. A success therefore shows id
 * 33 and nothing else, which makes handCodeResult a failure-only callback.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.GetCodeResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetCodePresenter extends BasePresenter<GetCodeContract.View, GetCodeContract.Model> implements GetCodeContract.Presenter {

    private static final String TAG = "GetCodePresenter ";

    private final GetCodeContract.View mView;
    private final GetCodeContract.Model mModel;

    public GetCodePresenter(GetCodeContract.View mView) {
        this.mView = mView;
        this.mModel = new GetCodeModel();
    }

    @Override
    public Subscription requestCode(String tag, final String phone, final String type) {
        Lg.i(TAG + "get_code start at time : " + System.currentTimeMillis());
        return mModel.requestCode(tag,phone,type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GetCodeResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "get_code onError throwable = " + throwable);
                        mView.ShowMsg(153,"-2");
                        // On each failure path ShowMsg runs before handCodeResult, so the message
                        // is already shown when the view gets the result value.
                        mView.handCodeResult("-2");
                    }

                    @Override
                    public void onNext(GetCodeResponse response) {
                        Lg.i(TAG + "get_code end at time : " + System.currentTimeMillis());
                        if (response != null) {
                            if (response.isOK()){
                                Lg.i(TAG + "get_code end at response.message : " + response.message);
                                mView.ShowMsg(33,response.message);
                            } else {
                                Lg.d(TAG + "get_code error code = " + response.code + ", msg = " + response.message);
                                // Codes 605, 606 and 607 map to ids 54, 55 and 56, and 703 maps to
                                // id 36. Any unlisted code shows id 32 here, not the 21 used by
                                // the bind, change-password, ID-check and forget-password
                                // presenters.
                                if (response.code() == 403){
                                    mView.ShowMsg(9,response.message);
                                } else if (response.code() == 405){
                                    mView.ShowMsg(8,response.message);
                                } else if (response.code() == 603){
                                    mView.ShowMsg(51,response.message);
                                } else if (response.code() == 605){
                                    mView.ShowMsg(54,response.message);
                                } else if (response.code() == 606){
                                    mView.ShowMsg(55,response.message);
                                } else if (response.code() == 607){
                                    mView.ShowMsg(56,response.message);
                                } else if (response.code() == 608){
                                    mView.ShowMsg(39,response.message);
                                } else if (response.code() == 703){
                                    mView.ShowMsg(36,response.message);
                                } else {
                                    mView.ShowMsg(32,response.message);
                                }
                                // This runs after whichever ShowMsg branch was taken, so every
                                // refused request, whatever its code, passes the server message to
                                // handCodeResult.
                                mView.handCodeResult(response.message);
                            }
                        } else {
                            Lg.d(TAG + "get_code response = null");
                            mView.ShowMsg(152,"-1");
                            mView.handCodeResult("-1");
                        }
                    }
                });
    }
}
