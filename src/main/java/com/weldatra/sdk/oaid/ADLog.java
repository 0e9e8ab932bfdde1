/*
 * Stores the debug flag and log tag for device-identifier logging, and writes one debug line when
 * debugging is turned on.
 */
package com.weldatra.sdk.oaid;

import android.util.Log;

/**
 * Debug switch and tag of the device-identifier logging.
 */
public class ADLog {

    private static boolean debug = false;
    private static String tag = "ADLog";

    private ADLog() {
    }

    public static void setADLogDebug(boolean isDebug, String logTag) {
        debug = isDebug;
        // A null or empty tag keeps the current one; any other tag is trimmed before use.
        if (logTag != null && !logTag.isEmpty()) {
            tag = logTag.trim();
        }
        if (debug) {
            Log.d(tag, "ADLog debug on");
        }
    }
}
