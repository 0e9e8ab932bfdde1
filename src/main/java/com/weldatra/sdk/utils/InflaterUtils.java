package com.weldatra.sdk.utils;

import android.content.Context;

/**
 * Resource ids by name, looked up in the context's package at run time (the SDK has no R class
 * of its own once merged into a game). A missing resource gives 0.
 */
public class InflaterUtils {

    private InflaterUtils() {
    }

    private static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, "style", name);
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }

    /**
     * The text of the string resource called name, "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }
}
