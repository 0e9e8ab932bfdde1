package com.weldatra.sdk.oaid;

import android.content.Context;

/**
 * Values the identifier code saved in its own SharedPreferences file.
 */
public class OUtil {

    private static final String PREFS_FILE = "oaid_prefs";

    private OUtil() {
    }

    /**
     * The saved value of key, "" when there is none or no context.
     */
    public static String getSavedString(Context context, String key) {
        if (context == null) return "";
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
