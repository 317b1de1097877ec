/*
 * Confirm-button handler for the camera permission dialog: records in private preferences that the
 * camera check was shown, closes the dialog, then asks the activity to request permissions.
 */
package com.netease.glfacedetect.activity;

import android.content.Context;
import android.view.View;

import com.netease.glfacedetect.dialog.ConfirmDialog;

class CameraPermissionClickListener implements View.OnClickListener{

     @Override
     public void onClick(View v)
    {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the click is not blocked.
        activity.getSharedPreferences("gl_face_detect_sdk", Context.MODE_PRIVATE).edit().putBoolean("gl_face_detect_sdk_has_check_camera", true).apply();
        dialog.dismiss();
        activity.requestPermissions();
    }

    final FaceDetectActivity activity;
    final ConfirmDialog dialog;

    CameraPermissionClickListener(FaceDetectActivity faceDetectActivity, ConfirmDialog confirmDialog){
        this.activity = faceDetectActivity ;
        dialog = confirmDialog;
       
    }
}
