package com.weldatra.sdk.sdk.mvp;

/**
 * Marker for a contract that groups a View, a Presenter and a Model.
 */
public interface IContract {
}
