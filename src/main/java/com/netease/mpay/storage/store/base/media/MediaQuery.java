package com.netease.mpay.storage.store.base.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Finds the store's picture file among the device's shared pictures by its display name. */
public class MediaQuery {

    /** Which files of the name count, and which of two is the better one. */
    public interface Validator {
        boolean isValid(String contentDisplayName);

        int compare(String contentDisplayName1, String contentDisplayName2);
    }

    public static class Result {
        public final Uri uri;
        public final String displayName;

        Result(Uri uri, String displayName) {
            this.uri = uri;
            this.displayName = displayName;
        }
    }

    private final ContentResolver resolver;

    public MediaQuery(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** The best valid file whose display name ends with the media name, or null. */
    public Result find(String mediaName, Validator validator) {
        Result best = null;
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"%" + mediaName + "%"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (validator.isValid(name) && (best == null || validator.compare(name, best.displayName) > 0)) {
                    best = new Result(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), name);
                }
            }
        } catch (RuntimeException e) {
            return best;
        }
        return best;
    }
}
