/*
 * Shows a drawable resource in a view and records the resource id in the view's image tag, the
 * same tag slot ImageRequest uses for URLs. Writing the id there makes any ImageRequest still
 * pending for that view stale, so its late results are discarded.
 */
package com.netease.mpay.widget.media;

import android.content.Context;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.ViewUtils;

public class PlaceholderLoader {
    private final int placeholderResId;

    private boolean clearView;

    private boolean animated;

    public PlaceholderLoader(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        this.animated = true;
        this.clearView = false;
    }

    public PlaceholderLoader setClearView(boolean clearAttribute) {
        this.clearView = clearAttribute;
        return this;
    }

    public PlaceholderLoader setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public void display(final Context context, final String appId, final View view) {
        // The tag holds the id as a decimal string, which never equals a valid URL, so isStale
        // becomes true for earlier loads.
        PlaceholderLoader.setImageTag(view, String.valueOf(placeholderResId));
        ViewUtils.setImageResource(context, view, placeholderResId, animated);
        if (clearView) {
            ViewUtils.clearView(view);
        }
    }

    static Object getImageTag(View view) {
        return view.getTag(R.id.netease_mpay__image_view_tag);
    }

    static void setImageTag(View view, String cacheKey) {
        view.setTag(R.id.netease_mpay__image_view_tag, cacheKey);
    }
}
