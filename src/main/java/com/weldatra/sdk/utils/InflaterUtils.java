package com.weldatra.sdk.utils;

import android.content.Context;

/**
 * Resource ids by name, looked up in the context's package at run time (the SDK has no R class
 * of its own once merged into a game). A missing resource gives 0.
 */
public class InflaterUtils {

    private InflaterUtils() {
    }

    public static int getLayout(Context context, String name) {
        return DialogUtil.getIdByName(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return DialogUtil.getIdByName(context, "id", name);
    }

    public static int getStyleId(Context context, String name) {
        return DialogUtil.getIdByName(context, "style", name);
    }

    public static int getDrawable(Context context, String name) {
        return DialogUtil.getIdByName(context, "drawable", name);
    }

    /**
     * The text of the string resource called name, "" when there is none.
     */
    public static String getString(Context context, String name) {
        return DialogUtil.getString(context, name);
    }
}
