/*
 * Builds the folder and file paths used by the external file store, under either the app's own
 * external files folder or the shared external storage root.
 */
package com.netease.mpay.storage.store.base;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.except.LoginException;

import java.io.File;

public abstract class StorePaths {

    static String getExtFilePath(Context sharedContext, String[] subdirs, String name, boolean networkShared) {
        // The file path is the base folder, which ends with a separator, plus the name.
        StringBuilder sb = new StringBuilder(getBaseDir(sharedContext, subdirs, networkShared));
        sb.append(name);
        Logger2.d("access ext filename: " + sb.toString());
        return sb.toString();
    }

    public static String getBaseDir(Context sharedContext, String[] subdirs, boolean networkShared) {
        StringBuilder sb = new StringBuilder();

        if (networkShared) {
            String path = Environment.getExternalStorageDirectory().getPath();
            // An empty root path falls back to "/sdcard".
            sb.append(TextUtils.isEmpty(path) ? File.separator + "sdcard" : path)
                    .append(File.separator)
                    .append("netease");
        } else {
            sb.append(sharedContext.getExternalFilesDir("netease").getPath());
        }

        sb.append(File.separator)
                .append("mpay")
                .append(File.separator)
                .append("preference")
                .append(File.separator);
        // Each subfolder is appended with a trailing separator, so one hash entry gives
        // ".../preference/<hash>/".
        if (subdirs != null) {
            for (String subdir : subdirs) {
                sb.append(subdir).append(File.separator);
            }
        }

        return sb.toString();
    }

    static void ensureDir(Context sharedContext, String[] subdirs, boolean networkShared) throws LoginException {
        // Throws before creating anything when the shared root lacks write permission.
        ExtLegacyStore.checkStoragePermission(sharedContext, networkShared);
        new File(getBaseDir(sharedContext, subdirs, networkShared)).mkdirs();
    }

}
