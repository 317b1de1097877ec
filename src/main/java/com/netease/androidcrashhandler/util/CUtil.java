package com.netease.androidcrashhandler.util;

import android.os.Handler;
import android.os.Looper;

public class CUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
