// Stand-in for the aggregator host's OnlySDK, written for this project: the host is not served by
// any registry. It holds what the host gives the channel plug-in (application, game activity,
// params, lifecycle callback) and prints and keeps what the plug-in reports back.
package com.zallazo.sdk;

import android.app.Activity;
import android.app.Application;

public class OnlySDK {

    private static volatile OnlySDK instance;

    private Application application;
    private Activity context;
    private final SDKParams sdkParams = new SDKParams();
    private IActivityCallback activityCallback;

    private int lastResultCode;
    private String lastResultMsg;
    private String lastLoginResult;
    private int logoutCount;

    private OnlySDK() {
    }

    public static OnlySDK getInstance() {
        if (instance == null) {
            synchronized (OnlySDK.class) {
                if (instance == null) {
                    instance = new OnlySDK();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * The game activity.
     */
    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * The plug-in's parameters; the host fills them before it starts the plug-in.
     */
    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * The host forwards the game activity's lifecycle and permission results to this callback.
     */
    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    public IActivityCallback getActivityCallback() {
        return activityCallback;
    }

    public void onResult(int code, String msg) {
        lastResultCode = code;
        lastResultMsg = msg;
        System.out.println("OnlySDK onResult: " + code + " " + msg);
    }

    public void onLoginResult(String result) {
        lastLoginResult = result;
        System.out.println("OnlySDK onLoginResult: " + result);
    }

    public void onLogout() {
        logoutCount++;
        System.out.println("OnlySDK onLogout");
    }

    public int getLastResultCode() {
        return lastResultCode;
    }

    public String getLastResultMsg() {
        return lastResultMsg;
    }

    public String getLastLoginResult() {
        return lastLoginResult;
    }

    public int getLogoutCount() {
        return logoutCount;
    }
}
