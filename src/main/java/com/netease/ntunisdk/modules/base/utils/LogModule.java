package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

/** The modules' log: debug lines only while isDebug is set. */
public class LogModule {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
