/*
 * Pairs a bitmap with a string key; the media store embeds encrypted bytes into the bitmap.
 */
package com.netease.mpay.storage.store.base;

import android.graphics.Bitmap;

public class BitmapEntry {
    Bitmap image;
    String key;

    public BitmapEntry(Bitmap bitmap, String displayNameKey) {
        this.image = bitmap;
        this.key = displayNameKey;
    }
}
