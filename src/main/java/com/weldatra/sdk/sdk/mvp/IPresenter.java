package com.weldatra.sdk.sdk.mvp;

/**
 * A presenter that reports to a view of type V.
 */
public interface IPresenter<V extends IView> {
}
