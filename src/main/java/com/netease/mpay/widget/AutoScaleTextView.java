/*
 * A TextView that shrinks its text size to fit the width between its paddings, down to a minimum,
 * and ellipsizes at the end when even the minimum is too wide. While autoScale is on, layout and
 * text changes post an adjustment. adjustTextSize measures the text, scales the size and records
 * the text and width, so a later pass with nothing changed does nothing. The setTextSize overrides
 * keep currentTextSize in step, so each resize made here becomes the base for the next
 * measurement.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;

public class AutoScaleTextView extends TextView{
    private float minTextSize;
    private float originalTextSize;
    private float currentTextSize;
    private TextUtils.TruncateAt originalEllipsize;
    /**
     * Off for views built in code with no attributes; views created with attributes default to on.
     */
    private boolean autoScale = false;
    private String lastText;
    /**
     * -1 never equals a real width, so the first adjustment is never skipped.
     */
    private float lastAvailableWidth = -1;

    private void initAttributes(Context context, AttributeSet attrs){
        originalTextSize = getTextSize();
        originalEllipsize = getEllipsize();
        Logger2.d("AutoScaleTextView: originalTextSize(init): " + originalTextSize);
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The default minimum is 8 scaled pixels; with scaledDensity 3 that is 24 px.
        minTextSize = 8 * scaledDensity;
        currentTextSize = originalTextSize;

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
            minTextSize = arr.getDimension(R.styleable.AutoScaleTextView_minTextSize, minTextSize);
            autoScale = arr.getBoolean(R.styleable.AutoScaleTextView_autoScale, true);
            arr.recycle();
        }
    }

    private void adjustTextSize() {
        Logger2.d("AutoScaleTextView: " + hashCode() + " adjustTextSizeImpl");
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        String text = getText().toString();

        Paint textPaint = new Paint();
        textPaint.setTextSize(currentTextSize);
        float textWidth = textPaint.measureText(text);

        // Skips only when the text and width are unchanged and the text already fits at the
        // current size.
        if (text.equals(lastText) && availableWidth == lastAvailableWidth && textWidth <= availableWidth) {
            // nothing changed, do nothing
            return;
        }

        lastText = text;
        lastAvailableWidth = availableWidth;

        Logger2.d("AutoScaleTextView: " + hashCode() + " text: " + text + ", textWidth: " + textWidth + ", availableWidth: " + availableWidth);
        // Scales by the ratio of free width to measured width, in float: 40 px text that measures
        // 300 px in 240 px of space becomes 32 px, then is clamped to the minimum.
        if (textWidth > availableWidth) {
            // text too long, scale down textsize
            float targetSize = currentTextSize * (availableWidth / textWidth);
            targetSize = Math.max(targetSize, minTextSize);
            // This goes through the override, so currentTextSize becomes the reduced size and
            // later passes start from it rather than from the original.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, targetSize);

            textPaint.setTextSize(targetSize);
            float newTextWidth = textPaint.measureText(text);
            // The text is measured again at the clamped size, and the end is ellipsized only when
            // even that still overflows.
            if (newTextWidth > availableWidth) {
                Logger2.d("AutoScaleTextView: " + hashCode() + " text: " + text + ", still too long, TruncateAt the END");
                setEllipsize(TextUtils.TruncateAt.END);
            } else {
                setEllipsize(null);
            }
        } else {
            // Text that fits keeps its current size, which may already be reduced; it does not
            // grow back until resetTextSize is called.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            setEllipsize(null);
        }
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (autoScale) {
            scheduleAdjust();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (autoScale) {
            scheduleAdjust();
        }
    }

    /**
     * Restores the size and ellipsize captured at construction; because this goes through the
     * override, currentTextSize is reset too.
     */
    public void resetTextSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        setEllipsize(originalEllipsize);
    }

    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        if (autoScale) {
            scheduleAdjust();
        } else {
            resetTextSize();
        }
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        if (autoScale) {
            scheduleAdjust();
        }
    }

    @Override
    public void setTextSize(float size) {
        currentTextSize = size;
        super.setTextSize(size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Converted to pixels so that currentTextSize compares directly with widths measured in
        // pixels.
        currentTextSize = TypedValue.applyDimension(unit, size,
                getContext().getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
    }

    // Constructors
    public AutoScaleTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void scheduleAdjust() {
        // Posted, so adjustTextSize runs later on the UI thread rather than inside onLayout or
        // onTextChanged.
        post(new Runnable() {
            @Override
            public void run() {
                adjustTextSize();
            }
        });
    }
}
