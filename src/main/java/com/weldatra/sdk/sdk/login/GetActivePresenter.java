/*
 * getActiveInfo takes the model's activation observable, which needs no arguments. It runs the
 * request on the io scheduler and handles the answer on the main thread, where the only view call
 * made is offerActiveInfo("1"). No failure path reaches the view, so a caller that waits for that
 * callback hears nothing when the request fails.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.GetActiveResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reports the first start (activation) and tells the view only when the server accepts it or
 * answers 703. Every other outcome is only logged.
 */
public class GetActivePresenter extends BasePresenter<GetActiveContract.View, GetActiveContract.Model>
    implements GetActiveContract.Presenter{

    private static final String TAG = "GetActivePresenter ";

    private GetActiveContract.View mView;
    private GetActiveContract.Model mModel;

    public GetActivePresenter(GetActiveContract.View mView) {
        this.mView = mView;
        this.mModel = new GetActiveModel();
    }

    @Override
    public Subscription getActiveInfo() {
        Lg.i(TAG + "GetActivePresenter start at time : " + System.currentTimeMillis());
        // The returned Subscription is the caller's only way to stop the callbacks; unsubscribing
        // before the answer arrives means offerActiveInfo is not called.
        return mModel.getActiveInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GetActiveResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "GetActivePresenter onError throwable = " + throwable);
                    }

                    @Override
                    public void onNext(GetActiveResponse response) {
                        Lg.i(TAG + "GetActivePresenter end at time : " + System.currentTimeMillis());
                        if (response!=null){
                            if (response.isOK()){
                                Lg.i(TAG + "GetActivePresenter response.message : " + response.message);
                                // The value passed is the literal "1", not anything read from the
                                // response; response.message is only logged.
                                mView.offerActiveInfo("1");
                            }else {
                                Lg.d(TAG + "GetActivePresenter error code = " + response.code + ", msg = " + response.message);
                                if (response.code() == 403||response.code() == 405){
                                    Lg.d(TAG + "GetActivePresenter error game has closed");
                                }else if (response.code()== 703){
                                    // Code 703 gets exactly the same view call as a successful
                                    // response, so the view sees the same "1" in both cases and
                                    // cannot tell them apart.
                                    mView.offerActiveInfo("1");
                                }else {
                                    Lg.d(TAG + "GetActivePresenter error nothing to do");
                                }
                            }
                        }else{
                            Lg.d(TAG + "GetActivePresenter response = null");
                        }
                    }
                });
    }
}
