/*
 * Turns HTML into styled text for a TextView, and hands the first link in it to a given span:
 * parse builds the spanned text, and setText swaps that link's URLSpan for the span over the same
 * range, then turns on link clicks.
 */
package com.netease.ntunisdk.unifix.view;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

/** Shows a dialog message written in HTML: its link goes to the dialog's link span, which gets the link's address. */
final class HtmlTextHelper {
    private HtmlTextHelper() {
    }

    static CharSequence parse(String html) {
        // A null html becomes the empty string, so Html.fromHtml always gets a string.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    static void setText(CharSequence text, TextView view, TextLinkSpan linkSpan) {
        SpannableString spannable = new SpannableString(text);
        URLSpan[] links = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Only the first link is swapped, and the other links keep their URLSpan. With a null
        // linkSpan, every link is left as it is.
        if (linkSpan != null && links.length > 0) {
            URLSpan link = links[0];
            int start = spannable.getSpanStart(link);
            int end = spannable.getSpanEnd(link);
            spannable.removeSpan(link);
            linkSpan.text = link.getURL();
            spannable.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        // Without LinkMovementMethod, taps on the text never reach the link spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
