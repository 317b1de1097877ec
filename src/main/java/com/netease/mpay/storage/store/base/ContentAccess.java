package com.netease.mpay.storage.store.base;

import android.os.Build;

/** Whether the media content of other apps can be reached by URI (from Android 10 on). */
public class ContentAccess {
    public static boolean isUnavailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
