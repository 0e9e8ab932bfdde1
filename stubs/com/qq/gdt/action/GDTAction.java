// Stand-in for the GDT ad-tracking SDK's GDTAction, written for this project: an ad service no
// registry serves. It only records each call in CALLS, as "method(arg, ...)".
package com.qq.gdt.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void logAction(String action) {
        CALLS.add("logAction(" + action + ")");
    }

    public static void setUserUniqueId(String id) {
        CALLS.add("setUserUniqueId(" + id + ")");
    }
}
