/*
 * Queries an order's payment status and answers the view only through showOrderResult, never
 * through ShowMsg. The model's request runs on the io scheduler and the response is handled on the
 * main thread. A good response with data passes the server's order_status. A stream error, a null
 * response, a refused response and a response without data all report "0". The order number and
 * pay type are always echoed back unchanged.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.log.Lg;
import com.weldatra.sdk.sdk.mvp.BasePresenter;
import com.weldatra.sdk.sdk.response.CheckorderResponse;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CheckorderPresenter extends BasePresenter<CheckorderContract.View,CheckorderContract.Model> implements CheckorderContract.Presenter{

    private static final String TAG = "CheckorderPresenter ";
    private final CheckorderContract.View mView;
    private final CheckorderContract.Model mModel;

    public CheckorderPresenter(CheckorderContract.View mView) {
        this.mView = mView;
        this.mModel = new CheckorderModel();
    }

    @Override
    public Subscription requestCheckOrder(String tag, final String order_no, final String payType) {
        Lg.i(TAG + "check_order start at time : " + System.currentTimeMillis());
        return mModel.requestCheckOrder(tag,order_no,payType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<CheckorderResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Lg.d(TAG + "check_order onError throwable = " + throwable);
                        // A failed stream is reported as status "0", just like a refused query, so
                        // the view cannot tell a stream error apart from a refusal.
                        mView.showOrderResult("0",order_no,payType);
                    }

                    @Override
                    public void onNext(CheckorderResponse response) {
                        Lg.i(TAG + "check_order end at time : " + System.currentTimeMillis());
                        if (response != null){
                            if (response.isOK()){
                                // isOK alone is not enough: an accepted response can still carry
                                // null data, and that case is also sent as "0".
                                if (response.data != null){
                                    Lg.i(TAG + "check_order end at response.data.order_status : " + response.data.order_status);
                                    mView.showOrderResult(response.data.order_status,order_no,payType);
                                } else {
                                    Lg.d(TAG + "check_order error data = " + response);
                                    mView.showOrderResult("0",order_no,payType);
                                }
                            } else {
                                Lg.d(TAG + "check_order error code = " + response.code + ", msg = " + response.message);
                                mView.showOrderResult("0",order_no,payType);
                            }
                        } else {
                            Lg.d(TAG + "check_order response = null");
                            mView.showOrderResult("0",order_no,payType);
                        }
                    }
                });
    }
}
