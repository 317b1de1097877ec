/*
 * Counts the application's live activities and pushes the count to registered listeners. A
 * lifecycle callback adds each activity's hashCode to a set on creation and removes it on
 * destruction, then gives every listener the set's size. registerListener also hands a new
 * listener the current count at once. The count changes only after
 * registerActivityLifecycleListener has been called, and each call adds another lifecycle
 * callback.
 */
package com.netease.ntunisdk.unifix.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class ActivityLifecycleListener {
    /**
     * Keyed by hashCode, so two live activities with equal hash values count once.
     */
    private static final HashSet<Integer> set = new HashSet<Integer>();
    /**
     * Access to the listener list is guarded by synchronizing on the list itself.
     */
    private static final List<IActivityCountListener> list = new LinkedList<IActivityCountListener>();
    private static final String TAG = "";

    public static void registerActivityLifecycleListener(Application application) {
        LogUtil.d(TAG, "registerActivityLifecycleListener -> application: " + application);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                set.add(activity.hashCode());
                // The size is read after the add, so creating a second activity with an existing
                // hash reports the same count.
                notifyAllListener(set.size());
            }



            @Override
            public void onActivityDestroyed(Activity activity) {
                set.remove(activity.hashCode());
                // Removing a hash that is not in the set leaves the size unchanged, but listeners
                // are still notified.
                notifyAllListener(set.size());
            }



            @Override
            public void onActivityPaused(Activity activity) {

            }



            @Override
            public void onActivityResumed(Activity activity) {

            }



            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }


            @Override
            public void onActivityStarted(Activity activity) {

            }



            @Override
            public void onActivityStopped(Activity activity) {

            }
        });
    }



    private static void notifyAllListener(int size) {
        synchronized (list) {
            // Listeners run while the lock is held. They must not register or unregister from
            // inside onCountChanged, because the list would change during this iteration.
            for (IActivityCountListener listener : list) {
                listener.onCountChanged(size);
            }// for
        }// 'synchronized'
    }// notifyAllListener



    public static void registerListener(IActivityCountListener listener) {
        if (listener != null) {
            synchronized (list) {
                list.add(listener);
                // The new listener receives the current count inside the same lock, so no
                // notification can slip in between adding it and this first call.
                listener.onCountChanged(set.size());
            }// 'synchronized'
        }// if
    }// registerListener



    public static void unregisterListener(IActivityCountListener listener) {
        if (listener != null) {
            synchronized (list) {
                // Removes only the first matching entry, so a listener registered twice stays
                // registered once.
                list.remove(listener);
            }// 'synchronized'
        }// if
    }// unregisterListener



    /**
     * Receives the number of activities created and not yet destroyed.
     */
    public interface IActivityCountListener {
        void onCountChanged(int size);
    }// interface ActivityLifecycleListener.IActivityCountListener
}// class ActivityLifecycleListener
