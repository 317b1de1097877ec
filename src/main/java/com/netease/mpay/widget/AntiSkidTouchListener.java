/*
 * A touch listener that swallows the release of any gesture that slid sideways more than 40 dp, so
 * the view's own click handling does not fire for it.
 */
package com.netease.mpay.widget;

import android.view.MotionEvent;
import android.view.View;

import com.netease.mpay.Logger2;

public class AntiSkidTouchListener implements View.OnTouchListener {
    private boolean moving;
    private float downX;
    private float downY;
    /**
     * Computed once, when the class loads.
     */
    private final static int TOUCH_SLOP = ViewUtils.dpToPx(40.0F);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal travel counts; vertical drags never set moving. The pressed
                // state is cleared so the view stops looking pressed.
                if (Math.abs(event.getX() - downX) > TOUCH_SLOP) {
                    view.setPressed(false);
                    moving = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger2.d("AntiSkidTouchListener: onTouchEvent: ACTION_UP isMoving: " + moving);
                // Returning true consumes ACTION_UP, so the view's onTouchEvent never sees it and
                // no click is performed.
                if (moving) {
                    return true;
                }
        }
        return false;
    }
}
