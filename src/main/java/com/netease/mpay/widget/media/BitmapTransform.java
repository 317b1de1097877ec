/*
 * Post-processes loaded bitmaps; getKey keeps each transform's cache entries apart.
 */
package com.netease.mpay.widget.media;

import android.graphics.Bitmap;

public interface BitmapTransform {
    Bitmap transform(final Bitmap bitmap);

    int getKey();
}
