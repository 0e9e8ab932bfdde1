/*
 * Changes an account password. requestChangePWD runs the model's request on the io scheduler and
 * handles the single response on the main thread. On success it shows id 49 and returns the server
 * message, the name and the new password to showChangePWDResult. A refused request maps its code
 * to a ShowMsg id. A null response shows id 152 with "-1", and a stream error shows id 153 with
 * "-2".
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.ChangePWDResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangePWDPresenter extends BasePresenter<ChangePWDContract.View, ChangePWDContract.Model> implements ChangePWDContract.Presenter {

    private static final String TAG = "ChangePWDPresenter ";

    private final ChangePWDContract.View mView;
    private final ChangePWDContract.Model mModel;

    public ChangePWDPresenter(ChangePWDContract.View mView) {
        this.mView = mView;
        this.mModel = new ChangePWDModel();
    }

    @Override
    public Subscription requestChangePWD(final String tag, final String name, String oldpwd, final String newpwd) {
        Lg.i(TAG + "change_pwd start at time : " + System.currentTimeMillis());
        // observeOn delivers the callbacks on the main thread, while subscribeOn starts the
        // request itself on an io thread.
        return mModel.requestChangePWD(tag,name,oldpwd,newpwd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ChangePWDResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "change_pwd onError throwable = " + throwable);
                        mView.ShowMsg(153,"-2");
                    }

                    @Override
                    public void onNext(ChangePWDResponse response) {
                        Lg.i(TAG + "change_pwd end at time : " + System.currentTimeMillis());
                        if (response != null) {
                            if (response.isOK()){
                                Lg.i(TAG + "change_pwd end at response.message : " + response.message);
                                mView.ShowMsg(49,response.message);
                                // Only newpwd is handed back to the view; oldpwd is sent to the
                                // server but is not kept by the callback.
                                mView.showChangePWDResult(response.message,name,newpwd);
                            } else {
                                Lg.d(TAG + "change_pwd error code = " + response.code + ", msg = " + response.message);
                                // Unlike the bind and forget presenters, this one gives 403 and
                                // 405 the same id 9. Codes 422 and 423 both map to id 50, and any
                                // other code, such as 500, falls to id 21.
                                if (response.code() == 403 || response.code() == 405){
                                    mView.ShowMsg(9,response.message);
                                } else if (response.code() == 422 || response.code() == 423){
                                    mView.ShowMsg(50,response.message);
                                } else if (response.code() == 603){
                                    mView.ShowMsg(51,response.message);
                                } else if (response.code() == 402){
                                    mView.ShowMsg(37,response.message);
                                } else {
                                    mView.ShowMsg(21,response.message);
                                }
                            }
                        }else {
                            Lg.d(TAG + "change_pwd response = null");
                            mView.ShowMsg(152,"-1");
                        }
                    }
                });
    }
}
