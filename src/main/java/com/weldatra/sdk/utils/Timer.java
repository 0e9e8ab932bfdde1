/*
 * Runs a countdown shown through a View. startTimer saves the current elapsedRealtime to shared
 * preferences, disables the view and posts a runnable. Each second the runnable reports the
 * seconds left; at zero it re-enables the view and calls onTimeUp. The seconds left are recomputed
 * from the stored start time on every tick. The callback must be set before startTimer: without it
 * the runnable neither reports nor re-posts itself, so the view stays disabled.
 */
package com.weldatra.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public class Timer {
    private static final String PREFERENCES_NAME         = "time_clock_me_config";
    private static final String KEY_SEND_MESSAGE_CODE_TIME = "send_message_code_time";

    private final Context context;
    private final View    view;
    /**
     * Countdown length in seconds; getLeftTime subtracts whole elapsed seconds from it.
     */
    private int           count = 60;
    private OnTimeCallBack timeUpCallBack;

    /**
     * Runs on the view's UI thread and re-posts itself every 1000 ms. onTiming also receives the
     * final 0, just before onTimeUp.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            long time = getLeftTime();
            if (null != timeUpCallBack) {
                timeUpCallBack.onTiming(time);
                if (time <= 0l) {
                    stopTimer();
                    timeUpCallBack.onTimeUp();
                } else {
                    view.postDelayed(this, 1000);
                }
            }
        }
    };

    public Timer(final Context context, Handler handler, final View view, int count) {
        this.context = context;
        this.view = view;
        this.count = count;
    }

    public Timer(final Context context, final View view, int count) {
        this.context = context;
        this.view = view;
        this.count = count;
    }

    public void setTimeUpCallBack(final OnTimeCallBack timeUpCallBack) {
        this.timeUpCallBack = timeUpCallBack;
    }

    public void startTimer() {
        saveSendMessageCodeTime(context, SystemClock.elapsedRealtime());
        view.setEnabled(false);
        view.setClickable(false);
        view.post(runnable);
    }

    /**
     * Like startTimer, but the view's enabled and clickable state is set from the argument; when
     * the countdown ends, stopTimer enables it anyway.
     */
    public void startTimer(boolean enable) {
        saveSendMessageCodeTime(context, SystemClock.elapsedRealtime());
        view.setEnabled(enable);
        view.setClickable(enable);
        view.post(runnable);
    }

    public void stopTimer() {
        view.setEnabled(true);
        view.removeCallbacks(runnable);
        view.setClickable(true);
    }
    /**
     * Example: with count 60 and a start saved 5,500 ms ago, 5500 / 1000 = 5, so 55 is returned;
     * past the end it is clamped to 0. A stored time later than now, as after a reboot resets
     * elapsedRealtime, returns 0 and ends the countdown.
     */
    private long getLeftTime() {
        long time = getSendMessageCodeTime(context);
        time = SystemClock.elapsedRealtime() - time;
        if (time < 0) {
            return 0;
        }
        time /= 1000;
        return Math.max(0, count - time);
    }
    /**
     * commit writes synchronously and blocks until the preferences file is written.
     */
    public static void saveSendMessageCodeTime(final Context context, final long time) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(KEY_SEND_MESSAGE_CODE_TIME, time);
        edit.commit();
    }

    /**
     * Returns 0 when nothing was saved. getLeftTime then counts from boot, so any uptime beyond
     * count seconds gives 0.
     */
    public static long getSendMessageCodeTime(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getLong(KEY_SEND_MESSAGE_CODE_TIME, 0l);
    }

    public interface OnTimeCallBack {
        public void onTiming(long time);

        public void onTimeUp();
    }

}
