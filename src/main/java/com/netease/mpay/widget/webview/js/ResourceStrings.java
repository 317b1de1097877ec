/*
 * Looks up a string resource by its name in the app's own package, and returns an empty string
 * when no such resource exists.
 */
package com.netease.mpay.widget.webview.js;

import android.content.Context;

public abstract class ResourceStrings {
    public static String getStringByName(Context context, String name) {
        String result = "";
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            result = context.getString(id);
        }
        return result;
    }
}
