package com.netease.mpay.widget;

import android.view.View;

/**
 * A click listener that lets one click through a second (the debounce of {@link ViewUtils.SingleClickListener})
 * and hands it to {@link #onDebouncedClick}. {@link #build()} returns it as the listener to set on a view.
 */
public abstract class DebouncedClickListener extends ViewUtils.SingleClickListener {

    @Override
    protected void onSingleClick(View v) {
        onDebouncedClick(v);
    }

    protected void onDebouncedClick(View v) {
    }

    public DebouncedClickListener build() {
        return this;
    }
}
