/*
 * A headless activity. onCreate copies each picked content URI into cacheDir/piclib, sets the
 * result and finishes at once. Each copy is named after the current time, its position in the list
 * and an extension taken from the provider's MIME type. The caller's "json" extra is echoed back
 * in both the success and the error result, so the caller can match the answer to its request.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies the media that the user picked (extra "photoPickUris") into the app's cache, where the game can open
 * them, and returns their paths: result code RES_CODE with "code" 0 and "paths", or "code" -999 and "error".
 */
public class PicLibActivity extends Activity {
    private static final String TAG = "PicLibActivity";
    /**
     * Used for success and failure alike, so the "code" extra is what tells them apart.
     */
    public static final int RES_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent().putExtra("json", getIntent().getStringExtra("json"));
        try {
            ArrayList<String> uris = getIntent().getStringArrayListExtra("photoPickUris");
            if (uris == null || uris.isEmpty()) {
                // An absent or empty list is reported as an error result.
                throw new IllegalArgumentException("no media");
            }
            File dir = new File(getCacheDir(), "piclib");
            dir.mkdirs();
            ArrayList<String> paths = new ArrayList<>();
            for (String uri : uris) {
                // Using the list position as the index keeps names distinct when several copies
                // fall in the same millisecond. One failed copy turns the whole result into -999,
                // and earlier copies stay in the cache.
                paths.add(copy(Uri.parse(uri), dir, paths.size()).getPath());
            }
            data.putExtra("code", 0).putStringArrayListExtra("paths", paths);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "copy: " + e);
            data.putExtra("code", -999).putExtra("error", String.valueOf(e));
        }
        setResult(RES_CODE, data);
        // Finishes in onCreate, so the activity never shows any UI.
        finish();
    }

    /** The media's type, null when its provider does not say. */
    private String type(Uri uri) {
        try {
            return getContentResolver().getType(uri);
        } catch (Exception e) {
            // A provider that throws is treated like one that gives no type.
            return null;
        }
    }

    private File copy(Uri uri, File dir, int index) throws Exception {
        // The MIME type sets the suffix, for example image/jpeg gives jpg. With no extension the
        // file is saved without one.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type(uri));
        // For example <millis>_1.png for the second media item.
        File file = new File(dir, System.currentTimeMillis() + "_" + index + (ext == null ? "" : "." + ext));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }
}
