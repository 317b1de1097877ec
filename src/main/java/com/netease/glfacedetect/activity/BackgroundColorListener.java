/*
 * On each frame of a colour animation, applies the animated colour to the activity's coverage
 * mask, then picks the hint text colour from the background view's current colour.
 */
package com.netease.glfacedetect.activity;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

class BackgroundColorListener implements ValueAnimator.AnimatorUpdateListener
{
    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Requires an animator that produces Integer values, such as ARGB colours; any other value
        // type throws ClassCastException.
        Integer color = (Integer)animation.getAnimatedValue();
        activity.coverageMask.setMaskColor(color.intValue());
        Drawable drawable = activity.backgroundView.getBackground();
        // Only ColorDrawable backgrounds are inspected; any other or null background leaves the
        // hint colour unchanged.
        if(drawable instanceof ColorDrawable)
        {
            ColorDrawable colorDrawable = (ColorDrawable)drawable;
            // Only an exact match with opaque white passes true; any other colour, even a
            // near-white one, passes false.
            if(colorDrawable.getColor() == Color.WHITE)
                activity.setHintColor(true);
            else
                activity.setHintColor(false);
        }
       
    }

    final FaceDetectActivity activity;
    BackgroundColorListener(FaceDetectActivity faceDetectActivity)
    {
        activity = faceDetectActivity;
       
    }
}
