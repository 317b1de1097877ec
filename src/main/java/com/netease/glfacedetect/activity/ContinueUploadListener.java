/*
 * Declines the give-up prompt by showing the spinner again, closing the dialog and replaying the
 * upload state. The replay clears the cancelled flag, so a success or failure reported while the
 * prompt was open is acted on now.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class ContinueUploadListener implements View.OnClickListener {

  final LoopUploadActivity activity;

  ContinueUploadListener(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.showLoading();
    activity.dialog.dismiss();
    activity.onUploadStateChanged();
  }
}
