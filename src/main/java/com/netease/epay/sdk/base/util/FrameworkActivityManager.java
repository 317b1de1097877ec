package com.netease.epay.sdk.base.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's activities, oldest first (each SdkActivity adds itself when created and leaves when destroyed).
 */
public class FrameworkActivityManager {
    private static final FrameworkActivityManager INSTANCE = new FrameworkActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static FrameworkActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void push(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized boolean isExistTargetClass(Class<?> type) {
        for (Activity activity : activities) {
            if (type.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    /** Finishes the activities above the newest one of the type. */
    public synchronized void popAndFinishAboveTargetClass(Class<?> type) {
        for (int i = activities.size() - 1; i >= 0 && !type.isInstance(activities.get(i)); i--) {
            activities.remove(i).finish();
        }
    }

    /** Finishes every activity but the one given (null: all). */
    public synchronized void popAndFinishAllActivityExceptOne(Activity keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != keep) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }
}
