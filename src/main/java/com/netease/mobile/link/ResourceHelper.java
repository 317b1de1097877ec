/*
 * Reads colors through a new helper that wraps a context, resolving each color against that
 * context's theme and applying it to text views.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.widget.TextView;

/** The phone binding's resources in a context. */
public final class ResourceHelper {
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static ResourceHelper getInstance(Context context) {
        return new ResourceHelper(context);
    }

    /**
     * getColor with a theme argument exists only from API 23 on.
     */
    public int getColor(int id) {
        return context.getResources().getColor(id, context.getTheme());
    }

    public void setTextColor(TextView view, int id) {
        view.setTextColor(getColor(id));
    }
}
