package com.netease.mpay.storage.store.base.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A picture that carries data: the image's file, then the data, its length and a marker. Viewers
 * show the picture; extract gets the data back.
 */
public class MediaImage {
    private static final byte[] MARKER = {'M', 'P', 'A', 'Y'};

    private final MimeType type;
    private final Bitmap image;

    public MediaImage(MimeType type, Bitmap image) {
        this.type = type;
        this.image = image;
    }

    /** The picture's file alone. */
    public byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(type.format, 90, out);
        return out.toByteArray();
    }

    public byte[] embed(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] picture = toBytes();
        out.write(picture, 0, picture.length);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(MARKER, 0, MARKER.length);
        return out.toByteArray();
    }

    /** The data a picture file carries, or null if it carries none. */
    public static byte[] extract(byte[] file) {
        int end = file == null ? 0 : file.length - MARKER.length;
        if (end < 4 || !Arrays.equals(Arrays.copyOfRange(file, end, file.length), MARKER)) {
            return null;
        }
        int length = ByteBuffer.wrap(file, end - 4, 4).getInt();
        if (length < 0 || length > end - 4) {
            return null;
        }
        return Arrays.copyOfRange(file, end - 4 - length, end - 4);
    }
}
