/*
 * Click handler that marks the host activity as waiting to resume by setting its pendingResume
 * flag when the view is tapped.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class AgreeClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v){
        activity.pendingResume = true;
    }

    final FaceDetectActivity activity;

    AgreeClickListener(FaceDetectActivity faceDetectActivity){
        activity = faceDetectActivity;
        
    }
}
