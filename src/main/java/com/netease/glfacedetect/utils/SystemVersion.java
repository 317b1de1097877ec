package com.netease.glfacedetect.utils;

import android.os.Build;

public class SystemVersion {
    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
