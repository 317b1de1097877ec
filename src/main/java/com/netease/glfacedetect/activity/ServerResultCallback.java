/*
 * Handles the server reply to a verification request. It closes the progress dialog first. A
 * successful result with a specific payload moves the activity to state 1. Every other outcome
 * goes to handleServerError with true and a code.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.http.result.GLResult;

class ServerResultCallback implements ResultCallback2<GLResult> {
    final FaceDetectActivity activity;

    ServerResultCallback(FaceDetectActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onResult(GLResult result) {
        DialogHelper.dismiss();
        // A null result counts as a failure and ends on the 101 path.
        if (result != null && result.isSuccess()) {
            if (result.getSpecific() != null) {
                activity.handleState(1);
            } else {
                activity.handleServerError(result, true, 101);
            }
        } else {
            // Only a failed result whose inner code equals 804 is mapped to 100. Every other
            // failure, including a missing inner result, is mapped to 101.
            if (result != null && result.getResult() != null && result.getResult().getCode() == 804) {
                activity.handleServerError(result, true, 100);
            } else {
                activity.handleServerError(result, true, 101);
            }
        }
    }
}
