package com.weldatra.sdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the live activities: the game activity and the SDK screens. The top of the stack is
 * the activity added last.
 */
public class AppManager {

    private static volatile AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * An activity already on the stack is not added a second time.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 当前Activity（栈顶），栈为空时返回 null
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Takes the activity off the stack and finishes it unless it is already finishing, so it is
     * safe to call from the activity's own onDestroy.
     */
    public void finishActivity(Activity activity) {
        if (activity == null) return;
        synchronized (this) {
            activityStack.remove(activity);
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束指定类名的所有Activity
     */
    public void finishActivity(Class<?> cls) {
        List<Activity> found = new ArrayList<>();
        synchronized (this) {
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    found.add(activity);
                }
            }
        }
        for (Activity activity : found) {
            finishActivity(activity);
        }
    }

    /**
     * 退出应用：结束栈中所有Activity。The process itself is left to the host.
     */
    public void exitApp() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        for (Activity activity : all) {
            finishActivity(activity);
        }
    }
}
