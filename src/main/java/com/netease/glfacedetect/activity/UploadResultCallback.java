/*
 * Receives the server's verification response, dismisses the progress dialog and opens the result
 * screen. A valid check gives type 1 with code 1 and an invalid one gives type 2 with code 1100,
 * each carrying the server's message.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.bean.FaceCheckResult;
import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.http.result.GLResult;

class UploadResultCallback implements ResultCallback2<GLResult<FaceCheckResult>> {

  final LoopUploadActivity activity;

  UploadResultCallback(LoopUploadActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResult(GLResult<FaceCheckResult> data) {
    DialogHelper.dismiss();
    // Null data, an unsuccessful result or a missing body all take the error branch below.
    if (data != null && data.isSuccess() && data.getSpecific() != null) {
      if (data.getSpecific().valid) {
        // 识别成功
        FaceDetectResultActivity.start(activity, 1, 1, data.getSpecific().message, true, 1);
      } else {
        // 识别失败
        FaceDetectResultActivity.start(activity, 2, 1100, data.getSpecific().message, true, 1);
      }
    } else {
      // 识别出错，可重试
      activity.handleServerError(data, true, 1);
    }
  }
}
