/*
 * Holds back anti-addiction operations while a block source is set, and replays them when the
 * block is released. block() installs a BlockSource. The tryQueue methods and tryQueueRealName
 * decide under the lock whether the caller must skip its own call (true) and may record a
 * BlockedOperation. releaseAll() clears the source, drains the queue and re-dispatches each entry
 * to AntiAddiction outside the lock. For sources whose isForceRealName() holds, a one-second Timer
 * after block() and a one-second main-thread post after onResume() call AntiAddiction.onRealName
 * for the still-current source; onPause() cancels the pending timer.
 */
package com.netease.ntunisdk.aas;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AntiBlockQueue {
    /**
     * Monitor taken by block, onResume, onPause, releaseAll, findRole, tryQueueFull and
     * tryQueueRealName around queue, source and timer changes.
     */
    private final Object lock;
    /**
     * Raw list of BlockedOperation in arrival order; releaseAll replays it in that same order.
     */
    private final ArrayList queue;
    /**
     * Null means nothing is blocking; volatile because releaseAll's first check and onResume's
     * delayed runnable read it outside the lock.
     */
    private volatile BlockSource source;

    public AntiBlockQueue() {
        this.lock = new Object();
        this.queue = new ArrayList();
        this.source = null;
    }

    /**
     * Drops the source and every queued operation without replaying any of them.
     */
    public void reset() {
        AasLog.debug("reset the aas module");
        source = null;
        queue.clear();
    }

    public void block(BlockSource s) {
        AasLog.debug("start block the aas module by " + s.type);
        synchronized (lock) {
            // 已有阻塞源时，查询实名不覆盖它
            if (source == null || BlockType.QUERY_NEED_REALNAME != s.type) {
                source = s;
            }

            // Tests the installed source, not s, so a skipped query block still re-arms the timer
            // when the kept source is force-realname.
            if (source != null && source.isForceRealName()) {
                // 1秒后仍在前台则按恢复处理
                if (mCheckPausedTimer == null) {
                    mCheckPausedTimer = new Timer();
                }
                AasLog.debug("mCheckPausedTimer schedule");
                mCheckPausedTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AasLog.debug("mCheckPausedTimer 2");
                        // Runs on the Timer thread and only fakes a resume when no onPause came in
                        // between, so a backgrounded app waits for its real onResume.
                        if (!paused) {
                            AasLog.debug("mCheckPausedTimer onResume");
                            onResume();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Set by the onPause and onResume lifecycle calls and read by the timer task.
     */
    private volatile boolean paused;
    private volatile Timer mCheckPausedTimer;

    /**
     * Clears paused and, when the current source is force-realname, posts a revocation check to
     * the main looper 1000 ms later.
     */
    public void onResume() {
        AasLog.debug("onResume AntiBlockQueue");
        paused = false;

        BlockSource current;
        synchronized (lock) {
            if (source == null || !source.isForceRealName()) {
                return;
            }
            // Snapshot taken under the lock so the delayed check can tell whether this exact
            // source is still installed.
            current = source;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AasLog.debug("resume AntiBlockQueue, check current block source");
                BlockSource latest = source;
                // The timestamp identifies the source instance. Example: a source stamped 1000 is
                // replaced at 1500; at check time 1500 != 1000, so nothing is revoked. A source
                // cleared by releaseAll or reset is skipped too.
                if (latest != null && latest.timestamp == current.timestamp) {
                    AasLog.debug("resume AntiBlockQueue, revoke block source");
                    // The first argument is true only for FORCE_REALNAME, so a GUIDE_REALNAME
                    // source passes false; the last argument is false here and true in
                    // releaseAll's replay.
                    AntiAddiction.getInstance().onRealName(BlockType.FORCE_REALNAME == current.type, current.source, false);
                }
            }
        }, 1000);
    }

    /**
     * Linear scan for any entry with this operation, skipping null entries; callers already hold
     * the lock.
     */
    private boolean isQueued(Operation op) {
        for (Object o : queue) {
            BlockedOperation operation = (BlockedOperation) o;
            if (operation != null) {
                if (operation.operation == op) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onPause() {
        AasLog.debug("onPause AntiBlockQueue");
        // Set before taking the lock so a timer task already running sees the pause.
        paused = true;

        synchronized (lock) {
            // 退到后台时取消自动检测
            if (mCheckPausedTimer != null) {
                AasLog.debug("mCheckPausedTimer cancel");
                mCheckPausedTimer.cancel();
                mCheckPausedTimer = null;
            }
        }
    }

    public void releaseAll(String sdkUid, boolean needAAS, boolean realName) {
        AasLog.debug("stop the aas module");
        // Evaluated from the source as it stood on entry, before it is cleared below; true for
        // every type except QUERY_NEED_REALNAME.
        boolean blocked = source != null && source.isBlocking();
        ArrayList pending;
        synchronized (lock) {
            // Patches, in place, the queued GameRole objects whose sdkUid matches, before anything
            // is replayed.
            if (realName || !needAAS) {
                for (Object o : queue) {
                    BlockedOperation operation = (BlockedOperation) o;
                    if (operation.role != null && TextUtils.equals(operation.role.sdkUid, sdkUid)) {
                        if (!needAAS) {
                            // 移除对于aas的依赖
                            operation.role.isNeedAAS = false;
                        }
                        if (realName) {
                            // 更新实名状态
                            operation.role.setHasRealname(true);
                        }
                    }
                }
            }

            // Cleared before the replay, so any tryQueue call made while replaying finds no source
            // and returns false instead of queueing again.
            source = null;
            if (queue.size() <= 0) {
                return;
            }
            // Copied and cleared under the lock, then replayed outside it, so operations queued by
            // a new block() during the replay land in the fresh queue.
            pending = new ArrayList(queue);
            queue.clear();
        }

        // 回放阻塞期间排队的操作
        for (Object o : pending) {
            BlockedOperation operation = (BlockedOperation) o;
            if (operation == null) {
                continue;
            }

            switch (operation.operation) {
                case ROLE_ENTER: {
                    // The queued role is unpacked field by field into roleEnter's arguments.
                    GameRole role = operation.role;
                    final String clientLoginSN = role.clientLoginSN;
                    final int aid = role.aid;
                    final String roleSdkUid = role.sdkUid;
                    final String wrappedUid = role.roleId;
                    final int hostId = role.hostId;
                    final String rvId = role.platform;
                    final String rvName = role.username;

                    AntiAddiction.getInstance().roleEnter(clientLoginSN, aid, roleSdkUid, wrappedUid, hostId, rvId, rvName);
                    break;
                }
                case ROLE_QUIT:
                    // param is the int given to tryQueueFull; it is -1 for entries from tryQueue
                    // and tryQueueWithRole.
                    AntiAddiction.getInstance().roleQuit(operation.param);
                    break;
                case NOTIFY_GAME_TIMEOUT:
                    // Dropped only when this release ends a blocking source and also reports real
                    // name. Example: blocked=true and realName=false replays it; blocked=true and
                    // realName=true drops it.
                    if (!blocked || !realName) {
                        AntiAddiction.getInstance().notifyGameTimeout();
                    }
                    break;
                case SHOW_NO_TIME_LEFT:
                    if (!blocked || !realName) {
                        AntiAddiction.getInstance().showNoTimeLeftDialogInner();
                    }
                    break;
                case FORCE_REAL_NAME:
                    if (!blocked || !realName) {
                        // The third argument true marks this call as a replay, unlike the false
                        // passed from onResume.
                        AntiAddiction.getInstance().onRealName(true, operation.realNameSource, true);
                    }
                    break;
            }
        }
    }

    /**
     * Returns the role of the first queued ROLE_ENTER whose sdkUid matches, or null when none
     * matches or the queue is empty.
     */
    public GameRole findRole(String sdkUid) {
        synchronized (lock) {
            if (queue.size() <= 0) {
                return null;
            }

            for (Object o : queue) {
                BlockedOperation op = (BlockedOperation) o;
                if (Operation.ROLE_ENTER == op.operation) {
                    if (op.role != null && TextUtils.equals(sdkUid, op.role.sdkUid)) {
                        return op.role;
                    }
                }
            }

            return null;
        }
    }

    /**
     * True means the operation was taken (queued or dropped) and the caller must not run it; false
     * means run it now.
     */
    public boolean tryQueue(Operation operation) {
        return tryQueueFull(operation, null, -1);
    }

    public boolean tryQueueWithRole(Operation operation, GameRole role) {
        return tryQueueFull(operation, role, -1);
    }

    /**
     * With no source, returns false. Otherwise it queues the operation with its role and param and
     * returns true, except for the dedupe and query cases below.
     */
    public boolean tryQueueFull(Operation operation, GameRole role, int param) {
        AasLog.debug("check the blocking state, if it's in blocking mode, hold on: " + operation);
        synchronized (lock) {
            if (source == null) {
                AasLog.debug("do not need block, execute directly");
                return false;
            }

            switch (operation) {
                case ROLE_ENTER:
                // Role enter and quit are always queued, duplicates included, so each one replays
                // in order.
                case ROLE_QUIT:
                    break;
                case SHOW_NO_TIME_LEFT:
                case NOTIFY_GAME_TIMEOUT:
                case FORCE_REAL_NAME:
                    // 同类操作已在队列中时直接丢弃
                    if (isQueued(operation)) {
                        AasLog.debug("block the operation and drop it directly");
                        return true;
                    }

                    // Under a query source these run directly. The dedupe check comes first, so a
                    // duplicate of an entry queued under an earlier source is still dropped.
                    if (BlockType.QUERY_NEED_REALNAME == source.type) {
                        AasLog.debug("do not block the operation and drop it directly");
                        return false;
                    }
                    break;
            }

            BlockedOperation op = new BlockedOperation();
            op.operation = operation;
            op.role = role;
            op.param = param;
            queue.add(op);
            AasLog.debug("block the operation and add it to the blocking queue");
            return true;
        }
    }

    /**
     * Returns true whenever a non-query source is set. A FORCE_REALNAME source swallows the call
     * without queueing; guide sources queue at most one FORCE_REAL_NAME entry, and only when
     * realName is true.
     */
    public boolean tryQueueRealName(boolean realName, String source) {
        AasLog.debug("check the blocking state, if it's in blocking mode, hold on real name");
        synchronized (lock) {
            // this.source names the field, because the parameter source shadows it.
            if (this.source == null) {
                AasLog.debug("do not need block, execute it");
                return false;
            }

            switch (this.source.type) {
                case QUERY_NEED_REALNAME:
                    return false;
                case GUIDE_REALNAME:
                case GUIDE_REALNAME_DIALOG:
                    // 强制实名
                    Operation op = Operation.FORCE_REAL_NAME;
                    if (realName && !isQueued(op)) {
                        AasLog.debug("add the force realname guide to blocking queue");
                        BlockedOperation operation = new BlockedOperation();
                        operation.operation = op;
                        operation.realNameSource = source;
                        queue.add(operation);
                    }
                    break;
            }
            AasLog.debug("block the operation");
            return true;
        }
    }

    public enum BlockType {
        FORCE_REALNAME, // 强制实名
        GUIDE_REALNAME, // 引导实名
        GUIDE_REALNAME_DIALOG, // 弹实名窗口
        QUERY_NEED_REALNAME, // 查询是否需要实名
    }

    public enum Operation {
        ROLE_ENTER, // 角色进入游戏
        ROLE_QUIT, // 角色退出游戏
        SHOW_NO_TIME_LEFT, // 剩余时长为0
        NOTIFY_GAME_TIMEOUT, // 游戏内弹提醒
        FORCE_REAL_NAME, // 强制实名
    }

    private static class BlockedOperation { // 记录所有的在阻塞期间还有效的操作
        Operation operation;
        GameRole role;
        String realNameSource;
        /**
         * Stays 0 for entries from tryQueueRealName, which sets realNameSource instead.
         */
        int param;
    }

    /**
     * timestamp comes from System.currentTimeMillis at construction and identifies the instance
     * for onResume's check.
     */
    public static class BlockSource {
        BlockType type;
        String source;
        long timestamp;

        public BlockSource(BlockType type, String source) {
            this.type = type;
            this.source = source;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * True for every type except QUERY_NEED_REALNAME.
         */
        private boolean isBlocking() {
            return isForceRealName() || BlockType.GUIDE_REALNAME_DIALOG == type;
        }

        /**
         * True for FORCE_REALNAME and GUIDE_REALNAME; this drives the timer in block() and the
         * revocation in onResume().
         */
        private boolean isForceRealName() {
            return BlockType.FORCE_REALNAME == type || BlockType.GUIDE_REALNAME == type;
        }
    }
}
