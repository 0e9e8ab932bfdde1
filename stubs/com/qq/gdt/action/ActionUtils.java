// Stand-in for the GDT ad-tracking SDK's ActionUtils, written for this project: an ad service no
// registry serves. It only records each call in CALLS, as "method(arg, ...)".
package com.qq.gdt.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionUtils {

    /**
     * Static and never emptied in this stub, so calls from all callers in one JVM collect here;
     * the public ActionUtils has no such list.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onRegister(String method, boolean success) {
        CALLS.add("onRegister(" + method + ", " + success + ")");
    }

    public static void onLogin(String method, boolean success) {
        CALLS.add("onLogin(" + method + ", " + success + ")");
    }

    public static void onCheckout(String type, String name, String id, int num,
                                  boolean isVirtualCurrency, String virtualCurrency,
                                  String currency, boolean success) {
        CALLS.add("onCheckout(" + type + ", " + name + ", " + id + ", " + num + ", "
                + isVirtualCurrency + ", " + virtualCurrency + ", " + currency + ", " + success + ")");
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int amount, boolean success) {
        CALLS.add("onPurchase(" + type + ", " + name + ", " + id + ", " + num + ", " + channel
                + ", " + currency + ", " + amount + ", " + success + ")");
    }
}
