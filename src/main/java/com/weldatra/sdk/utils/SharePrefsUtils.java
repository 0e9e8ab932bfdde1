/*
 * Wraps one private SharedPreferences file for string values, and get builds a new wrapper on each
 * call. Writes use apply, which updates memory at once, so a getString right after putString
 * already sees the new value.
 */
package com.weldatra.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SharedPreferences file called fileName:
 * SharePrefsUtils.get(context, "file").putString("key", "value").
 */
public class SharePrefsUtils {

    private final SharedPreferences prefs;

    /**
     * Protected so that SharedPrefsUtils can extend it.
     */
    protected SharePrefsUtils(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharePrefsUtils get(Context context, String fileName) {
        return new SharePrefsUtils(context, fileName);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply saves to disk in the background and reports no failure.
        prefs.edit().putString(key, value).apply();
    }
}
