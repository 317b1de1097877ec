/*
 * Holds game operations back while a real-name block is in force and replays them once the block
 * is lifted. block records the first BlockSource. While it is set, checkBlocking queues role and
 * dialog operations, and blockRealName holds real-name requests. stop clears the block, can
 * rewrite the queued roles, and replays the queue in order outside the lock. restore re-runs the
 * real-name flow one second later, but only if the same block is still in force. reset drops both
 * the queue and the block without replaying anything.
 */
package com.netease.mpay.aas.origin;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

import com.netease.mpay.Logger2;

/**
 * The queue to cache RoleEnter/RoleQuit/NotifyGameTimeout/ShowNoTimeLeftDialog
 */
public class AntiBlockQueue {
    /**
     * Monitor for queue and blockSource; every read and write of either field happens inside it,
     * including from the delayed runnable in restore.
     */
    private final Object lock = new Object();

    private ArrayList<QueuedOperation> queue = new ArrayList<>();

    private BlockSource blockSource = null;

    public void reset() {
        Logger2.d("revoke the aas module, reset");
        synchronized (lock) {
            queue = new ArrayList<>();
            blockSource = null;
        }
    }

    /**
     * Only the first source is kept. Further calls while a block stands are logged and ignored, so
     * restore and stop always act on the block that came first.
     */
    public void block(BlockSource source) {
        Logger2.d("block the aas module caused by " + source.type);
        synchronized (lock) {
            if (this.blockSource == null) {
                this.blockSource = source;
            }
        }
    }

    /**
     * Linear scan without its own locking; both callers already hold lock.
     */
    private boolean isQueued(OperationType type) {
        for (QueuedOperation operation : queue) {
            if (operation != null && operation.type == type) {
                return true;
            }
        }
        return false;
    }

    public void restore() {
        Logger2.d("restore AntiBlockQueue");
        final BlockSource source;
        synchronized (lock) {
            if (blockSource == null || !blockSource.isRealNameType()) {
                return;
            }
            source = blockSource;
        }
        // The no-argument Handler posts to the calling thread's Looper, so restore must be called
        // on a thread that has one. The real-name call runs about 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.d("restore AntiBlockQueue, check current block source");
                synchronized (lock) {
                    // The timestamp is the source's creation time. If the block was lifted and set
                    // again during the delay, the new source's time differs, so the stale retry
                    // ends here.
                    if (blockSource == null
                            || blockSource.timestamp != source.timestamp) {
                        return;
                    }
                }
                Logger2.d("restore AntiBlockQueue, revoke block source");
                // A forced real-name block is revived through updateRealnameStatus. The other
                // real-name type goes through onRealName with the tag stored in the source.
                if (BlockType.FORCE_REALNAME == source.type) {
                    AntiAddiction.getInstance().updateRealnameStatus(null, null, "",
                            true, true, false, true, 0);
                } else {
                    AntiAddiction.getInstance().onRealName(false, source.tag, false);
                }
            }
        }, 1000L);
    }

    /**
     * Lifts the block and replays the queued operations in arrival order. forceFlag marks queued
     * role entries for sdkUid as real-named. A false pauseFlag disables them.
     */
    public void stop(String sdkUid, boolean forceFlag, boolean pauseFlag) {
        Logger2.d("revoke the aas module, stop");
        boolean blocking;
        ArrayList<QueuedOperation> operations;
        // Flags and queue are read and rewritten under the lock, but the replay below runs after
        // the lock is released, so the AntiAddiction calls it makes don't hold it.
        synchronized (lock) {
            blocking = blockSource != null && blockSource.isRealNameBlocking();
            operations = this.queue;
            // The roles are touched only when there is something to set. For example,
            // forceFlag=true with pauseFlag=true marks matching roles real-named and leaves
            // isNeedAAS alone; forceFlag=false with pauseFlag=true skips the loop entirely.
            if (operations != null && (forceFlag || !pauseFlag)) {
                for (QueuedOperation operation: operations) {
                    if (operation.role != null && TextUtils.equals(operation.role.sdkUid, sdkUid)) {
                        if (forceFlag) {
                            operation.role.hasRealname = true;
                        }
                        if (!pauseFlag) {
                            operation.role.isNeedAAS = false;
                        }
                    }
                }
            }
            // The block is cleared before the empty check, so stop lifts the block even when
            // nothing is queued.
            blockSource = null;
            if (queue == null || queue.size() <= 0) {
                return;
            }
            // The old list stays in operations for the replay; new operations go into a fresh
            // list.
            queue = new ArrayList<>();
        }
        if(operations == null)
            return;
        // Replay keeps arrival order. ROLE_QUIT passes the stored extra, which is the
        // futureGameTime given to checkBlocking.
        for (QueuedOperation operation : operations) {
            if (operation == null)
                continue;
            switch (operation.type) {
                case ROLE_ENTER:
                    AntiAddiction.getInstance().roleEnter(operation.role);
                    break;
                case ROLE_QUIT:
                    AntiAddiction.getInstance().roleQuit(operation.extra);
                    break;
                case SHOW_NO_TIME_LEFT:
                    // Under a real-name block lifted with forceFlag, queued no-time-left dialogs,
                    // timeout notices and real-name prompts are dropped instead of replayed; role
                    // enter and quit always run.
                    if (blocking && forceFlag) {
                        break;
                    }
                    AntiAddiction.getInstance().showNoTimeLeftDialogImpl();
                    break;
                case NOTIFY_GAME_TIMEOUT:
                    if (blocking && forceFlag) {
                        break;
                    }
                    AntiAddiction.getInstance().notifyGameTimeout();
                    break;
                case FORCE_REAL_NAME:
                    if (blocking && forceFlag) {
                        break;
                    }
                    AntiAddiction.getInstance().onRealName(true, operation.text, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the role object held in the first queued ROLE_ENTER whose sdkUid matches, not a
     * copy, so changes to it affect the later replay. Returns null when the queue is empty or
     * nothing matches.
     */
    public AdInfo findRoleEnter(String sdkUid) {
        synchronized (lock) {
            if (queue == null || queue.size() <= 0) {
                return null;
            }
            for (QueuedOperation operation: queue) {
                if(OperationType.ROLE_ENTER == operation.type
                        && operation.role != null
                        && TextUtils.equals(sdkUid, operation.role.sdkUid)) {
                    return operation.role;
                }
            }
        }
        return null;
    }

    public boolean blockOperation(OperationType type) {
        return checkBlocking(type, null, -1);
    }

    public boolean blockOperationWithRole(OperationType type, AdInfo role) {
        return checkBlocking(type, role, -1);
    }

    /**
     * Returns true when the operation was taken over by the queue, in which case the caller must
     * not run it now. Returns false when no block is set.
     */
    public boolean checkBlocking(OperationType type, AdInfo role, int futureGameTime) {
        Logger2.d("check the blocking state, if it's in blocking mode, hold on: " + type);
        synchronized (lock) {
            if (blockSource != null) {
                switch (type) {
                    case SHOW_NO_TIME_LEFT:
                    case NOTIFY_GAME_TIMEOUT:
                    // These three types are kept at most once: a repeat is dropped while one is
                    // queued. Otherwise control falls through to default and the operation is
                    // queued like any other.
                    case FORCE_REAL_NAME:
                        if (isQueued(type)) {
                            Logger2.d("block the operation and drop it directly");
                            return true;
                        }
                    default:
                        QueuedOperation operation = new QueuedOperation();
                        operation.type = type;
                        operation.role = role;
                        // blockOperation and blockOperationWithRole pass -1 here.
                        operation.extra = futureGameTime;
                        queue.add(operation);
                        Logger2.d("block the operation and add it to the blocking queue");
                        return true;
                }
            }
        }

        Logger2.d("do not need block, execute directly");
        return false;
    }

    /**
     * Any block holds the real-name request and returns true. A FORCE_REAL_NAME entry carrying
     * currentTitle is queued only under GUIDE_REALNAME with forceGuideEnabled, and only if none is
     * queued yet; stop later replays it as onRealName(true, title, true).
     */
    public boolean blockRealName(boolean forceGuideEnabled, String currentTitle) {
        Logger2.d("check the blocking state, if it's in blocking mode, hold on real name");
        synchronized (lock) {
            if (blockSource != null) {
                if (BlockType.GUIDE_REALNAME == blockSource.type) {
                    OperationType type = OperationType.FORCE_REAL_NAME;
                    if (forceGuideEnabled && !isQueued(type)) {
                        Logger2.d("add the force realname guide to blocking queue");
                        QueuedOperation operation = new QueuedOperation();
                        operation.type = type;
                        operation.text = currentTitle;
                        queue.add(operation);
                    }
                }
                Logger2.d("block the operation");
                return true;
            }
        }
        Logger2.d("do not need block, execute it");
        return false;
    }

    public enum BlockType {
        FORCE_REALNAME,
        GUIDE_REALNAME,
    }

    public enum OperationType {
        ROLE_ENTER,
        ROLE_QUIT,
        SHOW_NO_TIME_LEFT,
        NOTIFY_GAME_TIMEOUT,
        FORCE_REAL_NAME,
    }

    private static class QueuedOperation {
        OperationType type;
        AdInfo role;
        String text;
        int extra;
    }

    /**
     * Describes what caused a block. timestamp is taken from System.currentTimeMillis at
     * construction and acts as the source's identity in restore.
     */
    public static class BlockSource {
        BlockType type;
        String tag;
        long timestamp;

        public BlockSource(BlockType type, String tag) {
            this.type = type;
            this.tag = tag;
            this.timestamp = System.currentTimeMillis();
        }

        private boolean isRealNameBlocking() {
            return this.isRealNameType();
        }

        private boolean isRealNameType() {
            return BlockType.FORCE_REALNAME == this.type
                    || BlockType.GUIDE_REALNAME == this.type;
        }
    }
}
