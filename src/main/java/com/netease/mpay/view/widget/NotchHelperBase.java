/*
 * Subclasses supply only isSupported and readCutoutHeight. Each apply method forwards straight to
 * the matching CutoutAdapter step with no posting, so the step has finished by the time the method
 * returns.
 */
package com.netease.mpay.view.widget;

import android.content.Context;
import android.view.Window;

/**
 * Runs the cutout handling directly on the calling thread.
 */
public abstract class NotchHelperBase extends CutoutAdapter {

    @Override
    public void applyCutout(Context context, Window activityWindow) {
        clearCutoutFlag(context, activityWindow);
    }

    @Override
    public void applyInsets(Context context, Window activityWindow, InsetTarget[] paddingList) {
        applyPadding(context, activityWindow, paddingList);
    }

    @Override
    public void applyCutoutCallback(Context context, Window activityWindow, CutoutAdapter.CutoutCallback callback) {
        notifyCutoutHeight(context, activityWindow, callback);
    }
}
