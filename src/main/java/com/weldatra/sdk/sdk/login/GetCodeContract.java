/*
 * Declares the roles for requesting an SMS code: presenter and model take the phone and code type,
 * and the view gets the response as one string or a message.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.GetCodeResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Asks for an SMS code for a phone; type says what the code is for.
 */
public interface GetCodeContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        void handCodeResult(String response);
    }

    interface Presenter extends IPresenter<GetCodeContract.View> {

        /**
         * The Subscription lets the caller cancel the request before its answer arrives.
         */
        Subscription requestCode(String tag, String phone, String type);
    }

    interface Model extends IModel {

        Observable<GetCodeResponse> requestCode(String tag, String phone, String type);
    }
}
