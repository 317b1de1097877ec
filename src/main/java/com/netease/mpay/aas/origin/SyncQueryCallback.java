/*
 * Last step of the rebind chain. On a successful QUERY it moves the held account to the new uid
 * and real-name state, then reports the reply as a query success. It does nothing if an ENTER is
 * in progress or the current event already carries the new uid. Errors go to handleError.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.AasResponse;

class SyncQueryCallback implements AntiExecutor.ExecuteListener {

    final SyncQuitCallback quitCallback;

    SyncQueryCallback(SyncQuitCallback syncQuitCallback) {
        this.quitCallback = syncQuitCallback;
    }

    @Override
    public void onSuccess(GameEvent event, AasResponse response) {
        Logger2.trace("syncGameRoleStatusOnBind#query >>> onFinish", event, response);
        if (quitCallback.task.manager.isEntering() || quitCallback.task.manager.currentEvent.sdkUid.equals(quitCallback.task.sdkUid)) {
            return;
        }
        // The account object is changed in place, so isStatusChanged called afterwards with the
        // same values returns false.
        this.quitCallback.task.manager.account.sdkUid = this.quitCallback.task.sdkUid;
        this.quitCallback.task.manager.account.hasRealname = this.quitCallback.task.isRealname;
        this.quitCallback.task.manager.account.realNameStatus = this.quitCallback.task.status;
        this.quitCallback.task.manager.account.isNeedAAS = this.quitCallback.task.enabled;
        this.quitCallback.task.manager.listener.onQuerySuccess(event, response);
    }

    @Override
    public boolean onError(GameEvent event, int code, String message, int httpcode) {
        return this.quitCallback.task.manager.handleError(event, code, message);
    }
}
