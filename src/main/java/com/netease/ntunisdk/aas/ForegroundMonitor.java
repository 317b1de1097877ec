package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts activities to report foreground and background changes, activity pauses and resumes,
 * and the game quitting, to AntiAddiction. The counters rely on the callbacks arriving on the
 * main thread.
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    /**
     * Set by init and cleared when the last created activity is destroyed.
     */
    private static boolean initialized = false;
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int createdCount;
    private int startedCount;
    private boolean foreground;

    public interface ForegroundListener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }

    private ForegroundMonitor() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Application app) {
        initialized = true;
        // both the channel's application and mpay's (through AASProxy) start the client: count each activity once
        app.unregisterActivityLifecycleCallbacks(INSTANCE);
        app.registerActivityLifecycleCallbacks(INSTANCE);
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public static void addListener(ForegroundListener listener) {
        if (listener != null && !INSTANCE.listeners.contains(listener)) {
            INSTANCE.listeners.add(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        createdCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (!foreground) {
            foreground = true;
            notifyListeners(activity, true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AntiAddiction.getInstance().onActivityResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AntiAddiction.getInstance().onActivityPaused(activity);
    }

    /**
     * The background check waits 500 ms so that switching between activities doesn't count.
     */
    @Override
    public void onActivityStopped(final Activity activity) {
        startedCount--;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (foreground && startedCount == 0) {
                    foreground = false;
                    notifyListeners(activity, false);
                }
            }
        }, 500L);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * The last created activity being destroyed counts as the game quitting.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        if (createdCount == 0) {
            AasLog.debug("game quit!");
            AntiAddiction.getInstance().onGameQuit();
            initialized = false;
        }
    }

    private void notifyListeners(Activity activity, boolean foreground) {
        for (ForegroundListener listener : listeners) {
            if (foreground) {
                listener.onForeground(activity);
            } else {
                listener.onBackground(activity);
            }
        }
    }
}
