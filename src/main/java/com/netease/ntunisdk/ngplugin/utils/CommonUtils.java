package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.content.ContextWrapper;

/** Helpers. */
public class CommonUtils {
    /**
     * Without a skin, views of an AppCompat screen are left to AppCompat's own inflation, which tints them; other
     * screens' views are still created by the plug-in's factory, for the dynamic texts.
     */
    public static boolean skipCreateBySelf(Context context) {
        try {
            Class<?> appCompat = Class.forName("androidx.appcompat.app.AppCompatActivity");
            while (context instanceof ContextWrapper) {
                if (appCompat.isInstance(context)) {
                    return true;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        } catch (ClassNotFoundException e) {
            // no AppCompat in the app
        }
        return false;
    }
}
