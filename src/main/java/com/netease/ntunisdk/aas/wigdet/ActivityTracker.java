package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

/* 通过Application的生命周期回调追踪所有activity的单例 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * reset sets this to null, so the next getInstance creates a fresh tracker.
     */
    private static ActivityTracker instance = null;

    private int initialId; /* 缓存第一个ID */
    private int currentId; /* 缓存当前活动的id */
    private SparseArray activities; /* 缓存所有的acitivty */
    private SparseArray savedActivities;

    public static synchronized ActivityTracker getInstance() {
        if (null == instance) {
            instance = new ActivityTracker();
        }

        return instance;
    }

    /**
     * Anyone still holding this object keeps it after reset. Only getInstance switches to the new
     * instance.
     */
    public synchronized void reset(Application application) {
        /* 如果清理之前出现缓存了新activity的情况，清理缓存的数据 */
        if (null != activities) {
            activities.clear();
        }
        if (null != savedActivities) {
            savedActivities.clear();
        }

        /* 移除回调 */
        if (null != application) {
            application.unregisterActivityLifecycleCallbacks(this);
        }

        /* 清理实例 */
        instance = null;
    }

    /**
     * 0 means no current activity, which is also the id given to null.
     */
    public int getCurrentId() {
        return currentId;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        /* 记录当前id并缓存activity */
        this.currentId = getActivityId(activity);
        if (null != activities) {
            activities.put(this.currentId, activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        /* 当前正在显示的activity */
        this.currentId = getActivityId(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentId = getActivityId(activity);
        if (null != savedActivities) {
            Preconditions.requireNull(savedActivities.get(this.currentId));
        }
    }

    /**
     * Only finishing activities are removed here. Others stay cached until destroyed. The last
     * cached one waits for stop, so an activity it starts is still cached.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (null != activity) {
            if (activity.isFinishing() && null != activities && activities.size() > 1) {
                removeActivity(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (null != activity) {
            if (activity.isFinishing()) {
                removeActivity(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    /** 清理影响内存的对象引用 */
    private synchronized void removeActivity(Activity activity) {
        int id = getActivityId(activity);
        /* 当前显示的acitivty清除 */
        if (this.currentId == id) {
            this.currentId = 0;
        }

        if (null != savedActivities) {
            savedActivities.remove(id);
        }

        if (null != activities) {
            activities.remove(id);
            if (activities.size() < 1) {
                /* 清理所有的引用，防止因内部类引用导致泄露 */
                reset(null != activity ? activity.getApplication() : null);
            }
        }
    }

    /**
     * Works only on the first call after creation. Later calls are ignored until reset.
     */
    public synchronized void register(Activity activity) {
        if (null == activity) {
            return;
        }

        if (null != this.activities) {
            return;
        }

        this.currentId = getActivityId(activity);
        this.initialId = this.currentId;
        this.activities = new SparseArray();
        this.activities.put(this.currentId, activity);
        this.savedActivities = null;
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Ids are identity hash codes, not guaranteed unique.
     */
    public int getActivityId(Activity activity) {
        return null != activity ? activity.hashCode() : 0;
    }

    /**
     * Returns null before register or after the current id was cleared.
     */
    public Activity getCurrentActivity() {
        return null != activities ? (Activity) activities.get(this.currentId) : null;
    }

    public Activity getActivity(int id) {
        return null != activities ? (Activity) activities.get(id) : null;
    }
}
