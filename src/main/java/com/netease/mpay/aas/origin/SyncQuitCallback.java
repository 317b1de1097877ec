/*
 * Second step of the rebind chain. Once the QUIT succeeds, it builds a QUERY event for the new uid
 * from the held account's udid, login channel and username plus the session id and extra data. It
 * then uploads that event with SyncQueryCallback. Errors go to handleError.
 */
package com.netease.mpay.aas.origin;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.AasResponse;

class SyncQuitCallback implements AntiExecutor.ExecuteListener {

    final GameRoleSyncTask task;

    SyncQuitCallback(GameRoleSyncTask gameRoleSyncTask) {
        this.task = gameRoleSyncTask;
    }

    @Override
    public void onSuccess(GameEvent event, AasResponse response) {
        Logger2.trace("syncGameRoleStatusOnBind#quit >>> onFinish", event, response);
        final GameEvent newEvent = new GameEvent(EventType.QUERY, task.manager.account.udid, this.task.sdkUid, this.task.manager.account.loginChannel, this.task.manager.sessionId, this.task.extra, this.task.manager.account.username);
        this.task.manager.queue.upload(newEvent, new SyncQueryCallback(this));
    }

    @Override
    public boolean onError(GameEvent event, int code, String message, int httpcode) {
        return this.task.manager.handleError(event, code, message);
    }
}
