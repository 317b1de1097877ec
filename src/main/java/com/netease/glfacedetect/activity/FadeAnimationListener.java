package com.netease.glfacedetect.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

import com.netease.glfacedetect.bean.ColorStep;

/**
 * Fires when a colour's transition ends. It starts the colour on the session and schedules its end
 * after delay milliseconds.
 */
class FadeAnimationListener extends AnimatorListenerAdapter
{

   
    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        Log.d("\u4EBA\u8138\u8BC6\u522B_\u52A8\u753B", (new StringBuilder()).append("\u8FC7\u5EA6\u52A8\u753B\u7ED3\u675F\uFF0C\u5F00\u59CB\u6301\u7EED\u52A8\u753B,item=").append(colorStep.getColor()).append(",").append(colorStep.delay).toString());
        Log.d("\u4EBA\u8138\u8BC6\u522B_\u52A8\u753B", (new StringBuilder()).append("\u8BBE\u7F6E\u989C\u8272").append(activity.currentColorStep().getColor()).toString());
        if(activity.detectSession != null)
            activity.detectSession.startTimeWindow();
        // A fresh task is posted each time, so a delay of 1000 keeps this colour for one
        // second before it advances.
        activity.mainHandler.postDelayed(new ContinueAnimationTask(this), colorStep.delay);
    }
    

    final FaceDetectActivity activity;
    final ColorStep colorStep;

    FadeAnimationListener(FaceDetectActivity faceDetectActivity, ColorStep step)
    {
        this.activity = faceDetectActivity;
        colorStep = step;
    }
}
