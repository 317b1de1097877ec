/*
 * Runs once the measure view has been laid out and stores the safe top inset and the view's bottom
 * edge on the upload screen. It then unregisters itself so it runs only once, and pushes the back
 * area down by the inset.
 */
package com.netease.glfacedetect.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.utils.NotchUtils;

class LayoutMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final LoopUploadActivity activity;

  LayoutMeasureListener(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGlobalLayout() {
    activity.topOffset = NotchUtils.getSafeTopInset(activity, activity.measureView);
    activity.measureBottom = activity.measureView.getY() + activity.measureView.getHeight();

    activity.measureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    View top = activity.findViewById(R.id.fl_back);
    activity.adjustTopMargin(top);
  }
}
