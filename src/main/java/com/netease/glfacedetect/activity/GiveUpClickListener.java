/*
 * Opens the give-up prompt on the upload screen; showing it also marks the upload as cancelled.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class GiveUpClickListener implements View.OnClickListener {

  final LoopUploadActivity activity;

  GiveUpClickListener(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.showGiveUpDialog();
  }
}
