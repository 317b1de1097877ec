/*
 * Sends GameEvent network requests one at a time. execute() wraps each event in a NetTask, appends
 * it to pending and starts the oldest pending task when none is current. A task's success or error
 * callback picks the next task from pending, so one request is in flight at a time, tracked by
 * curr. On success, a next event that relies on the role SN is either updated from the response
 * or, when the response has no SN, reported done and skipped along with the relevant events after
 * it. Methods and callbacks synchronize on the instance, and generation lets clear() orphan tasks
 * already sent.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.AasResponse;
import com.netease.ntunisdk.aas.net.BaseResponse;
import com.netease.ntunisdk.aas.net.NetTask;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AntiExecutor {

    /**
     * Created lazily under the class lock.
     */
    private static AntiExecutor instance = null;

    /**
     * Static single-thread executor shared by all tasks, so requests run serially.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Task in flight, or null when idle; while it is non-null, execute() only enqueues.
     */
    private NetTask curr;

    /**
     * FIFO of tasks waiting behind curr.
     */
    private final ArrayDeque<NetTask> pending;

    /** Counts clear() calls, so a task sent before the last one leaves the queue alone. */
    private volatile int generation;

    private AntiExecutor() {
        pending = new ArrayDeque<>();
    }

    public static AntiExecutor getInstance() {
        synchronized (AntiExecutor.class) {
            if (instance == null) {
                instance = new AntiExecutor();
            }
        }
        return instance;
    }

    /**
     * Drops the queue. A task already sent still reports to its callback, but then leaves curr and
     * pending to the tasks queued since.
     */
    public synchronized void clear() {
        generation++;
        curr = null;
        pending.clear();
    }

    public synchronized void execute(final GameEvent event, final ExecutorCallback callback) {
        AasLog.detail("AntiExecutor # execute", event);
        // Captured when the task is created; its callbacks compare it with generation to detect a
        // later clear().
        final int taskGeneration = generation;

        NetTask task = new NetTask(event, new NetTask.ResultCallback2() {
            @Override
            public void onSuccess(BaseResponse response) {
                AasLog.detail("last task execute success", event, response);

                // The caller's callback runs before the lock is taken, and runs even for tasks
                // orphaned by clear().
                if (null != callback) {
                    callback.onSuccess(event, response);
                }
                synchronized (AntiExecutor.this) {
                if (taskGeneration != generation) {
                    return;
                }

                curr = pending.poll();
                if (null != curr) {
                    AasLog.detail("execute poll", curr);
                    GameEvent next = curr.getEvent();
                    AasLog.detail("execute and check 1", curr, next, response);

                    // 下一个事件依赖角色SN时：响应中无SN则丢弃相关事件，否则用响应更新该事件
                    if (null != next && next.isRelyOnRoleSN() && response instanceof AasResponse) {
                        AasResponse aasResp = (AasResponse) response;
                        if (TextUtils.isEmpty(aasResp.roleEnterSN)) {
                            // Example: pending [B, C, D] with B and C relevant to event and D not:
                            // B and C are reported with a null response, curr ends at D, and D is
                            // sent unchanged. If every remaining event is relevant, curr ends null
                            // and the queue goes idle.
                            do {
                                // 与当前事件相关的下一个事件，丢弃它
                                next = curr.getEvent();
                                if (null != next && next.isRelevant(event)) {
                                    if (null != callback) {
                                        callback.onSuccess(next, null);
                                    }
                                    curr = pending.poll();
                                    AasLog.detail("execute and check 2", curr, next, response);
                                } else {
                                    break;
                                }
                            } while (null != curr);
                        } else {
                            AasLog.detail("execute update", curr, next, response);
                            // Otherwise the next event takes its SN from this response before it
                            // is sent.
                            next.update(event, aasResp);
                        }
                    }
                    AasLog.detail("execute added to thread poll", curr, next, response);

                    // Null here leaves the executor idle until the next execute() call.
                    if (null != curr) {
                        executor.execute(curr);
                    }
                }
                }
            }

            @Override
            public void onError(int code, String message, int sub) {
                boolean stop = false;
                if (null != callback) {
                    // The callback's return value decides whether the queue halts (true) or moves
                    // on.
                    stop = callback.onError(event, code, message, sub);
                }
                synchronized (AntiExecutor.this) {
                if (taskGeneration != generation) {
                    return;
                }
                if (stop) {
                    // 错误不可跳过，终止后续流程
                    AasLog.debug("stop the AntiExecutor queue");
                    // pending is kept; the next execute() call restarts from its oldest entry.
                    curr = null;
                } else {
                    // 跳过错误，执行下一个请求
                    AasLog.debug("skip the error, execute next task : " + message);
                    curr = pending.poll();
                    executeIgnoringInvalid(callback);
                }
                }
            }
        });

        // Offered before polling, so when idle the task started is the oldest pending one, which
        // is not always this one.
        pending.offer(task);
        if (null == curr) {
            curr = pending.poll();
            AasLog.detail("execute and check 3", curr);
            executeIgnoringInvalid(callback);
        }
    }

    /**
     * Callers hold the instance lock. Events that rely on the role SN but have an empty
     * roleEnterSN are reported as success with a null response, and the method recurses until it
     * reaches a sendable task or pending is empty.
     */
    private void executeIgnoringInvalid(ExecutorCallback callback) {
        AasLog.detail("executeIgnoreInvalidEvent", curr);

        if (null == curr) {
            return;
        }
        GameEvent event = curr.getEvent();
        if (null != event && event.isRelyOnRoleSN() && TextUtils.isEmpty(event.roleEnterSN)) {
            AasLog.detail("executeIgnoreInvalidEvent : discard invalid event", event);
            if (null != callback) {
                callback.onSuccess(event, null);
            }
            curr = pending.poll();
            executeIgnoringInvalid(callback);
        } else {
            executor.execute(curr);
        }
    }

    public interface ExecutorCallback {

        /**
         * Called with a null response for events that were discarded rather than sent.
         */
        void onSuccess(GameEvent event, BaseResponse response);

        /**
         * Return true to stop the queue after this error, false to skip to the next task.
         */
        boolean onError(GameEvent event, int code, String message, int sub);
    }
}
