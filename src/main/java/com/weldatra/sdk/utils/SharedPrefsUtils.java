package com.weldatra.sdk.utils;

import android.content.Context;

/**
 * The same store as SharePrefsUtils, under the name part of the code uses.
 */
public class SharedPrefsUtils extends SharePrefsUtils {

    protected SharedPrefsUtils(Context context, String fileName) {
        super(context, fileName);
    }

    public static SharedPrefsUtils get(Context context, String fileName) {
        return new SharedPrefsUtils(context, fileName);
    }
}
