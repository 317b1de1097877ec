/*
 * Runs game-event network tasks strictly one after another. enqueue appends a task and starts it
 * if no task is current. Each task's callback then picks the next task, so only one task is ever
 * on the single worker thread. Tasks whose event relies on a role SN are fed the SN from the
 * previous response, or are discarded when none came back; discarded tasks are reported as
 * successes with a null response. reset bumps a generation counter so callbacks of tasks already
 * running stop driving the chain.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.AasResponse;
import com.netease.mpay.aas.origin.net.AasResponse2;
import com.netease.mpay.aas.origin.net.NetTask;

/**
 * Executes the queued NetTasks one by one on a single thread.
 */
public class AntiExecutor {

    /**
     * One worker thread shared by the process, so tasks never overlap even when submitted from
     * several callbacks.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static AntiExecutor instance;
    NetTask currentTask;
    final ArrayDeque<NetTask> pendingTasks = new ArrayDeque<>();
    /**
     * Counts resets. Each task captures the value current at its enqueue, and its callback
     * compares it to tell whether a reset happened since.
     */
    private int generation;

    private AntiExecutor() {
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
     * Drops pending tasks. A task already handed to the executor still runs, and its callback then
     * reports to its listener but leaves the queue alone.
     */
    public synchronized void reset() {
        generation++;
        currentTask = null;
        pendingTasks.clear();
    }

    public synchronized void enqueue(final GameEvent event, final ExecuteListener listener) {
        Logger2.trace("execute", event);
        // Example: a task enqueued at generation 0 completes after reset has raised generation to
        // 1; its listener is still told, but it returns before touching currentTask.
        final int taskGeneration = generation;
        NetTask task = new NetTask(event, new NetTask.TaskCallback() {
            @Override
            public void onSuccess(AasResponse response) {
                // The callback runs on the worker thread and synchronizes on the executor, so it
                // cannot interleave with enqueue or reset. The listener is called while that lock
                // is held.
                synchronized (AntiExecutor.this) {
                Logger2.trace("last task execute success", event, response);
                if (listener != null) {
                    listener.onSuccess(event, response);
                }
                if (taskGeneration != generation) {
                    return;
                }
                currentTask = pendingTasks.poll();
                if (currentTask != null) {
                    Logger2.trace("execute poll",currentTask);
                    GameEvent subEvent = currentTask.getEvent();
                    Logger2.trace("execute and check 1",currentTask,subEvent,response);
                    // pending events that rely on the role SN depend on the last response
                    if (subEvent != null && subEvent.isRelyOnRoleSN() && response instanceof AasResponse2) {
                        AasResponse2 thisResponse = (AasResponse2) response;
                        if (TextUtils.isEmpty(thisResponse.roleEnterSN)) {
                            // no role SN was returned, so discard the pending events relevant to this one
                            while((subEvent!=null)&&subEvent.isRelevant(event)) {
                                // Each discarded event is reported to this task's listener as a
                                // success with a null response. The loop stops at the first event
                                // not relevant to the finished one, and that task then runs.
                                if(listener != null) {
                                    listener.onSuccess(subEvent, null);
                                }
                                currentTask = pendingTasks.poll();
                                Logger2.trace("execute and check 2",currentTask,subEvent,response);
                                if(currentTask!= null) {
                                    subEvent = currentTask.getEvent();
                                } else {
                                    break;
                                }
                            }
                        } else {
                            Logger2.trace("execute update",currentTask,subEvent,response);
                            // The SN-bearing response is handed to the pending event's update
                            // before its task runs.
                            subEvent.update(event, thisResponse);
                        }
                    }
                    Logger2.trace("execute added to thread poll",currentTask,subEvent,response);
                    if(currentTask != null) {
                        // The next task is sent straight to the worker here, without the empty-SN
                        // check that executeNext applies.
                        executor.execute(currentTask);
                    }
                }
                }
            }

            @Override
            public void onError(int code, String reason, int op) {
                synchronized (AntiExecutor.this) {
                boolean handle = false;
                if (listener != null) {
                    handle = listener.onError(event, code, reason, op);
                }
                if (taskGeneration != generation) {
                    return;
                }
                // A true return from the listener halts the chain with pending tasks kept; the
                // next enqueue finds currentTask null and restarts from the head of the queue.
                if (handle) {
                    Logger2.d("stop the AntiExecutor queue");
                    currentTask = null;
                } else {
                    if (pendingTasks != null) {
                        Logger2.d("skip the error, execute next task : " + reason);
                        currentTask = pendingTasks.poll();// 出现错误时，忽略该任务并执行下一个任务
                        executeNext(listener);
                    }
                }
                }
            }
        });
        pendingTasks.offer(task);

        // A null currentTask means the chain is idle. Otherwise the running task's callback will
        // reach the new task in turn.
        if (currentTask == null) {
            currentTask = pendingTasks.poll();
            Logger2.trace("execute and check 3",currentTask);
            executeNext(listener);
        }
    }

    /**
     * Caller holds the executor lock. Tasks that rely on a role SN but have an empty roleEnterSN
     * are reported as successes with a null response and skipped, recursing once per skipped task
     * until one is handed to the worker or the queue runs dry.
     */
    private void executeNext(ExecuteListener listener) {
        if (currentTask == null) {
            return;
        }
        GameEvent event = currentTask.getEvent();
        if(event != null && event.isRelyOnRoleSN() && TextUtils.isEmpty(event.roleEnterSN)){
            Logger2.trace("executeIgnoreInvalidEvent : discard invalid event",event);
            if (listener != null) {
                listener.onSuccess(event, null);
            }
            currentTask = pendingTasks.poll();
            executeNext(listener);
        }else {
            executor.execute(currentTask);
        }

    }

    public interface ExecuteListener {
        void onSuccess(GameEvent event, AasResponse response);

        boolean onError(GameEvent event, int code, String reason, int op);
    }
}
