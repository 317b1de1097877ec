/*
 * UI-thread task that sets the activity's hint text from a return code, but only while the
 * activity is alive, the hint view exists and the state is 1.
 */
package com.netease.glfacedetect.activity;

import android.widget.TextView;

import com.netease.glfacedetect.R;

class PromptTextUpdater implements Runnable
{

    @Override
    public void run()
    {
        // The task is posted from another thread, so by the time it runs the activity may be
        // finishing or the view may be gone; both cases skip the update.
        if(owner.activity.isFinishing())
            return;
        if(owner.activity.hintText == null)
            return;
        // Code 3 selects the please_close string; any other code restores the prompt asking the
        // user to aim at their face.
        if(owner.activity.state == 1)
            if(returnCode.intValue() == 3)
                owner.activity.hintText.setText(owner.activity.getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_close));
            else
                owner.activity.hintText.setText(owner.activity.getResources().getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
       
    }

    final UiThreadCallback owner;

    private final Integer returnCode;


    PromptTextUpdater(final  UiThreadCallback owner, final Integer returnCode){
        this.owner = owner;
        this.returnCode = returnCode;
    }
}
