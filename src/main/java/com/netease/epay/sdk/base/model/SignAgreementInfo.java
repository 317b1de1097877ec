/*
 * toLinkableText builds one SpannableStringBuilder: the prefix as plain text, then each
 * agreement's bracketed title with a click span and a color span over the same range. The click
 * spans respond only in a TextView that uses a LinkMovementMethod. An empty list gives the prefix
 * alone.
 */
package com.netease.epay.sdk.base.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

/**
 * An agreement the user signs: its title and page.
 */
public class SignAgreementInfo {
    public String title;
    public String url;

    /** The prefix, then each agreement's title as a link to its page. */
    public static CharSequence toLinkableText(Context context, String prefix, List<SignAgreementInfo> agreements, int colorRes) {
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        for (SignAgreementInfo agreement : agreements) {
            // Each span covers the brackets too. With the prefix "同意" (length 2) and the title
            // "A", the span runs from 2 to 5.
            int start = text.length();
            text.append("《").append(agreement.title).append("》");
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the url in whatever app handles ACTION_VIEW, started from the tapped
                    // view's context.
                    widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(agreement.url)));
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colors the same range as the link, brackets included, using the colorRes resolved by
            // the given context.
            text.setSpan(new ForegroundColorSpan(context.getColor(colorRes)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
