package com.weldatra.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

public class AppUtil {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static long lastClickTime = -1L;

    private AppUtil() {
    }

    /**
     * 应用版本名；取不到时返回 null，调用方会在下次再取
     */
    public static String getVersionName(Context context) {
        if (context == null) return null;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runtime permissions exist from Android 6.0 (API 23).
     */
    public static boolean isNeedRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 every permission of the manifest is granted at install time.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        if (context == null) return false;
        if (!isNeedRequestPermission()) return true;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (activity != null && isNeedRequestPermission()) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Whether the current time of day lies in [start, end), both "HH:mm". For example
     * isBelongTime("08:00", "22:00") is true from 08:00 to 21:59 and false from 22:00 on. A range
     * whose end is before its start runs over midnight.
     */
    public static boolean isBelongTime(String start, String end) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = toMinutes(start);
        int to = toMinutes(end);
        if (from <= to) {
            return current >= from && current < to;
        }
        return current >= from || current < to;
    }

    private static int toMinutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * True when the previous accepted click was less than interval ms ago, on the clock that
     * counts since boot; such a click is ignored by the caller and does not restart the interval.
     */
    public static synchronized boolean isDoubleClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 检测是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Drops a leading "+86" or "86" country code, so "+8613812345678" becomes "13812345678".
     * Other input comes back trimmed but otherwise unchanged.
     */
    public static String regexPhoneNum(String phone) {
        if (phone == null) return "";
        String p = phone.trim();
        if (p.matches("^((\\+86)|(86))1[0-9]{10}$")) {
            p = p.substring(p.length() - 11);
        }
        return p;
    }
}
