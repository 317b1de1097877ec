/*
 * Animator update listener that passes each animated value to the activity's person progress view,
 * so the progress bar follows the running ValueAnimator frame by frame.
 */
package com.netease.glfacedetect.activity;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener
{

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // The animator must produce float values; an int animator would throw ClassCastException
        // at this cast.
        Float progress = (Float)animation.getAnimatedValue();
        activity.personProgress.setProgress(progress.floatValue());
    }

    final FaceDetectActivity activity;

    AnimationUpdateListener(FaceDetectActivity faceDetectActivity)
    {
        activity = faceDetectActivity;
       
    }
}
