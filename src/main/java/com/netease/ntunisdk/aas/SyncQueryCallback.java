/*
 * Last step of the bind sync: once the new account's QUERY answers, it moves the held role to the
 * task's sdkUid, AAS flag and realname status and passes the response to the listener. The update
 * is skipped while an enter is pending or when the live session already carries the new sdkUid;
 * errors go to the controller's handleError.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.BaseResponse;
import com.netease.ntunisdk.aas.wigdet.AasLog;

class SyncQueryCallback implements AntiExecutor.ExecutorCallback {

    final SyncQuitCallback quitCallback;

    SyncQueryCallback(SyncQuitCallback quitCallback) {
        this.quitCallback = quitCallback;
    }

    @Override
    public void onSuccess(GameEvent event, BaseResponse response) {
        AasLog.debug("syncGameRoleStatusOnBind#query >>> onFinish", event, response);
        final SyncRoleOnBindTask task = quitCallback.task;
        final AasController aasController = task.controller;
        // 1.3 check sdkUid
        if (aasController.isEnterPending()) {
            // 仍处于进入阶段时不处理。
            return;
        }
        if (TextUtils.equals(task.sdkUid, aasController.setClientLoginSn.sdkUid)) {
            return;
        }
        // 1.4 call on query callback
        aasController.clientRole.sdkUid = task.sdkUid;
        aasController.clientRole.isNeedAAS = task.needsAAS;
        aasController.clientRole.setRealNameStatus(task.realNameStatus);
        aasController.listener.onQuerySuccess(event, response);

    }

    @Override
    public boolean onError(GameEvent event, int code, String message, int aasstatus) {
        return quitCallback.task.controller.handleError(event, code, message, aasstatus);
    }

}
