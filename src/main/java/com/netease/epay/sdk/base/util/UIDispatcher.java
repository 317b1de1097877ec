package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread; with an activity, not once it is finishing.
 */
public class UIDispatcher {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(final Activity activity, final Runnable runnable) {
        MAIN.post(() -> {
            if (activity == null || !activity.isFinishing()) {
                runnable.run();
            }
        });
    }
}
