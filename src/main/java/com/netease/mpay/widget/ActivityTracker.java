/*
 * Tracks the app's live activities in a process-wide singleton, keyed by each activity's hashCode.
 * The first register call seeds an insertion-ordered map and subscribes the tracker to the
 * application's lifecycle events. From then on, create adds activities and resume moves currentId.
 * Pause, stop or destroy of a finishing activity removes it, and currentId falls back to the
 * newest activity left. Per-activity resume and destroy callbacks live in sparse arrays and run
 * from the matching event. When the map empties, reset unsubscribes and drops the singleton.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import com.netease.mpay.Logger2;
import com.netease.mpay.SilentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Cleared by reset, so getInstance after a reset returns a new tracker that has not been
     * registered.
     */
    private static ActivityTracker instance;

    /**
     * Id of the activity given to the first effective register call; isInitialActivity compares
     * against it.
     */
    private int initialId;
    /**
     * Id of the activity treated as current; 0 means none, matching what idOf returns for null.
     */
    private int currentId;
    /**
     * Maps id to Activity in insertion order; it stays null until register runs, and that null
     * check is what lets only the first register take effect.
     */
    private Map activities;
    private SparseArray resumeCallbacks;
    private SparseArray destroyCallbacks;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public synchronized void reset(Application application) {
        if (activities != null) {
            activities.clear();
        }
        if (resumeCallbacks != null) {
            resumeCallbacks.clear();
        }
        if (destroyCallbacks != null) {
            destroyCallbacks.clear();
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    public int getCurrentId() {
        return currentId;
    }

    public boolean isInitialActivity(Activity activity) {
        return activity != null && idOf(activity) == initialId;
    }

    /**
     * Only the first call on a tracker does anything: it seeds initialId, currentId and the map
     * with this activity and subscribes to lifecycle events. Later calls are ignored because the
     * map is then non-null.
     */
    public synchronized void register(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activities == null) {
            initialId = currentId = idOf(activity);
            activities = new LinkedHashMap();
            activities.put(currentId, activity);
            resumeCallbacks = null;
            destroyCallbacks = null;

            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logLifecycle("onActivityCreated: ", activity);

        // Every activity created after registration is tracked, not only registered ones; putting
        // an id that is already present keeps its original position in the LinkedHashMap.
        currentId = idOf(activity);
        int id = currentId;
        if (activities != null) {
            activities.put(id, activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logLifecycle("onActivityDestroyed: ", activity);

        removeActivity(activity);
        runDestroyCallback(activity);
        if (destroyCallbacks != null) {
            destroyCallbacks.remove(idOf(activity));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logLifecycle("onActivityPaused: ", activity);
        // A finishing activity is dropped at pause, so currentId moves to the remaining top
        // activity before destroy arrives. The last tracked one waits for stop, so an activity
        // it starts is still tracked.
        if (activity != null && activity.isFinishing()
                && activities != null && activities.size() > 1) {
            removeActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logLifecycle("onActivityResumed: ", activity);

        // Resume makes this activity current even if it never entered the map, in which case
        // getCurrentActivity returns null.
        currentId = idOf(activity);
        runResumeCallback(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        logLifecycle("onActivityStarted: ", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logLifecycle("onActivityStopped: ", activity);
        // Same as in onActivityPaused, including the last tracked activity. Removing an id twice
        // is harmless.
        if (activity != null && activity.isFinishing()) {
            removeActivity(activity);
        }
    }

    private void runDestroyCallback(Activity activity) {
        final int id = idOf(activity);
        final DestroyCallback callback =
                destroyCallbacks != null ? (DestroyCallback) destroyCallbacks.get(id) : null;
        if (callback != null) {
            callback.onDestroy();
        }
    }

    private void runResumeCallback(Activity activity) {
        final int id = idOf(activity);
        final ResumeCallback callback =
                resumeCallbacks != null ? (ResumeCallback) resumeCallbacks.get(id) : null;
        if (callback != null) {
            callback.onResume();
        }
    }

    /**
     * Example: the map holds A then B, with B current. Removing B leaves A, so currentId becomes
     * A's id. Removing A empties the map, getTopActivity returns null, currentId becomes 0 and
     * reset tears the tracker down.
     */
    private synchronized void removeActivity(Activity activity) {
        final int id = idOf(activity);
        if (currentId == id) {
            currentId = 0;
        }

        if (resumeCallbacks != null) {
            resumeCallbacks.remove(id);
        }
        if (activities != null) {
            activities.remove(id);
            // the most recently added remaining activity becomes current
            currentId = idOf(getTopActivity());

            if (activities.isEmpty()) {
                reset(activity != null ? activity.getApplication() : null);
            }
        }
    }

    private synchronized Activity getTopActivity() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }

        // LinkedHashMap iterates in insertion order, so the last entry is the most recently added
        // activity still tracked.
        return (Activity)  ((((Map.Entry) activities.entrySet().toArray()[activities.size() - 1]).getValue()));
    }

    public void removeResumeCallback(Activity activity) {
        if (resumeCallbacks != null) {
            resumeCallbacks.remove(idOf(activity));
        }
    }

    public int idOf(Activity activity) {
        return activity != null ? activity.hashCode() : 0;
    }

    public Activity getCurrentActivity() {
        return activities != null ? (Activity) activities.get(currentId) : null;
    }

    public Activity getActivityById(int id) {
        return activities != null ? (Activity) activities.get(id) : null;
    }

    /**
     * Replaces any earlier resume callback for the same id; removeActivity drops it when the
     * activity leaves the map.
     */
    public void setResumeCallback(Activity activity, ResumeCallback callback) {
        if (resumeCallbacks == null) {
            resumeCallbacks = new SparseArray();
        }
        resumeCallbacks.put(idOf(activity), callback);
    }

    /**
     * Replaces any earlier destroy callback for the same id; onActivityDestroyed runs it and then
     * removes it.
     */
    public void setDestroyCallback(Activity activity, DestroyCallback callback) {
        if (destroyCallbacks == null) {
            destroyCallbacks = new SparseArray();
        }
        destroyCallbacks.put(idOf(activity), callback);
    }

    public void removeDestroyCallback(Activity activity) {
        if (destroyCallbacks != null) {
            destroyCallbacks.remove(idOf(activity));
        }
    }

    /**
     * Null and SilentActivity instances are not logged; the hash code is printed because it is the
     * id used throughout.
     */
    private void logLifecycle(final String prefix, final Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity instanceof SilentActivity) {
            return;
        }

        Logger2.d(
                "WM: "
                        + prefix
                        + activity.getClass().getSimpleName()
                        + " "
                        + activity.hashCode());
    }

    public interface ResumeCallback {

        void onResume();
    }

    public interface DestroyCallback {

        void onDestroy();
    }
}
