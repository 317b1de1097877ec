/*
 * Wraps a single drawable in a LayerDrawable that applies a fixed color filter while its state
 * includes pressed and clears the filter otherwise.
 */
package com.netease.mpay.view.widget;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressedStateDrawable extends LayerDrawable {

    protected ColorFilter colorFilter = new PorterDuffColorFilter(0x77333333,PorterDuff.Mode.SRC_ATOP);

    public PressedStateDrawable(Drawable drawable) {
        super(new Drawable[]{drawable});
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isPressed = false;

        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }

        // mutate gives this drawable its own state, so setting the filter does not change other
        // drawables loaded from the same resource.
        mutate();
        if (isPressed) {
            setColorFilter(colorFilter);
        }
        else {
            setColorFilter(null);
        }
        invalidateSelf();

        return super.onStateChange(states);
    }

    /**
     * Returning true makes views pass state changes here; without it onStateChange would not be
     * called.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
}
