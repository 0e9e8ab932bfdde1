package com.weldatra.sdk.sdk.response;

/**
 * An order's state: order_status "1" when paid.
 */
public class CheckorderResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String order_status;
    }
}
