/*
 * Positive button of the network-error prompt. It opens the network test activity and passes the
 * adapter's game id, app key and config, plus the authentication callback taken from the error
 * handler.
 */
package com.netease.mpay;

import android.content.DialogInterface;

import com.netease.mpay.intent.AuthCallbackIntent;
import com.netease.mpay.intent.IntentData;

class NetTestClickListener implements DialogInterface.OnClickListener{
    final RealnameResultHandler handler;

    NetTestClickListener(RealnameResultHandler handler) {
        this.handler = handler;
    }
    /**
     * The launch option true and the adapter's request code are passed on unchanged. No failure is
     * reported here, so the outcome depends on the launched activity.
     */
    public void onClick(DialogInterface dialog, int which) {
        ActivityLauncher.launch(handler.adapter.activity,
                ActivityLauncher.ActivityType.NetTestActivity,
                new AuthCallbackIntent(
                        new IntentData.CommonData(handler.adapter.gameId, handler.adapter.appKey, handler.adapter.config),
                        handler.adapter.errorCallback.getAuthenticationCallback()),
                new ActivityLauncher.LaunchOptions(true), handler.adapter.requestCode);
    }
}
