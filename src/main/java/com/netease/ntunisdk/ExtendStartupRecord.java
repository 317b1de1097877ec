/*
 * Measures how long the app takes to launch and to return to the foreground, and reports each time
 * as an integer property through SdkMgr. onAttachBaseContext stamps the attach time and registers
 * AppObserver, which counts started activities. The first start from zero calls onLifecycleStart,
 * and a resume with one started activity calls onLifecycleResume. onLifecycleResume works out the
 * first-launch, current-launch or background-to-foreground time in milliseconds. Values set before
 * SdkMgr has an instance wait in unsetMap until a later setPropInt or rewrite sends them.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExtendStartupRecord {
    static private final String TAG = "ExtendStartupRecord";
    static private final String APP_TIME_INTERVAL_FIRST_LAUNCH_MS = "APP_TIME_INTERVAL_FIRST_LAUNCH_MS";
    static private final String APP_TIME_INTERVAL_CURRENT_LAUNCH_MS = "APP_TIME_INTERVAL_CURRENT_LAUNCH_MS";
    static private final String APP_TIME_INTERVAL_BG_TO_FG_MS = "APP_TIME_INTERVAL_BG_TO_FG_MS";
    static private long attachTime;
    /**
     * onRestart stamps time2_1 and onLifecycleStart stamps time2_2. onLifecycleResume measures
     * from one of them and then sets both to zero.
     */
    static private long time2_1;
    static private long time2_2;

    static private boolean isFirst;
    static private SharedPreferences sharedPreferences;
    /**
     * Number of activities started but not yet stopped. A value of 0 means the app is in the
     * background.
     */
    static private int activityReferences = 0;
    /**
     * setIsActivityChangingConfigurations can set this so that a configuration change, which stops
     * and restarts the activity, is not counted as a return to the foreground. Each resume sets it
     * back to false.
     */
    static private boolean isActivityChangingConfigurations = false;
    /**
     * Pending values keyed by property name. A later value for the same key replaces an earlier
     * one.
     */
    static private ConcurrentHashMap<String, Integer> unsetMap;
    static private final String KEY_FIRST_MS = "FIRST_MS";
    static private final String KEY_IS_FIRST = "IS_FIRST";

    /**
     * Must run from attachBaseContext before any activity starts, because attachTime is the cold-start
     * reference. IS_FIRST is read, then written false, so isFirst is true only on the first launch
     * with fresh app data.
     */
    static void onAttachBaseContext(Context context, Application application) {
        attachTime = System.currentTimeMillis();
        Log.i(TAG, "onAttachBaseContext, " + attachTime);
        application.registerActivityLifecycleCallbacks(new AppObserver());
        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean(KEY_IS_FIRST, true);
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST, false).apply();
        unsetMap = new ConcurrentHashMap<>();
        long timeDiff = System.currentTimeMillis() - attachTime;
        Log.i(TAG, "onAttachBaseContext-end, " + timeDiff);
    }

    static void setPropInt(String key, int count) {
        if(null != SdkMgr.getInst()) {
            // Removing the key first stops an older pending value from being replayed after the
            // new one and overwriting it.
            if(unsetMap != null) unsetMap.remove(key);
            SdkMgr.getInst().setPropInt(key, count);
            if(unsetMap != null && !unsetMap.isEmpty()) {
                Iterator<Map.Entry<String, Integer>> iterator = unsetMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> next = iterator.next();
                    SdkMgr.getInst().setPropInt(next.getKey(), next.getValue());
                }
                unsetMap.clear();
            }
            return;
        }

        Log.e(TAG, "null == SdkMgr.getInst()");
        // SdkMgr has no instance yet, so the value waits in unsetMap.
        unsetMap.put(key, count);
    }

    /**
     * Sends all pending values and empties the map. It is synchronized so two flushes cannot
     * replay the same map at the same time. It expects SdkMgr.getInst() to be non-null whenever
     * values are pending.
     */
    synchronized static void rewrite() {
        if(unsetMap != null && !unsetMap.isEmpty()) {
            Iterator<Map.Entry<String, Integer>> iterator = unsetMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> next = iterator.next();
                SdkMgr.getInst().setPropInt(next.getKey(), next.getValue());
            }
            unsetMap.clear();
        }
    }

    private static class AppObserver implements Application.ActivityLifecycleCallbacks{
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the change from 0 to 1 started activities marks a foreground start, so moving
            // between the app's own activities does not count.
            if (activityReferences == 0 && !isActivityChangingConfigurations) {
                onLifecycleStart();
            }
            activityReferences++;
            Log.i(TAG, "onActivityStarted, " + activityReferences);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A resume with exactly one started activity triggers the measurement. If neither
            // attachTime nor a start stamp is set, onLifecycleResume does nothing.
            if (activityReferences == 1 && !isActivityChangingConfigurations) {
                onLifecycleResume();
            }
            setIsActivityChangingConfigurations(false);
            Log.i(TAG, "onActivityResumed, " + activityReferences);
        }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) {
            --activityReferences;
            Log.i(TAG, "onActivityStopped, " + activityReferences);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * The first resume after attach reports cold-start times. attachTime is zeroed so that path runs
     * once per process, and later resumes report background-to-foreground time.
     */
    static void onLifecycleResume() {
        long now = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleResume, " + now);
        if (0 < attachTime) {
            long diff = now - attachTime;
            // Clamped to at least 1 ms so a reported time is never 0 or negative.
            diff = Math.max(1L, diff);
            attachTime = 0;
            if (isFirst) {
                Log.i(TAG, diff + " | " + 0);
                sharedPreferences.edit().putLong(KEY_FIRST_MS, diff).apply();
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) diff);
            } else {
                Log.i(TAG, diff + " | " + 1);
                // Later launches report the stored first-launch time again, or 0 if none was
                // saved.
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) sharedPreferences.getLong(KEY_FIRST_MS, 0));
            }
            setPropInt(APP_TIME_INTERVAL_CURRENT_LAUNCH_MS, (int) diff);
        } else if (0 < time2_1 || 0 < time2_2) {
            long diff;
            // Measures from time2_2 (the start) unless time2_1 (the restart) is set and not later
            // than it. For example, a restart at 1000, a start at 1050 and a resume at 1300 give
            // 300, measured from the restart.
            if (0 >= time2_1 || time2_1 > time2_2) {
                diff = now - time2_2;
            } else {
                diff = now - time2_1;
            }
            time2_2 = 0;
            time2_1 = 0;
            diff = Math.max(1L, diff);
            Log.i(TAG, diff + " | " + 2);
            setPropInt(APP_TIME_INTERVAL_BG_TO_FG_MS, (int) diff);
        }
    }

    static void onLifecycleStart() {
        // This foreground-start stamp is used by onLifecycleResume when no earlier restart stamp
        // applies.
        time2_2 = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleStart, " + time2_2);
    }

    static void onRestart() {
        time2_1 = System.currentTimeMillis();
        Log.i(TAG, "onRestart, " + time2_1);
    }

    static void setIsActivityChangingConfigurations(boolean isActivityChangingConfigurations) {
        ExtendStartupRecord.isActivityChangingConfigurations = isActivityChangingConfigurations;
    }
}
