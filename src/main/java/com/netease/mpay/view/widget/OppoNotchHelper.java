package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

import com.netease.mpay.widget.ViewUtils;

/** The notch of Oppo devices, which declare it as a system feature. */
public class OppoNotchHelper extends NotchHelperBase {

    @Override
    protected boolean isSupported(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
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
