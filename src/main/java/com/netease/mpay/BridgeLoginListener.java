package com.netease.mpay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.bridge.JsonCallback;

import org.json.JSONObject;

class BridgeLoginListener implements JsonCallback {
    final AccountSessionManager owner;
    final Activity activity;
    final String key;
    final AccountSessionManager.SessionListener callback;
    final boolean showDialog;
    BridgeLoginListener(AccountSessionManager owner, Activity activity, String key, AccountSessionManager.SessionListener callback, boolean showDialog) {
        this.owner = owner;
        this.activity = activity;
        this.key = key;
        this.callback = callback;
        this.showDialog = showDialog;
    }

    @Override
    public void onResult(JSONObject jo) {
        AccountSessionManager.SessionState state = owner.getSessionState(activity, key);
        // A cached session counts only when user, info and config are all present and were stored
        // under the current region. In that case the caller is answered at once, and a refresh
        // without UI or listener still runs.
        if (state.user != null && state.info != null && state.account != null && TextUtils.equals(state.version, ServerConfig.sDefaultRegion)) {
            if(this.callback != null) {
                callback.onSessionReady(state.user, state.info);
            }
            owner.requestSession(activity, key, false, null);
            return;
        }
        // Otherwise the skin plugin is initialised first, and the actual request is made from
        // PluginFinishListener.
        PluginFacade.initSkinPlugin(activity, new PluginFinishListener(this));
    }
}
