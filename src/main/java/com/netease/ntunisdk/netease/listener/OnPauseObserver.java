/*
 * Tracks whether the app is paused and passes each change to registered listeners. onPaused and
 * onResumed post a runnable to the main looper, which updates the flag and then calls every
 * listener with the new state. isPaused therefore reflects a call only after that runnable has
 * run.
 */
package com.netease.ntunisdk.netease.listener;

import static com.netease.ntunisdk.base.UniSdkUtils.d;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class OnPauseObserver {

    private static final String TAG = "OnPauseObserver";
    /**
     * This starts as true, so isPaused reports paused until the first posted onResumed has been
     * handled.
     */
    private static volatile boolean mHasPaused = true;
    private static final Set<OnPauseStateChangeListener> observers = new HashSet<>();

    public static boolean isPaused() {
        return mHasPaused;
    }

    public static void addObserver(OnPauseStateChangeListener observer) {
        d(TAG, "addObserver: " + observer);
        // Because this is a HashSet, adding the same listener twice registers it once, and one
        // removeObserver call removes it.
        observers.add(observer);
    }

    public static void removeObserver(OnPauseStateChangeListener observer) {
        d(TAG, "removeObserver: " + observer);
        observers.remove(observer);
    }

    public static void onResumed() {
        d(TAG, "onResumed");
        notifyStateChanged(false);
    }

    public static void onPaused() {
        d(TAG, "onPaused");
        notifyStateChanged(true);
    }

    private static void notifyStateChanged(final boolean hasPaused) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The flag is set on the main thread in the order the calls were posted. Listeners
                // are told even when the state has not changed.
                mHasPaused = hasPaused;
                d(TAG, "notifyStateChanged: " + hasPaused + ", size:" + observers.size());
                for (OnPauseStateChangeListener observer : observers) {
                    observer.onPauseStateChanged(mHasPaused);
                }
            }
        });
    }
}
