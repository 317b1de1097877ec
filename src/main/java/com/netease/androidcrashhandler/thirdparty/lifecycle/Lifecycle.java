package com.netease.androidcrashhandler.thirdparty.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Follows the app's activities: the current one is the last resumed that is not destroyed. */
public class Lifecycle implements Application.ActivityLifecycleCallbacks {
    private static final Lifecycle INSTANCE = new Lifecycle();
    private Application application;
    private Activity current;

    public static Lifecycle getInstence() {
        return INSTANCE;
    }

    /** Follows the activities of app (once for each Application). */
    public synchronized void init(Application app) {
        if (application != app) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
            }
            application = app;
            current = null;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized Activity getCurrentActivity() {
        return current;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
}
