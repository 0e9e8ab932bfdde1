package com.weldatra.sdk.open.callback;

/**
 * @Des 登出回调
 */
public interface LogoutCallback extends ICallback {
    /**
     * The code matches one of the Result strings: "1", "0" or "-1".
     */
    void onFinish(String code);

    class Result {
        public static final String OK = "1"; // 成功 登出成功
        public static String FAIL = "0"; // 失败
        public static String CANCEL = "-1"; // 取消
    }
}
