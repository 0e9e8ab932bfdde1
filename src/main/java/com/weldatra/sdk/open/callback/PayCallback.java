/*
 * Reports a payment outcome to the game as one of the string codes held in Result.
 */
package com.weldatra.sdk.open.callback;

/**
 * @Des 支付回调
 */
public interface PayCallback extends ICallback {
    /**
     * Receives one of the Result codes.
     */
    void callback(String code); //支付回调

    /**
     * 支付结果码
     */
    class Result {
        public static final String OK = "1"; // 支付成功
        public static String CONFIRM = "2"; // 支付确认中
        public static String NONE = "3";
        public static String FAIL = "0"; // 失败
        public static String CANCEL = "-1"; // 取消
    }
}
