package com.weldatra.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.weldatra.sdk.open.callback.ExitCallback;

/**
 * Resource look-ups by name and the SDK's two-button message dialog.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * @param type resource type, e.g. "id", "layout", "string"
     * @return the resource id in the context's package, 0 when there is none
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The string resource called name, "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = getIdByName(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Same as the overload with cancelable true.
     */
    public static Dialog showCustomMessage(Context context, String title, String msg, String ok,
                                           String cancel, ExitCallback callback, String layoutName) {
        return showCustomMessage(context, true, title, msg, ok, cancel, callback, layoutName);
    }

    /**
     * Inflates the layout called layoutName (views "title", "dialog_message", "ok", "cancel"),
     * fills in the texts and shows it. "ok" dismisses and reports "1", "cancel" dismisses and
     * reports ExitCallback.Result.CANCEL; callback may be null. When cancelable is false an
     * outside touch does not close the dialog and every key, back included, is consumed.
     *
     * @return the dialog, already showing
     */
    public static Dialog showCustomMessage(Context context, final boolean cancelable, String title,
                                           String msg, String ok, String cancel,
                                           final ExitCallback callback, String layoutName) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(getIdByName(context, "layout", layoutName), null);
        dialog.setContentView(view);

        setText(context, view, "title", title);
        setText(context, view, "dialog_message", msg);
        TextView okView = setText(context, view, "ok", ok);
        TextView cancelView = setText(context, view, "cancel", cancel);
        if (okView != null) {
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.callback(ExitCallback.Result.OK);
                    }
                }
            });
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.callback(ExitCallback.Result.CANCEL);
                    }
                }
            });
        }

        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return !cancelable;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Sets text on the TextView called idName if the layout has one, and returns it.
     */
    private static TextView setText(Context context, View root, String idName, String text) {
        int id = getIdByName(context, "id", idName);
        View view = id == 0 ? null : root.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            return (TextView) view;
        }
        return null;
    }
}
