/*
 * Reports whether the tracked activity is hidden. On Android 10 and later it counts resume and
 * pause callbacks and compares the count with a baseline taken at the first such event; on older
 * versions it asks whether the activity's decor view is shown.
 */
package com.netease.dhxysdk.download;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    // 追踪下载页面是否进入后台
    private int startedCount = 0;
    /**
     * -99 means the baseline is not yet taken; until then the count is 0, so isHidden returns
     * false.
     */
    private int baselineCount = -99;
    private final Activity activity;

    public ForegroundTracker(Activity activity) {
        this.activity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isHidden() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return startedCount == baselineCount;
        } else {
            return !activity.getWindow().getDecorView().isShown();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        startedCount += 1;
        if (baselineCount == -99) baselineCount = startedCount;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // If the first event is a pause, count and baseline both become -1 and isHidden is true;
        // the next resume makes the count 0 and it turns false.
        startedCount -= 1;
        if (baselineCount == -99) baselineCount = startedCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
