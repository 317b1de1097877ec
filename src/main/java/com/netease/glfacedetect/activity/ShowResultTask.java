/*
 * Runnable that, when run, moves the activity into state 3 through handleState.
 */
package com.netease.glfacedetect.activity;

class ShowResultTask implements Runnable
{

    @Override
    public void run()
    {
        activity.handleState(3);
    }

    final FaceDetectActivity activity;

    ShowResultTask(FaceDetectActivity faceDetectActivity)
    {
        activity = faceDetectActivity;
       
    }
}
