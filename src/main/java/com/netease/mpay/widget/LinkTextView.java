package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with link spans whose own click is skipped when the tap was on a link: the link span sets the flag before
 * the view's click is performed.
 */
public class LinkTextView extends TextView {
    private boolean linkClicked;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkClicked(boolean clicked) {
        linkClicked = clicked;
    }

    @Override
    public boolean performClick() {
        if (linkClicked) {
            linkClicked = false;
            return true;
        }
        return super.performClick();
    }
}
