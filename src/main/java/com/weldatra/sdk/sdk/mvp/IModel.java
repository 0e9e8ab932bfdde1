package com.weldatra.sdk.sdk.mvp;

/**
 * Marker for the Model part of a contract.
 */
public interface IModel {
}
