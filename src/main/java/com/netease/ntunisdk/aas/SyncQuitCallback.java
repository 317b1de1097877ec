/*
 * Second step of the bind sync: when the old account's QUIT succeeds, it uploads a QUERY for the
 * task's new sdkUid, using udid and login channel from the held role plus the stored
 * clientLoginSn, and hands the reply to SyncQueryCallback. Errors go to handleError.
 */
package com.netease.ntunisdk.aas;

import com.netease.ntunisdk.aas.net.BaseResponse;
import com.netease.ntunisdk.aas.wigdet.AasLog;

class SyncQuitCallback implements AntiExecutor.ExecutorCallback {

    final SyncRoleOnBindTask task;

    SyncQuitCallback(SyncRoleOnBindTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(GameEvent event, BaseResponse response) {
        AasLog.debug("syncGameRoleStatusOnBind#quit >>> onFinish", event, response);
        // 1.2 query current event
        task.controller.eventQueue.upload(new GameEvent(EventType.QUERY, task.controller.clientRole.udid, task.sdkUid, task.controller.clientRole.loginChannel, task.controller.clientLoginSn, task.platform, task.username),
                new SyncQueryCallback(this));

    }

    @Override
    public boolean onError(GameEvent event, int code, String message, int aasstatus) {
        return task.controller.handleError(event, code, message, aasstatus);
    }

}
