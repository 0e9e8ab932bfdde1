/*
 * Declares the roles for the activation report; neither getActiveInfo takes arguments, since the
 * model reads all it sends from MCHApiFactory.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.GetActiveResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Reports the first start of the game on this device.
 */
public interface GetActiveContract extends IContract {

    interface View extends IView {
        /**
         * The view receives a single code string.
         */
        void offerActiveInfo(String code);
    }

    interface Presenter extends IPresenter<GetActiveContract.View> {

        Subscription getActiveInfo();
    }

    interface Model extends IModel {

        Observable<GetActiveResponse> getActiveInfo();
    }
}
