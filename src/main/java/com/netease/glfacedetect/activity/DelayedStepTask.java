/*
 * Runnable holding a step value; when run, it acts on the activity's current state and then clears
 * sessionActive.
 */
package com.netease.glfacedetect.activity;

class DelayedStepTask implements Runnable
{

    @Override
    public void run()
    {
        // In state 1, a non-zero step shows that tip and step 0 moves to state 2; in state 3, a
        // non-zero step moves to state 5; all other cases leave the state unchanged.
        if(activity.state == 1)
        {
            if(step != 0)
                activity.showTip(step);
            else
                activity.handleState(2);
        } else
        if(activity.state == 3 && step != 0)
            activity.handleState(5);
        // Cleared whichever branch ran, including when none did.
        activity.sessionActive = false;
    }

    final FaceDetectActivity activity;
    
  

    DelayedStepTask(final FaceDetectActivity activity, final int step ){
        this.activity = activity;
        this.step = step;
    }

    final  int step;
}
