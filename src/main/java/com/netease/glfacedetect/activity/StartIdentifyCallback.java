/*
 * Handles the procedure-check response triggered by the identify button.
 */
package com.netease.glfacedetect.activity;

import android.content.Intent;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.http.result.GLResult;

class StartIdentifyCallback implements ResultCallback2<GLResult<Boolean>> {
    final SDKEntryActivity activity;

    StartIdentifyCallback(SDKEntryActivity activity) {
        this.activity = activity;
    }

    public void onStartResult(GLResult<Boolean> e) {
        DialogHelper.dismiss();
        // On success it opens FaceDetectActivity with request code 1, whose result returns to
        // SDKEntryActivity.onActivityResult. On failure it shows the server-error screen without
        // retry.
        if (e.isSuccess()) {
            //准备跳转
            Intent intent = new Intent(activity, FaceDetectActivity.class);
            activity.startActivityForResult(intent, 1);
        } else {
            activity.handleServerError(e, false, 1);
        }
    }

    @Override
    public void onResult(GLResult<Boolean> result) {
        onStartResult(result);
    }
}
