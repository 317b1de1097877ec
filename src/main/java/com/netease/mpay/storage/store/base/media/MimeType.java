package com.netease.mpay.storage.store.base.media;

import android.graphics.Bitmap;

/** The image types a media file of the store is written in. */
public enum MimeType {
    IMAGE_JPEG("image/jpeg", Bitmap.CompressFormat.JPEG);

    public final String value;
    public final Bitmap.CompressFormat format;

    MimeType(String value, Bitmap.CompressFormat format) {
        this.value = value;
        this.format = format;
    }
}
