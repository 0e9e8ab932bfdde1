package com.weldatra.sdk.sdk.mvp;

/**
 * Marker for the View part of a contract.
 */
public interface IView {
}
