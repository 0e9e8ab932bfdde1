package com.weldatra.sdk.sdk.response;

/**
 * A token answer: login, and the token refresh, which answers the same shape.
 */
public class UserLoginResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String access_token;
        public String expires_in;

        @Override
        public String toString() {
            return "{expires_in=" + expires_in + "}";
        }
    }
}
