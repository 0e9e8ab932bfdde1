package com.weldatra.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. A new toast replaces the one still showing, and calls from other threads are
 * posted to the main thread.
 */
public class ToastUtil {

    private static Toast toast;

    private ToastUtil() {
    }

    public static void show(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        Context app = context.getApplicationContext();
        toast = Toast.makeText(app != null ? app : context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
