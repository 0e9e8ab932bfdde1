package com.weldatra.sdk.log;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's logger. Debug and info lines are written only once init() turned debugging on;
 * errors are always written.
 */
public class Lg {
    private static String tag = "lm_";
    private static boolean debug = false;

    public static void init(Context context, String prefix, boolean isDebug) {
        tag = "lm_" + prefix;
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void i(String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
