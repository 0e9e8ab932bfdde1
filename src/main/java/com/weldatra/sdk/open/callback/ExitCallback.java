package com.weldatra.sdk.open.callback;

/**
 * @Des 退出接口
 */
public interface ExitCallback extends ICallback {
    /**
     * The code is one of the Result strings; compare it with equals, not ==.
     */
    void callback(String code);  //退出接口退出回调
    class Result {
        public static final String OK = "1"; // 成功
        public static String FAIL = "0"; // 失败
        public static String CANCEL = "-1"; // 取消
    }
}
