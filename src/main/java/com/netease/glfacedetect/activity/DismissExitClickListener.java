/*
 * Exit button handler for a confirm dialog: closes the dialog first, then sets result code 1401
 * and finishes the activity.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

import com.netease.glfacedetect.dialog.ConfirmDialog;

class DismissExitClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v)
    {
        // The dialog is closed before the activity finishes, so it is not left showing on a
        // closing window.
        dialog.dismiss();
        activity.setResult(1401);
        activity.finish();
    }

    final FaceDetectActivity activity;
    final ConfirmDialog dialog;

    DismissExitClickListener(FaceDetectActivity faceDetectActivity, ConfirmDialog confirmDialog){
        this.activity= faceDetectActivity;
        dialog = confirmDialog;
        
    }
}
