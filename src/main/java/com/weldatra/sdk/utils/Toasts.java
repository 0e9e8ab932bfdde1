/*
 * Shows text in a custom toast at the top of the screen for a chosen time. show sets the text,
 * starts a countdown of that length and, 1500 ms later, shows the toast; when the countdown
 * finishes, hide cancels it. While the toast is visible, show calls are ignored; during the 1500
 * ms wait they only replace the text. hide resets both flags so the next show starts a new cycle.
 * getInstance returns one shared instance, built lazily.
 */
package com.weldatra.sdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Toasts {

    private TextView                  toast_content;
    private static Toasts             instance;
    private Toast                     toast;
    private final Handler             handler;

    private boolean                   canceled  = true;
    private boolean                   isShowing = false;

    /**
     * Only onFinish has an effect; onTick is empty, so the 3000 ms tick interval passed in show
     * does nothing.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            hide();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * The Context from the first call builds the instance; contexts passed later are ignored.
     */
    public static Toasts getInstance(Context context) {
        if (instance == null) {
            instance = new Toasts(context);
        }

        return instance;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one.
     */
    public Toasts(Context context) {
        this(context, new Handler());
    }

    public Toasts(Context context, Handler handler) {
        this.handler = handler;
        // The layout and the text view are looked up by their name strings rather than by compiled
        // resource IDs.
        View root = LayoutInflater.from(context).inflate(InflaterUtils.getLayout(context, "sdk_toast_view"), null, false);
        toast_content = root.findViewById(InflaterUtils.getId(context, "toast_tv"));
        if (toast == null) {
            toast = new Toast(context);
        }

        // One show() keeps the toast up for at most the LENGTH_LONG span; the countdown can only
        // hide it earlier.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(root);
    }

    public void show(String str, int timeDuration) {
        if (isShowing) {
            return;
        }

        // timeDuration is in milliseconds. For example, 2000 hides the toast 2000 ms after show(),
        // which is 500 ms after it appears.
        TimeCount time = new TimeCount(timeDuration, 3000);
        toast_content.setText(str);

        if (canceled) {
            time.start();
            canceled = false;
            showUntilCancel();
        }
    }

    public void hide() {
        if (toast != null) {
            toast.cancel();
        }

        canceled = true;
        isShowing = false;

    }

    private void showUntilCancel() {
        if (!canceled) {
            // The toast appears 1500 ms after show() and is hidden when the countdown ends; a
            // countdown that already ended shows nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // canceled is checked again because hide may have run during the 1500 ms wait.
                    if (!canceled) {
                        toast.show();
                        isShowing = true;
                    }
                }
            }, 1500);
        }
    }
}
