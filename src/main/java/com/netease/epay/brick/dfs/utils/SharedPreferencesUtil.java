/*
 * Both methods open the same private preferences file on each call. readString gives the default
 * when the key is missing.
 */
package com.netease.epay.brick.dfs.utils;

import android.content.Context;

/**
 * The device fingerprint's preferences ("epay_dfs").
 */
public class SharedPreferencesUtil {
    private static final String NAME = "epay_dfs";

    public static String readString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void writeString(Context context, String key, String value) {
        // apply() writes to disk in the background, so this returns before the value is stored,
        // though later reads of this file already see it.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
