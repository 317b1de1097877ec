/*
 * Receives the face info generation result. It always closes the progress dialog first. It then
 * either reports the failure, or cancels the pending restart timeout and opens the upload screen
 * with the session id and both tokens.
 */
package com.netease.glfacedetect.activity;

import com.netease.cc.common.log.CLog;
import com.netease.glfacedetect.dialog.DialogHelper;
import com.netease.glfacedetect.toast.ToastUtil2;
import com.netease.glfacedetect.utils.FaceResultListener;

/**
* 人脸信息生成结果回调
* */
 class FaceInfoCallback implements  FaceResultListener{
    final FaceDetectActivity activity; 
    

    FaceInfoCallback(FaceDetectActivity faceDetectActivity){
       this.activity = faceDetectActivity;
    }

    @Override
    public void  onFaceResult(boolean isSuc, String faceInfoToken)
    {
        DialogHelper.dismiss();
        
      
        // On failure a toast is shown and the activity moves to state 5; nothing is uploaded.
        if(!isSuc)
        {
            ToastUtil2.show(activity, "人脸信息生成失败");
            activity.handleState(5);
            return;
        }
        
        CLog.i("FaceDetectLog","FaceDetectActivity restartTask remove");
        // Removing restartTask stops any queued timeout from firing while the upload screen is
        // running.
        activity.mainHandler.removeCallbacks(activity.restartTask);
        LoopUploadActivity.start(activity, activity.viewModel.getSessionId(), activity.faceToken, faceInfoToken, 100);
    }
}
