/*
 * Timeout task that opens the result screen with code 1403 and a retry message, moves the activity
 * to state 5, and removes any pending posts of restartTask.
 */
package com.netease.glfacedetect.activity;

import com.netease.cc.common.log.CLog;

class RestartTimeoutTask implements Runnable
{

    @Override
    public void run()
    {
        CLog.i("FaceDetectLog","FaceDetectActivity restartTask run");
        FaceDetectResultActivity.start(activity, 3, 1403, "已超时，请重试",true,100);
        activity.handleState(5);
        // Dropping queued posts of restartTask keeps the timeout screen from being opened a second
        // time.
        activity.mainHandler.removeCallbacks(activity.restartTask);
    }

    final FaceDetectActivity activity;


    RestartTimeoutTask(FaceDetectActivity faceDetectActivity)
    {
        activity = faceDetectActivity;
        
    }
}
