/*
 * Stand-in for the NOS upload SDK's (com.netease.cloud.nos.android) store of upload contexts, kept in the app's
 * preferences.
 */
package com.netease.cloud.nos.android.utils;

import android.content.Context;

public class Util {
    private static final String PREFERENCES = "nos_upload_contexts";

    public static String getData(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setData(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
