/*
 * Recording listener that, once the camera reports ready, closes the shared progress dialog and
 * asks the activity to release its detector.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.video.cameraview.RecordListener;

 class CameraCallback implements RecordListener{
    final FaceDetectActivity activity;

    CameraCallback(FaceDetectActivity faceDetectActivity){
        activity = faceDetectActivity;
        
    }

    @Override
    public void  onCameraReady()
    {
        DialogHelper.dismiss();
        activity.releaseDetector();
    }
    
   
}
