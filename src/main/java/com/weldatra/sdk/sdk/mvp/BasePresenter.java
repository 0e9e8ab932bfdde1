package com.weldatra.sdk.sdk.mvp;

/**
 * Base of the presenters: each holds its view V and builds its model M itself.
 */
public abstract class BasePresenter<V extends IView, M extends IModel> implements IPresenter<V> {
}
