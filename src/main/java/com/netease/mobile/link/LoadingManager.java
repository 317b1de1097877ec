/*
 * Keeps at most one non-cancelable loading dialog for the whole app; show opens it over the given
 * activity unless loading is turned off or that activity is finishing, and hide dismisses and
 * forgets it.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.app.Dialog;

/** The loading indicator over a flow's activity, unless the game turned it off. */
public final class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();
    private Dialog dialog;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void show(Activity activity) {
        // Hiding first means a second show never leaves the earlier dialog on screen with no
        // reference to it.
        hide();
        if (!MobileLinkManager.getInstance().loadingVisible || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.mobile_link__loading);
        dialog.setCancelable(false);
        dialog.show();
    }

    public synchronized void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
