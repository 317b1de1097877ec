/*
 * Turns a boolean outcome into a broadcast on the DaShen action: true sends code 0 with empty
 * content, false sends code 1 with the localized login-failed text, and either way the activity
 * finishes.
 */
package com.netease.mpay.auth;

import android.app.Activity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;

public class DaShenAuthCallback {
    private Activity activity;

    public DaShenAuthCallback(Activity activity) {
        this.activity = activity;
    }

    public void notifyResult(boolean ret) {
        if (ret) {
            new AuthResultBroadcaster(0, "").broadcastFinish(activity, "com.netease.mpay.auth.DaShenAuthBroadCast");
        } else {
            new AuthResultBroadcaster(1, PluginFacade.getText(activity, R.string.netease_mpay__login_failed)).broadcastFinish(activity, "com.netease.mpay.auth.DaShenAuthBroadCast");
        }
    }
}
