/*
 * Handles the only button of the upload screen's error dialog by dismissing the dialog and then
 * finishing the screen with result code -1000.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

  final LoopUploadActivity activity;

  ConfirmClickListener(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.dialog.dismiss();
    activity.setResult(-1000);
    activity.finish();
  }
}
