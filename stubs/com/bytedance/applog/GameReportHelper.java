// Stand-in for the TouTiao analytics SDK's GameReportHelper, written for this project: an ad
// service no registry serves. It only records each call in CALLS, as "method(arg, ...)".
package com.bytedance.applog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameReportHelper {

    /**
     * Static and never emptied in this stub, so calls from all callers in one JVM collect here;
     * the public GameReportHelper has no such list.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onEventRegister(String method, boolean success) {
        CALLS.add("onEventRegister(" + method + ", " + success + ")");
    }

    public static void onEventLogin(String method, boolean success) {
        CALLS.add("onEventLogin(" + method + ", " + success + ")");
    }

    public static void onEventCheckOut(String type, String name, String id, int num,
                                       boolean isVirtualCurrency, String virtualCurrency,
                                       String currency, boolean success, int amount) {
        CALLS.add("onEventCheckOut(" + type + ", " + name + ", " + id + ", " + num + ", "
                + isVirtualCurrency + ", " + virtualCurrency + ", " + currency + ", " + success
                + ", " + amount + ")");
    }

    public static void onEventPurchase(String type, String name, String id, int num,
                                       String channel, String currency, boolean success, int amount) {
        CALLS.add("onEventPurchase(" + type + ", " + name + ", " + id + ", " + num + ", "
                + channel + ", " + currency + ", " + success + ", " + amount + ")");
    }
}
