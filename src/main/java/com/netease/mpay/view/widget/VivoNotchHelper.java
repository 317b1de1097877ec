package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

import com.netease.mpay.widget.ViewUtils;

import java.lang.reflect.Method;

/** The notch of Vivo devices, known through the vendor's FtFeature (0x20: the screen has a notch). */
public class VivoNotchHelper extends NotchHelperBase {
    private static final int NOTCH_IN_SCREEN = 0x00000020;

    @Override
    protected boolean isSupported(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = feature.getMethod("isFeatureSupport", int.class);
            return (Boolean) isFeatureSupport.invoke(feature, NOTCH_IN_SCREEN);
        } catch (Throwable e) {
            return false;
        }
    }

    /** The notch is as tall as the status bar. */
    @Override
    protected int readCutoutHeight(Context context, Window window) {
        return ViewUtils.getStatusBarHeightOr(context, 0);
    }
}
