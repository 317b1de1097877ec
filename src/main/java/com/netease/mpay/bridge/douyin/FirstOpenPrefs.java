/*
 * Keeps a first-open flag in a private SharedPreferences file; it reads true until setFirstOpen
 * stores false, while a null context makes reads return false and writes do nothing.
 */
package com.netease.mpay.bridge.douyin;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class FirstOpenPrefs {
    /**
     * 更新是否是第一次打开标志
     */
    public static void setFirstOpen(Context context, boolean isFirstOpen) {
        SharedPreferences preferences = getPrefs(context);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_first_open", isFirstOpen);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    //判断是否是第一次打开
    public static boolean isFirstOpen(Context context) {
        SharedPreferences preferences = getPrefs(context);
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean("is_first_open", true);
    }


    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("nm_app_prefs", Context.MODE_PRIVATE);
    }

}
