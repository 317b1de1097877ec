/*
 * Runs the first step of an account rebind. Unless the current event already belongs to the new
 * uid, it turns that event into a QUIT, sets its quit reason and uploads a copy, and
 * SyncQuitCallback continues the chain. The fields carry the new uid, the elapsed time and the new
 * real-name state into the later steps.
 */
package com.netease.mpay.aas.origin;

class GameRoleSyncTask implements Runnable {

    final AasManager manager;
    final String sdkUid;
    final long onlineTime;
    final String extra;
    final boolean isRealname;
    final int status;
    final boolean enabled;

    GameRoleSyncTask(AasManager manager, String newSdkUid, long milli, String extra, boolean isRealname, int status, boolean enabled) {
        this.manager = manager;
        this.sdkUid = newSdkUid;
        this.onlineTime = milli;
        this.extra = extra;
        this.isRealname = isRealname;
        this.status = status;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        synchronized (AasManager.class) {
            if (this.manager.currentEvent.sdkUid.equals(this.sdkUid)) {
                return;
            }
            // A TIMING event is quit in place with the paused time. Any other event is wrapped in
            // a new QUIT with zero online time.
            if (this.manager.currentEvent.type == EventType.TIMING) {
                this.manager.currentEvent.type = EventType.QUIT;
                this.manager.currentEvent.onlineTime = this.onlineTime;
            } else {
                this.manager.currentEvent = new GameEvent(EventType.QUIT, this.manager.currentEvent);
                this.manager.currentEvent.setOnlineTime(0);
            }
            this.manager.currentEvent.setQuitReason(4);
            this.manager.queue.upload(this.manager.currentEvent.copy(), new SyncQuitCallback(this));
        }
    }
}
