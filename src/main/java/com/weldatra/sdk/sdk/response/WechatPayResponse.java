package com.weldatra.sdk.sdk.response;

/**
 * A WeChat WAP payment order, in the same shape as the Alipay one.
 */
public class WechatPayResponse extends AlipayResponse {
}
