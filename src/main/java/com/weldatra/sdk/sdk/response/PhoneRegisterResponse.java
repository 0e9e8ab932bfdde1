package com.weldatra.sdk.sdk.response;

/**
 * A token answer, as for the account login.
 */
public class PhoneRegisterResponse extends UserLoginResponse {
}
