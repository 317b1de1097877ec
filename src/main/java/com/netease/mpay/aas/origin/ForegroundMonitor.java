/*
 * Watches the lifecycle of every activity in the app to tell when the app goes to the foreground,
 * goes to the background or quits. register sets the running flag and attaches the single shared
 * instance. Started activities are counted: the first start reports foreground to the listeners,
 * and a stop reports background only if no activity is started when the 500 ms delayed check runs
 * on the main thread. Pause and resume are passed on to AntiAddiction. When the created count
 * drops to zero, the game quit is reported there and the running flag is cleared.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so isRunning reports whether register has run since the last time every counted
     * activity was destroyed.
     */
    private static boolean g_running = false;
    private int createdCount = 0;
    private boolean foreground;
    private Handler handler;
    private List listeners;
    private int startedCount;

    public interface ForegroundListener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.createdCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.createdCount--;
        // Only activities created after register are counted, and a quit is reported only on the
        // step to exactly zero.
        if (this.createdCount == 0) {
            Logger2.d("game quit!");
            AntiAddiction.getInstance().onGameQuit();
            g_running = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger2.d("FO: onActivityPaused: " + describeActivity(activity));
        AntiAddiction.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.d("FO: onActivityResumed: " + describeActivity(activity));
        AntiAddiction.getInstance().onActivityResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger2.d("FO: onActivityStarted: " + describeActivity(activity));
        int i = this.startedCount + 1;
        this.startedCount = i;
        if (!this.foreground && i > 0) {
            this.foreground = true;
            notifyListeners(activity, true);
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        Logger2.d("FO: onActivityStopped: " + describeActivity(activity));
        int i = this.startedCount - 1;
        this.startedCount = i;
        // Delay the background check so quick activity switches don't count
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count is read when the task runs, not when the stop happened, so a start
                // within the 500 ms keeps the app in the foreground.
                if (ForegroundMonitor.this.foreground && ForegroundMonitor.this.startedCount == 0) {
                    ForegroundMonitor.this.foreground = false;
                    ForegroundMonitor.this.notifyListeners(activity, ForegroundMonitor.this.foreground);
                }
            }
        }, 500L);
    }

    private ForegroundMonitor() {
        this.foreground = false;
        this.listeners = Collections.synchronizedList(new ArrayList());
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The instance is created on the first getInstance call, when this holder class loads.
     */
    private static abstract class Holder {
        private static ForegroundMonitor INSTANCE = new ForegroundMonitor();
    }

    public static boolean isRunning() {
        return g_running;
    }

    public static void register(Application app) {
        g_running = true;
        app.registerActivityLifecycleCallbacks(getInstance());
    }

    private static ForegroundMonitor getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null listeners and listeners that were already added are ignored.
     */
    public static void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }
        if (getInstance().listeners.contains(listener)) {
            return;
        }
        getInstance().listeners.add(listener);
    }

    private String describeActivity(Activity activity) {
        return activity.getClass().getSimpleName() + " " + activity.hashCode();
    }

    private void notifyListeners(Activity activity, boolean foreground) {
        // Iterates over a copy, so a listener can add listeners during a callback without
        // disturbing the loop.
        for (Object listener : new ArrayList(this.listeners)) {
            ForegroundListener foregroundListener = (ForegroundListener) listener;
            if (foreground) {
                foregroundListener.onForeground(activity);
            } else {
                foregroundListener.onBackground(activity);
            }
        }
    }
}
