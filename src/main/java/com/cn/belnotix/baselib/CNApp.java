/*
 * Tracks the app's activities through lifecycle callbacks that are registered once in onCreate.
 * Creation appends an activity to a list and destruction removes it, so the list holds the live
 * activities in creation order. A separate field follows the activity most recently created or
 * resumed. getApp exposes the instance statically and is null until onCreate has run.
 */
package com.cn.belnotix.baselib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application base: keeps the live activities, in the order they were created, and the one the
 * user is on.
 */
public class CNApp extends Application {
    private static CNApp app;

    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // New activities go to the end, so the last element is always the newest one still
                // alive.
                activities.add(activity);
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming an older activity moves the pointer back to it, even though that
                // activity is not last in the list.
                currentActivity = activity;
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
                // The pointer moves only when the destroyed activity was the current one;
                // otherwise it stays where it is.
                if (currentActivity == activity) {
                    // Falls back to the newest activity still alive.
                    currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                }
            }
        });
    }

    /**
     * The running application (set in onCreate).
     */
    public static CNApp getApp() {
        return app;
    }

    /**
     * A copy of the live activities, oldest first, so callers may finish them while iterating.
     */
    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * The activity last resumed (or created) that is not yet destroyed; null when none is left.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
