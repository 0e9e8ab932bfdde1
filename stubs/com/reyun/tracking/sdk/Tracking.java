// Stand-in for the Reyun tracking SDK's Tracking, written for this project: an ad service no
// registry serves. It only records each call in CALLS, as "method(arg, ...)", and has no device
// id, so getDeviceId() gives "unknown".
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void setDebugMode(boolean debug) {
        CALLS.add("setDebugMode(" + debug + ")");
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        CALLS.add("initWithKeyAndChannelId(" + appKey + ", " + channelId + ")");
    }

    public static void exitSdk() {
        CALLS.add("exitSdk()");
    }

    public static String getDeviceId() {
        CALLS.add("getDeviceId()");
        return "unknown";
    }

    public static void setEvent(String event) {
        CALLS.add("setEvent(" + event + ")");
    }

    public static void setRegisterWithAccountID(String accountId) {
        CALLS.add("setRegisterWithAccountID(" + accountId + ")");
    }

    public static void setLoginSuccessBusiness(String accountId) {
        CALLS.add("setLoginSuccessBusiness(" + accountId + ")");
    }
}
