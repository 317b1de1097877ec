/*
 * Lays out a page's title bar as one row of text views: back, logo, title, subtitle, action and
 * close, in that order. The setters change a single item's text, listener or visibility.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page's title bar: back, logo, title with its subtitle, an action and close.
 */
public class FragmentTitleBar extends LinearLayout {
    private final TextView back;
    private final TextView logo;
    private final TextView title;
    private final TextView subtitle;
    private final TextView action;
    private final TextView close;

    public FragmentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of these calls is the order from left to right.
        back = add("返回");
        logo = add("网易支付");
        title = add(null);
        subtitle = add(null);
        action = add(null);
        // The action stays hidden until setAction gives it a text and makes it visible.
        action.setVisibility(GONE);
        close = add("关闭");
    }

    private TextView add(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // The padding is in pixels, as setPadding takes them.
        view.setPadding(8, 8, 8, 8);
        addView(view);
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    /**
     * GONE, unlike INVISIBLE, also frees the item's space in the row.
     */
    public void setSubtitleShow(boolean show) {
        subtitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLogoVisibility(boolean show) {
        logo.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBackShow(boolean show) {
        back.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseShow(boolean show) {
        close.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBackListener(View.OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void setAction(String text, View.OnClickListener listener) {
        action.setText(text);
        action.setOnClickListener(listener);
        action.setVisibility(VISIBLE);
    }
}
