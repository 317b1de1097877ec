/*
 * Rounds bitmaps with BitmapUtils.roundBitmap; key 2 keeps its cached results apart from
 * untransformed ones, which use 1.
 */
package com.netease.mpay.widget.media;

import android.graphics.Bitmap;

import com.netease.mpay.widget.BitmapUtils;

public class DelegatingBitmapTransform implements BitmapTransform {
    @Override
    public Bitmap transform(Bitmap bitmap) {
        return BitmapUtils.roundBitmap(bitmap);
    }

    @Override
    public int getKey() {
        return 2;
    }
}
