// Stand-in for the TouTiao analytics SDK's AppLog, written for this project: an ad service no
// registry serves. It only records each call in CALLS, as "method(arg, ...)".
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
        CALLS.add("onResume(" + name(context) + ")");
    }

    public static void onPause(Context context) {
        CALLS.add("onPause(" + name(context) + ")");
    }

    public static void setUserUniqueID(String id) {
        CALLS.add("setUserUniqueID(" + id + ")");
    }

    public static void onEventV3(String event) {
        CALLS.add("onEventV3(" + event + ")");
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
