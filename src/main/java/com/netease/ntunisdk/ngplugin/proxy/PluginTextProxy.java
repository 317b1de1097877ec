package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;

/**
 * Texts of a plug-in's screens: the loaded plug-in's text where it has one, else the app's.
 */
public final class PluginTextProxy {
    private PluginTextProxy() {
    }

    public static String getString(Context context, int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        try {
            return context.getString(resId, formatArgs);
        } catch (Exception e) {
            return "";
        }
    }
}
