/*
 * Keeps a list of live Activities through Application lifecycle callbacks, ordered so the most
 * recently resumed one is last. It uses that list to finish every Activity and, optionally, to
 * kill the process. register must run before tracking starts; ZsxApplicationManager's build()
 * calls it.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录所有打开的 Activity, 退出应用时关闭它们
 */
public class SystemExitManager {

    /**
     * Changed only from lifecycle callbacks; the list has no locking of its own.
     */
    private static final LinkedList<Activity> activities = new LinkedList<>();

    // 由 ZsxApplicationManager 注册
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // 最后显示的放在最后
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    // 最上层的 Activity, 没有时为 null
    public static Activity getLastActivity() {
        // Returns the last resumed Activity; pausing or stopping does not move an Activity in the
        // list.
        return activities.isEmpty() ? null : activities.getLast();
    }

    public static void exitSystem() {
        exitSystem(true);
    }

    /**
     * @param killProcess false 时只关闭所有 Activity
     */
    public static void exitSystem(boolean killProcess) {
        // Iterates over a copy because finishing leads to onActivityDestroyed, which removes
        // entries from the live list.
        List<Activity> list = new ArrayList<>(activities);
        for (Activity activity : list) {
            if (!activity.isFinishing()) activity.finish();
        }
        // Cleared at once, so getLastActivity returns null even before the finished Activities are
        // destroyed.
        activities.clear();
        if (killProcess) {
            // Ends the app's own process by its pid; System.exit(0) follows as a second way to
            // stop it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
