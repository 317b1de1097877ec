/*
 * Closes the upload screen when the back area is tapped, returning result code -1000 to the caller
 * before finishing.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

  final LoopUploadActivity activity;

  CloseClickListener(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.setResult(-1000);
    activity.finish();
  }
}
