/*
 * Defines the order-status query as three roles. The Model returns an Observable of the raw
 * response, and the Presenter subscribes to it and returns the Subscription. The View receives the
 * resulting order status together with the order number and pay type that were asked about.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.CheckorderResponse;

import rx.Observable;
import rx.Subscription;

public interface CheckorderContract extends IContract{

    interface View extends IView{

        /**
         * 查询订单接口
         */
        void showOrderResult(String order_status, String order_no, String pay_type);
    }

    interface Presenter extends IPresenter<CheckorderContract.View>{

        /**
         *  查询订单接口
         */
        Subscription requestCheckOrder(String tag, String order_no, String payType);
    }

    interface Model extends IModel{

        /**
         * 查询订单接口
         */
        Observable<CheckorderResponse> requestCheckOrder(String tag, String order_no, String payType);
    }
}
