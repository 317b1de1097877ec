/*
 * Callback for LoopUploadActivity's upload request. It dismisses the loading dialog, then either
 * shows the server-error screen or reports whether the face was recognized.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.callback.ResultCallback2;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.http.result.GLResult;

class LoopUploadCallback implements ResultCallback2<GLResult<Boolean>> {
    final LoopUploadActivity activity;

    LoopUploadCallback(LoopUploadActivity activity) {
        this.activity = activity;
    }

    public void onUploadResult(GLResult<Boolean> e) {
        DialogHelper.dismiss();
        boolean rs = false;
        // Code 804 goes to the server-error screen with retry on. Any other outcome counts as
        // recognized only when the specific value is Boolean true, so a null result or null value
        // gives false.
        if (e != null && e.getResult() != null && e.getResult().getCode() == 804) {
            activity.handleServerError(e, true, 1);
        } else {
            if (e != null && e.getSpecific() != null && e.getSpecific()) {
                rs = true;
            }
            activity.onRecognized(rs);
        }
    }

    @Override
    public void onResult(GLResult<Boolean> result) {
        onUploadResult(result);
    }
}
