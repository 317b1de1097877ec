/*
 * Runnable that releases the activity's detect session and then clears the field, so later null
 * checks skip the released session.
 */
package com.netease.glfacedetect.activity;

class ReleaseDetectorTask implements Runnable
{

    @Override
    public void run()
    {
        // If the field is already null, or release throws, the exception is only printed and the
        // field is not reassigned.
        try
        {
            activity.detectSession.release();
            activity.detectSession = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    final FaceDetectActivity activity;

    ReleaseDetectorTask(final FaceDetectActivity activity)
    {
        this.activity = activity;
       
    }
}
