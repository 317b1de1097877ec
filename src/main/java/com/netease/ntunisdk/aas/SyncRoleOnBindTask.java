/*
 * First step of the bind sync, run by AasController.syncGameRoleStatusOnBind with the timer's
 * paused value. When the live session's sdkUid differs from the new one, it closes that session
 * with a QUIT of reason 4, and SyncQuitCallback and SyncQueryCallback then query and apply the new
 * account's state. The final fields carry the new account's data through that chain.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

/**
 * 绑定账号时同步角色状态：sdkUid 变化时先上报当前事件的退出，再查询新账号的状态。
 */
class SyncRoleOnBindTask implements Runnable {
    final AasController controller;
    final String sdkUid;
    final long onlineTime;
    final String platform;
    final String username;
    final boolean needsAAS;
    final int realNameStatus;

    SyncRoleOnBindTask(AasController controller, String sdkUid, long onlineTime, String platform, String username, boolean needsAAS, int realNameStatus) {
        this.controller = controller;
        this.sdkUid = sdkUid;
        this.onlineTime = onlineTime;
        this.platform = platform;
        this.username = username;
        this.needsAAS = needsAAS;
        this.realNameStatus = realNameStatus;
    }


    @Override
    public void run() {
        // The sdkUid check and the rewrite of controller.setClientLoginSn happen together under a
        // lock on the AasController class object.
        synchronized (AasController.class) {
            if (TextUtils.equals(sdkUid, controller.setClientLoginSn.sdkUid)) {
                // 那么就是一致的，不需要上报了。
                return;
            }
            // 1.1 quit step_event
            if (controller.setClientLoginSn.type == EventType.TIMING) {
                // 上一个事件。
                controller.setClientLoginSn.type = EventType.QUIT;
                controller.setClientLoginSn.onlineTime = onlineTime;
            } else {
                // Any event other than TIMING is replaced by a new QUIT event with 0 online time.
                GameEvent newGameEvent = new GameEvent(EventType.QUIT, controller.setClientLoginSn);
                newGameEvent.setOnlineTime(0);
                controller.setClientLoginSn = newGameEvent;
            }
            controller.setClientLoginSn.setQuitReason(4);
            // Unlike quitRole, the QUIT event stays the live session event afterwards, and
            // SyncQueryCallback compares its sdkUid against the new one.
            controller.eventQueue.upload(controller.setClientLoginSn.copy(), new SyncQuitCallback(this));
        }
    }
}
