package com.weldatra.sdk.open.callback;

/**
 * @Des 回调标记接口
 */
public interface ICallback {
}
