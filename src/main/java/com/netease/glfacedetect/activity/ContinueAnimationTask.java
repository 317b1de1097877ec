/*
 * Delayed task that FadeAnimationListener posts after a colour's fade ends; when it fires it logs
 * the step, closes the session's time window if a session exists, and advances to the next colour
 * step.
 */
package com.netease.glfacedetect.activity;

import android.util.Log;

class ContinueAnimationTask implements Runnable
{


    @Override
    public void run()
    {
        Log.d("\u4EBA\u8138\u8BC6\u522B_\u52A8\u753B", (new StringBuilder()).append("\u6301\u7EED\u52A8\u753B\u7ED3\u675F\uFF0C\u5F00\u59CB\u8FC7\u6E21\u52A8\u753B,item=").append(owner.colorStep.getColor()).append(",").append(owner.colorStep.duration).toString());
        // ReleaseDetectorTask can set the session to null, so the window is closed only when a
        // session is present; the colour sequence advances either way.
        if(owner.activity.detectSession != null)
            owner.activity.detectSession.endTimeWindow();
        owner.activity.nextColorStep();
    }

    final FadeAnimationListener owner;

    ContinueAnimationTask(FadeAnimationListener fadeAnimationListener)
    {
        owner = fadeAnimationListener;
        
    }
}
