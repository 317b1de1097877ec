/*
 * Resumes the session fetch once the skin plugin is ready, passing the saved BridgeLoginListener
 * arguments to requestSession.
 */
package com.netease.mpay;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;

class PluginFinishListener implements PluginCallback {
    final BridgeLoginListener owner;

    PluginFinishListener(BridgeLoginListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.owner.requestSession(owner.activity, owner.key, owner.showDialog, owner.callback);
    }
}
