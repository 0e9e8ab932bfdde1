/*
 * Declares the roles for visitor login; presenter and model take no arguments, while the view
 * still receives a name, password and saved flag like the other logins.
 */
package com.weldatra.sdk.sdk.login;

import com.weldatra.sdk.sdk.mvp.IContract;
import com.weldatra.sdk.sdk.mvp.IModel;
import com.weldatra.sdk.sdk.mvp.IPresenter;
import com.weldatra.sdk.sdk.mvp.IView;
import com.weldatra.sdk.sdk.response.VisitorLoginResponse;

import rx.Observable;
import rx.Subscription;

/**
 * Signs in with a new visitor account.
 */
public interface VisitorLoginContract extends IContract {

    interface View extends IView {
        void ShowMsg(int result, String msg);

        void getVisitorUserInfo(String name, String pwd, boolean isSavedPWD);
    }

    interface Presenter extends IPresenter<VisitorLoginContract.View> {

        Subscription login();
    }

    interface Model extends IModel {

        Observable<VisitorLoginResponse> login();
    }
}
