/*
 * Fills the area outside a central circle (radius 40% of the shorter side) with the mask colour.
 * When progress is above 0 it also strokes a green arc along the circle's edge, starting at the
 * top and running clockwise in proportion to progress out of 100. One Paint is shared by both, so
 * each draw sets its style and colour before using it.
 */
package com.netease.glfacedetect.video.views.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers the screen with the current light colour, leaving the face circle open; the progress (0 to 100) is drawn
 * as an arc around the circle.
 */
public class CoverageMaskView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int maskColor = Color.WHITE;
    private int progress;

    public CoverageMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 1000x800 view gives a centre of (500, 400) and a radius of 320.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(getWidth(), getHeight()) * 0.4f;
        path.reset();
        path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        canvas.drawPath(path, paint);
        // At 0 or below only the mask is drawn.
        if (progress > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // Width scales with the circle: radius 320 gives a 16 px line centred on the edge, so
            // half of it lies over the mask.
            paint.setStrokeWidth(radius / 20);
            paint.setColor(Color.GREEN);
            // -90 starts at the top; progress 25 sweeps 90 degrees and 100 a full ring.
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90, 360 * progress / 100f, false, paint);
        }
    }
}
