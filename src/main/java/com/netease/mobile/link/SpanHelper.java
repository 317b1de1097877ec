/*
 * Puts ClickSpans on a text and makes the TextView deliver taps to them; each span carries its own
 * range, colour, underline choice and click listener.
 */
package com.netease.mobile.link;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/** Text with clickable parts. */
public final class SpanHelper {
    /**
     * Each span's start and end are character offsets into text; a range past its length makes
     * setSpan throw.
     */
    public static void applyClickSpan(TextView view, String text, ClickSpan... spans) {
        SpannableString spannable = new SpannableString(text);
        for (ClickSpan span : spans) {
            spannable.setSpan(span, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        // Without this movement method the spans only draw, and taps never reach their onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static final class ClickSpan extends ClickableSpan {
        public final int start;
        public final int end;
        private final int color;
        private final boolean underline;
        private final View.OnClickListener listener;

        public ClickSpan(int start, int end, int color, boolean underline, View.OnClickListener listener) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.underline = underline;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
            paint.setUnderlineText(underline);
        }
    }
}
