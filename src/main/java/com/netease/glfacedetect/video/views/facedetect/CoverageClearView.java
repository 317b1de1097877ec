/*
 * Paints the whole view white, and after setClearVisible(true) leaves a transparent circle in the
 * middle, centred, with a radius of 40% of the shorter side. The hole comes from filling the
 * inverse of a circle path. Each setter call invalidates, so onDraw repaints with the new state.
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
 * A white cover over the camera preview with the face circle cut out while the circle is to be seen.
 */
public class CoverageClearView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean clearVisible;

    public CoverageClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setClearVisible(boolean visible) {
        clearVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset on every draw because, with even-odd filling, a circle added a second time would
        // cancel the hole.
        path.reset();
        if (clearVisible) {
            // Inverse filling covers everything outside the circle, so the circle stays open: a
            // 1000x800 view gets a hole of radius 320.
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) * 0.4f, Path.Direction.CW);
            canvas.drawPath(path, paint);
        } else {
            canvas.drawPaint(paint);
        }
    }
}
