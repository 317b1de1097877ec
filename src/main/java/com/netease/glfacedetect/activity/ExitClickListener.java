/*
 * Click handler that ends the detection screen directly, with no dialog to close, returning result
 * code 1401 to the caller.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class ExitClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v){
        activity.setResult(1401);
        activity.finish();
    }

    final FaceDetectActivity activity;

    ExitClickListener(FaceDetectActivity faceDetectActivity){
        activity = faceDetectActivity;
       
    }
}
