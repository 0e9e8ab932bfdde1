/*
 * Declares the view, presenter and model for the real-name check, each keyed by the real name and
 * ID number.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.CheckIdCardResponse;

import rx.Observable;
import rx.Subscription;

/**
 * The real-name check of the logged-in account.
 */
public interface CheckIdCardContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        /**
         * Both parts of the result reach the view as strings.
         */
        void showCheckIdCardResult(String isValidate, String real_num);
    }

    interface Presenter extends IPresenter<CheckIdCardContract.View> {

        /**
         * The returned Subscription lets the caller cancel before the answer arrives.
         */
        Subscription requestCheckIdCard(String tag, String real_name, String real_num);
    }

    interface Model extends IModel {

        Observable<CheckIdCardResponse> requestCheckIdCard(String tag, String real_name, String real_num);
    }
}
