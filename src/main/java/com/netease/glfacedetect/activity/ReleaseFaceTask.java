/*
 * Runnable that releases the activity's face tracker and then clears the field, so the released
 * tracker is not reused.
 */
package com.netease.glfacedetect.activity;

class ReleaseFaceTask implements Runnable
{

    @Override
    public void run()
    {
        // If the tracker is already null, or release throws, the exception is only printed and the
        // field is not reassigned.
        try
        {
            activity.faceTracker.release();
            activity.faceTracker = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    final FaceDetectActivity activity;

    ReleaseFaceTask(FaceDetectActivity faceDetectActivity)
    {
        activity = faceDetectActivity;
       
    }
}
