/*
 * Handles the result screen's action button, returning -1000 when retry is offered and the mapped
 * result code otherwise, then finishing.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class ResultClickListener implements View.OnClickListener {

  final FaceDetectResultActivity activity;

  ResultClickListener(FaceDetectResultActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    if (activity.canRetry()) {
      activity.setResult(-1000);
      activity.finish();
    } else {
      activity.finishWithResult();
    }
  }
}
