/*
 * Cutout adapter for screens treated as having no cutout: it reports itself supported with a
 * height of 0, leaves the window and views untouched, and answers a callback at once with 0.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

public class NoNotchHelper extends CutoutAdapter {

    @Override
    protected boolean isSupported(Context context) {
        return true;
    }

    @Override
    protected int readCutoutHeight(Context context, Window activityWindow) {
        return 0;
    }

    @Override
    public void applyCutout(Context context, Window activityWindow) {

    }

    @Override
    public void applyInsets(Context context, Window activityWindow, InsetTarget[] paddingList) {

    }

    @Override
    public void applyCutoutCallback(Context context, Window activityWindow, CutoutCallback callback) {
        // A null callback is ignored.
        if (callback != null) {
            callback.onCutoutHeight(0);
        }
    }
}
