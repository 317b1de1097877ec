/*
 * Runnable that closes the current session time window if a session exists and advances to the
 * next colour step, the same steps ContinueAnimationTask takes but without logging.
 */
package com.netease.glfacedetect.activity;

class ResetTask implements Runnable
{

    @Override
    public void run()
    {
        if(activity.detectSession != null)
            activity.detectSession.endTimeWindow();
        activity.nextColorStep();
    }

    final FaceDetectActivity activity;

    ResetTask(FaceDetectActivity faceDetectActivity)
    {
        activity = faceDetectActivity;
       
    }
}
