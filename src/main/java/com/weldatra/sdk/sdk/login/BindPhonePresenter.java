/*
 * Binds a phone number to an account. requestBindPhone takes the model's observable, runs it on
 * the io scheduler and handles the single response on the main thread, where it becomes view
 * calls. On success it shows id 38, then returns the server message with the name, phone and
 * password to showBindPhoneResult. A refused request maps its server code to one ShowMsg id. A
 * null response and a stream error each show their own fallback id. The returned Subscription is
 * the caller's handle for stopping delivery.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.BindPhoneResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindPhonePresenter extends BasePresenter<BindPhoneContract.View,BindPhoneContract.Model> implements BindPhoneContract.Presenter{

    private static final String TAG = "BindPhonePresenter ";

    private final BindPhoneContract.View mView;
    private final BindPhoneContract.Model mModel;

    public BindPhonePresenter(BindPhoneContract.View mView) {
        this.mView = mView;
        // The model is built here rather than passed in, so each presenter instance sends its
        // requests through its own BindPhoneModel.
        this.mModel = new BindPhoneModel();
    }

    @Override
    public Subscription requestBindPhone(final String tag, final String name, final String phone, String code, final String pwd) {
        Lg.i(TAG + "bind_phone start at time : " + System.currentTimeMillis());
        // subscribeOn starts the model's work on an io thread, and observeOn posts every callback
        // to the main thread, so the View methods below are only called on the UI thread. Swapping
        // the order of the two calls would not change this.
        return mModel.requestBindPhone(tag,name,phone,code,pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BindPhoneResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "bind_phone onError throwable = " + throwable);
                        // The "-2" sent with id 153 marks a failed stream, which keeps it apart
                        // from the "-1" sent with id 152 for a null response.
                        mView.ShowMsg(153,"-2");
                    }

                    @Override
                    public void onNext(BindPhoneResponse response) {
                        Lg.i(TAG + "bind_phone end at time : " + System.currentTimeMillis());
                        if (response != null){
                            if (response.isOK()){
                                Lg.i(TAG + "bind_phone end at response.message : " + response.message);
                                mView.ShowMsg(38,response.message);
                                mView.showBindPhoneResult(response.message,name,phone,pwd);
                            } else {
                                Lg.d(TAG + "bind_phone error code = " + response.code + ", msg = " + response.message);
                                // The server code picks the message id; for example, 601 shows id
                                // 35, and any code not listed here falls through to id 21. The
                                // server's own message text is passed along in every branch.
                                if (response.code() == 403){
                                    mView.ShowMsg(9,response.message);
                                } else if (response.code() == 405){
                                    mView.ShowMsg(8,response.message);
                                } else if (response.code() == 601){
                                    mView.ShowMsg(35,response.message);
                                } else if (response.code() == 603){
                                    mView.ShowMsg(51,response.message);
                                } else if (response.code() == 608){
                                    mView.ShowMsg(39,response.message);
                                } else if (response.code() == 402){
                                    mView.ShowMsg(37,response.message);
                                } else {
                                    mView.ShowMsg(21,response.message);
                                }
                            }
                        } else {
                            Lg.d(TAG + "bind_phone response = null");
                            mView.ShowMsg(152,"-1");
                        }
                    }
                });
    }
}
