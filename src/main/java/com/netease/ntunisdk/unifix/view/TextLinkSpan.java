/*
 * Abstract clickable span carrying a text string. Subclasses supply onClick, and Alerter2 passes
 * it on to HtmlTextHelper.
 */
package com.netease.ntunisdk.unifix.view;

import android.text.style.ClickableSpan;

public abstract class TextLinkSpan extends ClickableSpan {
    String text;

    private String getText() {
        return this.text;
    }

    private void setText(String str) {
        this.text = str;
    }
}
