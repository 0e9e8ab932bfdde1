/*
 * Declares the roles for phone registration: presenter and model take the phone, the SMS code and
 * a password, and the view gets an account name, the phone and the password, or a message with a
 * numeric result.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.PhoneRegisterResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Registers a phone with its SMS code, or signs it in when no password is given.
 */
public interface PhoneRegisterContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        /**
         * The account name is passed apart from the phone.
         */
        void getPhoneRegisterUserInfo(String account, String phone, String pwd);
    }

    interface Presenter extends IPresenter<PhoneRegisterContract.View> {

        Subscription phoneRegister(String tag, String phone, String code, String pwd);
    }

    interface Model extends IModel {

        Observable<PhoneRegisterResponse> phoneRegister(String tag, String phone, String code, String pwd);
    }
}
