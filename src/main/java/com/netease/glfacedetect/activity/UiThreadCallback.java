/*
 * BatchConsumer that takes an Integer return code and posts a PromptTextUpdater to the UI thread
 * to refresh the hint text.
 */
package com.netease.glfacedetect.activity;

import com.netease.glfacedetect.utils.BatchConsumer;

class UiThreadCallback  implements BatchConsumer
{


    public boolean  handleCount(final Integer returnCode) {
       
        activity.runOnUiThread(new PromptTextUpdater(this, returnCode));
        // Returns true once the update is posted; the text itself changes later on the UI thread.
        return true;
    }

    @Override
    public boolean accept(final Object o) {
        // A non-Integer argument throws ClassCastException here.
        return  handleCount((Integer)o);
    }

    final FaceDetectActivity activity;
    
   
    UiThreadCallback(final FaceDetectActivity activity)
    {
        this.activity = activity;
        
    }
}
