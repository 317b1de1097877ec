/*
 * Dialog cancel handler that moves the activity into state 5 and then finishes it, so cancelling
 * the dialog ends the whole detection screen.
 */
package com.netease.glfacedetect.activity;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener
{

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.handleState(5);
        activity.finish();
    }

    final FaceDetectActivity activity;

    CancelListener(final FaceDetectActivity activity)
    {
        this.activity = activity;
        
    }
}
