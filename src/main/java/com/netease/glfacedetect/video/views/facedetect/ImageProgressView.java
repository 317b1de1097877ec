/*
 * Draws the image as usual, then a green arc running clockwise from the top inside a centred
 * square as wide as the shorter side. The sweep is 360 times progress, so progress is a fraction
 * from 0 to 1.
 */
package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Its image with a ring around it that fills with the progress (0 to 1).
 */
public class ImageProgressView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 30;
        paint.setStrokeWidth(stroke);
        // Bounds are inset by a whole stroke so the line, which is centred on them, stays inside:
        // a 300x300 view gets stroke 10 and an oval from 10 to 290 on each axis.
        float left = (getWidth() - size) / 2 + stroke, top = (getHeight() - size) / 2 + stroke;
        canvas.drawArc(left, top, left + size - 2 * stroke, top + size - 2 * stroke, -90, 360 * progress, false, paint);
    }
}
