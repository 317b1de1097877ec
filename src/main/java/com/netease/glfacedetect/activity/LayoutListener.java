/*
 * Runs once after the first global layout of the face-detect screen. It stores the safe top inset
 * and the bottom edge of measureView, schedules the cover to hide 500 ms later and adjusts the
 * back view's top margin.
 */
package com.netease.glfacedetect.activity;

import android.view.ViewTreeObserver;

import com.netease.glfacedetect.utils.NotchUtils;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FaceDetectActivity activity;

    LayoutListener(FaceDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.topOffset = NotchUtils.getSafeTopInset(activity, activity.measureView);
        activity.cachedHeight = activity.measureView.getY() + activity.measureView.getHeight();
        activity.measureView.postDelayed(new HideCoverRunnable(this), 500);
        // Unregisters itself so later layout passes don't repeat this work or post more hide
        // tasks.
        activity.measureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.adjustTopMargin(activity.backView);
    }
}
