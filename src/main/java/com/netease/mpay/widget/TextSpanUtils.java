/*
 * Builds a SpannableString from plain text and a list of SpanAction items, then puts it into a
 * TextView. ClickSpanItem marks a range as coloured, underlined, optionally bold and clickable.
 * ImageSpanItem replaces one character with a drawable centred on the text line, and makes it
 * clickable when it has a listener. setSpannableText applies the actions in order and turns on
 * LinkMovementMethod only when an applied action counts as clickable, since ClickableSpans get
 * taps only through a movement method.
 */
package com.netease.mpay.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public abstract class TextSpanUtils {

    private static class LinkSpan extends ClickableSpan {

        private final int color;
        private final View.OnClickListener listener;
        private final boolean bold;

        private final boolean underline;

        LinkSpan(int color, View.OnClickListener listener, boolean bold, boolean underline) {
            this.color = color;
            this.listener = listener;
            this.bold = bold;
            this.underline = underline;
        }

        @Override
        public void onClick(View widget) {
            // A LinkTextView is told through setLinkClicked(true) before the listener runs.
            if (widget instanceof LinkTextView) {
                ((LinkTextView) widget).setLinkClicked(true);
            }
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Fake bold is only switched on when bold is set. Otherwise the paint's bold setting
            // is left alone.
            ds.setColor(this.color);
            if (bold) {
                ds.setFakeBoldText(true);
            }
            ds.setUnderlineText(underline);
        }
    }

    public interface SpanAction {
        boolean applySpan(SpannableString spannable);
    }

    public static class ClickSpanItem implements SpanAction {
        int start;
        int end;
        int color;
        View.OnClickListener listener;
        boolean bold;

        public ClickSpanItem(int start, int end, int color, View.OnClickListener listener) {
            this(start, end, color, listener, false);
        }

        @Override
        public boolean applySpan(SpannableString spannable) {
            // An empty or reversed range, or a null listener, applies nothing and returns false.
            // Indices outside the text make setSpan throw IndexOutOfBoundsException.
            if (end > start && listener != null) {
                spannable.setSpan(new LinkSpan(color, listener, bold, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
            return false;
        }

        public ClickSpanItem(int start, int end, int color, View.OnClickListener listener, boolean bold) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.listener = listener;
            this.bold = bold;
        }
    }

    private static class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Drawable d) {
            super(d, ALIGN_BASELINE);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Finds the vertical middle of the line's glyph box (ascent is negative). With y=100,
            // ascent=-40 and descent=10, the middle is (110+60)/2 = 85.
            int baseline = (y + fontMetricsInt.descent + y
                    + fontMetricsInt.ascent) / 2;
            // The bounds start at 0, so bottom is the icon height. A 30-pixel icon with the middle
            // at 85 is drawn from 70 to 100.
            canvas.translate(x, baseline - drawable.getBounds().bottom / 2);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public static class ImageSpanItem implements SpanAction {
        int start;
        Drawable icon;
        int width;
        int height;
        View.OnClickListener listener;

        public ImageSpanItem(int start, Drawable icon, int width, int height, View.OnClickListener listener) {
            this.start = start;
            this.icon = icon;
            this.width = width;
            this.height = height;
            this.listener = listener;
        }

        @Override
        public boolean applySpan(SpannableString spannable) {
            // start must be the index of a character, and the image replaces exactly that one
            // character.
            if (start < 0 || start >= spannable.length()) {
                return false;
            }
            // The bounds are set on the drawable instance that was passed in.
            icon.setBounds(0, 0, width, height);
            ImageSpan imageSpan = new CenteredImageSpan(icon);
            spannable.setSpan(imageSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (listener != null) {
                // A second span over the same character handles taps. Its empty updateDrawState
                // keeps link colour and underline off the image.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof LinkTextView) {
                            ((LinkTextView) v).setLinkClicked(true);
                        }
                        listener.onClick(v);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // do nothing
                    }
                };
                spannable.setSpan(clickableSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Returns true only when the image is clickable. An image with no listener is
                // still drawn, but returns false.
                return true;
            }
            return false;
        }
    }

    public static void setSpannableText(TextView v, String text, List<? extends SpanAction> actions) {
        // A null or empty list sets plain text and leaves the movement method as it was.
        if (actions == null || actions.size() < 1) {
            v.setText(text);
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        boolean hasClickAction = false;
        for (SpanAction action : actions) {
            if (action == null) {
                continue;
            }
            boolean isAction = action.applySpan(spannableString);
            // Actions that applied nothing are not counted. Once a clickable action is found,
            // later actions are only applied.
            if (!isAction || hasClickAction) {
                continue;
            }
            ClickSpanItem clickSpanItem = null;
            ImageSpanItem imageSpanItem = null;
            if (action instanceof ClickSpanItem) {
                clickSpanItem = (ClickSpanItem) action;
            } else if (action instanceof ImageSpanItem) {
                imageSpanItem = (ImageSpanItem) action;
            }
            // Counts as clickable: an applied ClickSpanItem, an ImageSpanItem with a listener, or
            // any other SpanAction type that returned true.
            if (clickSpanItem != null || (imageSpanItem != null && imageSpanItem.listener != null)
                    || (clickSpanItem == null && imageSpanItem == null)) {
                hasClickAction = true;
            }
        }
        v.setText(spannableString);
        // The movement method is only ever set, never cleared, so a reused TextView keeps one set
        // earlier.
        if (hasClickAction) {
            v.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setSpannableText(TextView v, String text, SpanAction... actions) {
        // Passing no actions gives an empty list, so plain text is set.
        setSpannableText(v, text, Arrays.asList(actions));
    }
}
