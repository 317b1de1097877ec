/*
 * Schedules tagged one-shot and repeating tasks on a single scheduled thread, with pause and
 * resume that keep the remaining delay of one-shot tasks. Each task gets an increasing id from
 * sequence, and invalidateAll() raises cutoffId to the latest id so earlier tasks skip their
 * action. pause() cancels futures and accumulates elapsed time; resume() reschedules one-shot
 * tasks for their delay minus elapsed. Repeating tasks are stored without a runnable, so pause
 * cancels them and resume does not restart them. Public methods synchronize on the scheduler, and
 * TaskList has its own lock.
 */
package com.netease.ntunisdk.aas;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
    private final ScheduledExecutorService executor;
    private final TaskList taskList;
    /**
     * Tasks with id up to this value skip their action; 0 at start, so every task runs.
     */
    private long cutoffId;
    /**
     * elapsedRealtime at pause, or 0 while running; isPaused tests for a value above 0.
     */
    private long pausedTime;
    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private long sequence;

    public TaskScheduler() {
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.taskList = new TaskList();
        this.cutoffId = 0;
        this.pausedTime = 0;
    }

    public synchronized void resume() {
        if (isPaused()) {
            AasLog.debug("resume scheduled executor");
            pausedTime = 0;
            // Clears pausedTime first, so the rescheduled runnables see the scheduler as running.
            taskList.resumeAll(executor);
        }
    }

    /**
     * delaySeconds is converted to milliseconds; with replace set, earlier tasks of the same tag
     * are cancelled and removed first.
     */
    public synchronized void scheduleOnce(final Runnable action, long delaySeconds, final String tag, boolean replace) {
        if (replace) {
            taskList.removeByTag(tag);
        }
        AasLog.debug("ScheduledFuture added : " + tag);
        // Example: 5 becomes 5000 ms, also kept as ScheduledTask.delay for the resume arithmetic.
        final long delay = delaySeconds * 1000;
        final long startTime = SystemClock.elapsedRealtime();
        // Increasing per task, so tasks scheduled in the same millisecond are told apart.
        final long id = ++sequence;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AasLog.debug("ScheduledFuture executed : " + tag);
                final boolean runAction;
                synchronized (TaskScheduler.this) {
                    // Checked when the task runs, not when it is scheduled. A task already
                    // dispatched while paused keeps its entry, so resume() restarts it.
                    if (isPaused()) {
                        return;
                    }
                    // Remove only this run's own entry: matching id as well as tag keeps a newer
                    // task with the same tag.
                    if (taskList != null) {
                        taskList.removeByTagAndId(tag, id);
                    }
                    // The action is skipped if invalidateAll() ran after it was scheduled.
                    runAction = id > cutoffId;
                }
                // The action runs outside the lock, so a long action does not hold up pause,
                // resume or scheduling.
                if (action != null && runAction) {
                    action.run();
                }
            }
        };
        // While paused the task is stored with no future and resumedAt 0; resume then schedules it
        // with its full delay, since elapsed is still 0.
        if (isPaused()) {
            taskList.add(new ScheduledTask(tag, r, null, id, startTime, delay, true));
        } else {
            ScheduledFuture f = executor.schedule(r, delay, TimeUnit.MILLISECONDS);
            taskList.add(new ScheduledTask(tag, r, f, id, startTime, delay, false));
        }
    }

    /**
     * Runs at a fixed rate with first delay and period both delaySeconds. The entry has no
     * runnable and delay 0, and the future is returned to the caller.
     */
    public synchronized ScheduledFuture scheduleRepeating(final Runnable action, long delaySeconds, final String tag, boolean replace) {
        if (replace) {
            taskList.removeByTag(tag);
        }
        final long startTime = SystemClock.elapsedRealtime();
        final long id = ++sequence;
        ScheduledFuture f = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The invalidation check is made on every tick, so invalidateAll also silences
                // ticks already queued.
                if (id > cutoffId) {
                    if (action != null) {
                        action.run();
                    }
                }
            }
        }, delaySeconds, delaySeconds, TimeUnit.SECONDS);
        taskList.add(new ScheduledTask(tag, null, f, id, startTime, 0, false));
        return f;
    }


    public synchronized void pause() {
        if (isPaused()) {
            return;
        }
        AasLog.debug("pause scheduled executor");
        // Records when the pause began, which also marks the scheduler as paused.
        pausedTime = SystemClock.elapsedRealtime();
        taskList.pauseAll();
    }

    private boolean isPaused() {
        return pausedTime > 0;
    }

    public synchronized void cancelByTag(String tag) {
        taskList.removeByTag(tag);
    }

    /**
     * Tasks scheduled before this call never run their action, even if they already fired. The
     * list is dropped.
     */
    public synchronized void invalidateAll() {
        // Example: with sequence at 7, tasks 1 to 7 skip their action; the next task scheduled
        // gets id 8 and runs.
        cutoffId = sequence;
        taskList.cancelAll();
    }


    private static class TaskList {
        /**
         * Created lazily on the first add and set to null by cancelAll.
         */
        ArrayList tasks;

        synchronized void add(ScheduledTask task) {
            if (tasks == null) {
                tasks = new ArrayList();
            }
            tasks.add(task);
        }

        synchronized void pauseAll() {
            if (tasks == null || tasks.size() <= 0) {
                return;
            }
            for (Object o : tasks) {
                ScheduledTask task = (ScheduledTask) o;
                if (task.future != null) {
                    task.future.cancel(true);
                    task.future = null;
                    // resumedAt 0 means the task never ran its countdown, so nothing is added.
                    // Example: delay 5000, started at 1000, paused at 3000 gives elapsed 2000, and
                    // resume waits the remaining 3000.
                    if (task.resumedAt > 0) {
                        task.elapsed += SystemClock.elapsedRealtime() - task.resumedAt;
                    }
                    AasLog.debug(String.format("pause schedule task: %d, %s", task.elapsed, task.tag));
                }
            }
        }

        synchronized void removeByTag(String tag) {
            if (tasks == null || tasks.size() <= 0) {
                return;
            }
            // Matches are collected first and removed afterwards, so the list is not changed while
            // it is iterated.
            ArrayList toRemove = new ArrayList();
            for (Object o : tasks) {
                ScheduledTask task = (ScheduledTask) o;
                if (TextUtils.equals(task.tag, tag)) {
                    toRemove.add(task);
                    if (task.future != null) {
                        task.future.cancel(true);
                    }
                }
            }
            for (Object o : toRemove) {
                ScheduledTask task = (ScheduledTask) o;
                tasks.remove(task);
            }
        }

        /**
         * Called by the task's own run, so its future is not cancelled (that would interrupt the
         * run itself).
         */
        synchronized void removeByTagAndId(String tag, long id) {
            if (tasks == null || tasks.size() <= 0) {
                return;
            }
            ArrayList toRemove = new ArrayList();
            for (Object o : tasks) {
                ScheduledTask task = (ScheduledTask) o;
                if (TextUtils.equals(task.tag, tag) && task.id == id) {
                    toRemove.add(task);
                }
            }
            for (Object o : toRemove) {
                ScheduledTask task = (ScheduledTask) o;
                tasks.remove(task);
            }
        }

        synchronized void cancelAll() {
            if (tasks == null || tasks.size() <= 0) {
                return;
            }
            for (Object o : tasks) {
                ScheduledTask task = (ScheduledTask) o;
                if (task.future != null) {
                    task.future.cancel(true);
                }
            }
            tasks = null;
        }

        synchronized void resumeAll(ScheduledExecutorService executor) {
            if (tasks == null || tasks.size() <= 0) {
                return;
            }
            for (Object o : tasks) {
                final ScheduledTask task = (ScheduledTask) o;
                // Only one-shot tasks keep a runnable; repeating entries are skipped here.
                if (task.action != null) {
                    task.resumedAt = SystemClock.elapsedRealtime();
                    long delay = task.delay - task.elapsed;
                    // A remainder of zero or less becomes 10 ms, so overdue tasks fire soon after
                    // resume.
                    task.future = executor.schedule(task.action, delay > 0 ? delay : 10, TimeUnit.MILLISECONDS);
                    AasLog.debug(String.format("resume schedule task: %d, %s", delay, task.tag));
                }
            }
        }
    }


    private static class ScheduledTask {
        String tag;
        long id;
        long startTime;
        long resumedAt;
        /**
         * Accumulates over every pause and resume cycle.
         */
        long elapsed;
        long delay;
        ScheduledFuture future;
        Runnable action;

        private ScheduledTask(String tag, Runnable action, ScheduledFuture future, long id, long startTime, long delay, boolean paused) {
            this.tag = tag;
            this.id = id;
            this.action = action;
            this.future = future;
            this.startTime = startTime;
            this.delay = delay;
            // A task scheduled while running counts its delay from the moment it was scheduled.
            this.resumedAt = paused ? 0 : startTime;
            this.elapsed = 0;
        }
    }
}
