package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that leaves room around its content for a drop shadow: the radius on every side, plus the distance below.
 * The popups add both to their measured height.
 */
public class ShadowLayout extends FrameLayout {
    private float shadowRadius;
    private float shadowDistance;

    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        int r = Math.round(shadowRadius);
        setPadding(r, r, r, r + Math.round(shadowDistance));
    }
}
