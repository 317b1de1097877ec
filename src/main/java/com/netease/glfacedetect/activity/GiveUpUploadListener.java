/*
 * Confirms giving up by stopping the loading animation, finishing the upload screen and dismissing
 * the prompt, without setting any result code.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class GiveUpUploadListener implements View.OnClickListener {

  final LoopUploadActivity activity;

  GiveUpUploadListener(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.hideLoading();
    activity.finish();
    activity.dialog.dismiss();
  }
}
