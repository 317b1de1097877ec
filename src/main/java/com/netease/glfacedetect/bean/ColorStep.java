package com.netease.glfacedetect.bean;

import android.graphics.Color;

/**
 * One colour of the light sequence: shown for delay ms, then faded into the next colour over duration ms.
 */
public class ColorStep {
    public int r;
    public int g;
    public int b;
    public long delay;
    public long duration;

    public ColorStep() {
    }

    public ColorStep(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getColor() {
        return Color.rgb(r, g, b);
    }
}
