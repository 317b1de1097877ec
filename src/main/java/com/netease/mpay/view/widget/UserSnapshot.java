/*
 * Renders a text string onto a template image drawn from a layout that includes the game icon. The
 * template is made once per cached instance. The instance is held through a SoftReference, so the
 * garbage collector may drop it under memory pressure, and getInstance then builds a new one.
 * renderText copies the template, centres the text on it, and scales the result down on screens
 * with density above 2.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.GameIconLoader;

import java.lang.ref.SoftReference;

public class UserSnapshot {
    private int width;
    private int height;

    private float scale;
    private int textSize;

    private int textPositionY;
    private Bitmap snapshot;
    private Paint textPaint;

    /**
     * Raw SoftReference; getInstance casts its referent back to UserSnapshot.
     */
    private static SoftReference cachedInstance;

    private UserSnapshot(Context context) {
        Logger2.d("create UserSnapshoot");
        RelativeLayout root = new RelativeLayout(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.netease_mpay__guest_id_snapshoot, root, true);
        Resources res = context.getResources();
        width = res.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_width);
        height = res.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_height);
        // Caps the output at density 2. At density 3, scale is 2/3, so renderText shrinks a
        // 300-pixel width to 200. At density 2 or below, scale stays 1.
        scale = res.getDisplayMetrics().density > 2.0f ? 2.0f / res.getDisplayMetrics().density : 1.0f;
        textSize = res.getDimensionPixelSize(R.dimen.netease_mpay__font_18);
        textPositionY = res.getDimensionPixelSize(R.dimen.netease_mpay__user_snapshoot_text_position_y);

        root.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // The root is measured without constraints and laid out at its measured size. The bitmap
        // below takes that size, not width and height directly.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        Drawable iconDrawable = GameIconLoader.loadIcon(context);
        ImageView gameIconView = root.findViewById(R.id.netease_mpay__app_icon);
        if (iconDrawable != null) {
            gameIconView.setImageDrawable(iconDrawable);
            gameIconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the layout does not shift when no icon loads.
            gameIconView.setVisibility(View.INVISIBLE);
        }
        // RGB_565 has no alpha channel, so the template is opaque.
        snapshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.RGB_565);
        root.draw(new Canvas(snapshot));

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setColor(ContextCompat.getColor(context, R.color.netease_mpay__font_h12));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);

    }

    public synchronized static UserSnapshot getInstance(Context context) {
        if (cachedInstance == null || cachedInstance.get() == null) {
            // Synchronized, so concurrent callers share one instance. A cleared reference triggers
            // a rebuild with the context given in that call.
            cachedInstance = new SoftReference(new UserSnapshot(context));
        }
        return (UserSnapshot)cachedInstance.get();
    }

    /**
     * Returns null when there is no template, or when drawing or scaling throws; any throwable is
     * logged.
     */
    public Bitmap renderText(String text) {
        if (snapshot == null) {
            return null;
        }
        try {
            Bitmap mutable = Bitmap.createBitmap(snapshot);
            Canvas canvas = new Canvas(mutable);
            float firstLength = textPaint.measureText(text);

            // Centres the text within width. For width 300 and text 100 wide, startX is 100. Text
            // at least as wide as width starts at 0 and is clipped at the right edge.
            float startX = firstLength >= width ? 0 : ((width - firstLength) / 2.0f);
            canvas.drawText(text, startX, (float)textPositionY, textPaint);

            Bitmap copy = mutable;
            // Scaling happens only when scale is below 1, which means the density is above 2.
            if (scale < 1.0f) {
                copy = Bitmap.createScaledBitmap(copy, (int)(width * scale),
                        (int)(height * scale), true);
            }
            return copy;
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        return null;
    }
}
