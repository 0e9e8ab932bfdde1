package com.weldatra.sdk.sdk.response;

/**
 * Only the code and message are read from this answer.
 */
public class BindPhoneResponse extends BaseResponse {
}
