/*
 * Reads the display cutout size from the window's root insets on API 28 and later, and delays
 * cutout work until the decor view can report it. Each public apply method wraps one CutoutAdapter
 * step (clearCutoutFlag, applyPadding or notifyCutoutHeight) in a small runnable. It hands that
 * runnable to runWhenReady, which runs it at once when a cutout height is already known and
 * otherwise posts it to the decor view's queue on the UI thread.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public class DisplayCutoutNotchHelper extends CutoutAdapter {

    @Override
    protected boolean isSupported(Context context) {
        // Support depends only on the API level, because DisplayCutout does not exist below API
        // 28.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    @Override
    protected int readCutoutHeight(Context context, Window activityWindow) {
        int cutoutHeight = 0;
        try {
            View decorView = getDecorView(activityWindow);
            if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets;
                DisplayCutout cutout;

                // A decor view that is not attached yet gives null insets here, and the height
                // then stays 0.
                insets = decorView.getRootWindowInsets();

                if (insets != null) {
                    cutout = insets.getDisplayCutout();
                } else {
                    cutout = null;
                }

                if (cutout != null) {
                    // The height is the largest of the top, left and right safe insets, and the
                    // bottom inset is ignored; for example, top 0, left 96 and right 0 gives 96.
                    cutoutHeight = cutout.getSafeInsetTop();
                    if (cutoutHeight < cutout.getSafeInsetLeft()) {
                        cutoutHeight = cutout.getSafeInsetLeft();
                    }
                    if (cutoutHeight < cutout.getSafeInsetRight()) {
                        cutoutHeight = cutout.getSafeInsetRight();
                    }
                    // Any value at or below zero is reported as 0.
                    if (cutoutHeight <= 0){
                        cutoutHeight = 0;
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure while reading insets, including a missing class, counts as no cutout.
            cutoutHeight = 0;
        }
        return cutoutHeight;
    }

    @Override
    public void applyCutout(Context context, Window activityWindow) {
        runWhenReady(activityWindow, new ShowNotchRunnable(context, activityWindow));
    }

    @Override
    public void applyInsets(Context context, Window activityWindow, InsetTarget[] paddingList) {
        runWhenReady(activityWindow, new ShowNotchArrayRunnable(context, activityWindow, paddingList));
    }

    @Override
    public void applyCutoutCallback(Context context, Window activityWindow, CutoutCallback callback) {
        runWhenReady(activityWindow, new ShowNotchCallbackRunnable(context, activityWindow, callback));
    }

    private void runWhenReady(Window activityWindow, Runnable runnable) {
        // When a height is already known, the runnable runs synchronously on the caller's thread;
        // otherwise it is posted to the decor view and runs later on the UI thread.
        if (hasCutoutHeight()) {
            runnable.run();
        } else {
            View view = getDecorView(activityWindow);
            // With no window there is no view to post to, so the runnable is dropped and its step
            // never runs.
            if (view != null) {
                view.post(runnable);
            }
        }
    }

    private View getDecorView(Window activityWindow) {
        if (activityWindow != null) {
            return activityWindow.getDecorView();
        } else {
            return null;
        }
    }

    /**
     * Deferred form of applyCutout; each of these runnables keeps the arguments it was built with
     * and passes them on unchanged when it runs later.
     */
    private class ShowNotchRunnable implements Runnable {
        private Context context;
        private Window activityWindow;

        ShowNotchRunnable(Context context, Window activityWindow) {
            this.context = context;
            this.activityWindow = activityWindow;
        }

        @Override
        public void run() {
            clearCutoutFlag(context, activityWindow);
        }
    }

    private class ShowNotchArrayRunnable implements Runnable {
        private Context context;
        private Window activityWindow;
        private InsetTarget[] callbacks;

        ShowNotchArrayRunnable(Context context, Window activityWindow, InsetTarget[] callbacks) {
            this.context = context;
            this.activityWindow = activityWindow;
            this.callbacks = callbacks;
        }

        @Override
        public void run() {
            applyPadding(context, activityWindow, callbacks);
        }
    }

    private class ShowNotchCallbackRunnable implements Runnable {
        private Context context;
        private Window activityWindow;
        private CutoutCallback callback;

        ShowNotchCallbackRunnable(Context context, Window activityWindow, CutoutCallback callback) {
            this.context = context;
            this.activityWindow = activityWindow;
            this.callback = callback;
        }

        @Override
        public void run() {
            notifyCutoutHeight(context, activityWindow, callback);
        }
    }
}
