/*
 * Runs delayed and repeating jobs, with delays in seconds, on one scheduled thread and keeps a
 * record per job keyed by tag. This lets cancel stop every job under a tag, and lets replace
 * scheduling supersede earlier jobs. Each job is stamped with an increasing sequence number.
 * cancelAll saves the current number in resetTime, so every job stamped before it skips its
 * runnable even if its future still fires. One-shot jobs remove their own record when they run;
 * repeating jobs stay recorded until cancelled.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.netease.mpay.Logger2;

public class TaskScheduler {

    private ScheduledExecutorService executor;
    private TaskRecords records;
    /**
     * Sequence number at the last cancelAll; jobs stamped at or below it no longer run their
     * runnable.
     */
    private long resetTime;
    private long sequence;

    public TaskScheduler() {
        executor = Executors.newSingleThreadScheduledExecutor();
        records = new TaskRecords();
        resetTime = 0;
    }

    public synchronized ScheduledFuture schedule(final Runnable runnable, long delay, final String tag, boolean replace) {
        // With replace, earlier jobs under the same tag are cancelled first, so at most one job
        // from such calls stays recorded for the tag.
        if (replace) {
            records.cancelByTag(tag);
        }
        Logger2.d("ScheduledFuture added : " + tag);
        // This increasing sequence number is the job's identity in its record, and it is compared with
        // resetTime to tell whether cancelAll came after scheduling.
        final long curTime = ++sequence;
        ScheduledFuture future = executor.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.d("ScheduledFuture executed : " + tag);
                if (records != null) {
                    // Drops only this job's own record (tag plus schedule sequence), so a newer job
                    // under the same tag keeps its record.
                    records.removeByTagAndTime(tag, curTime);
                }
                // Example: jobs stamped 1 to 3, then cancelAll sets resetTime to 3. Job 2 still
                // fires but does nothing, while a job stamped 4 afterwards runs.
                if(curTime > resetTime) {
                    if( runnable != null ) {
                        runnable.run();
                    }
                }

            }
        }, delay, TimeUnit.SECONDS);
        records.add(tag, future, curTime);
        return future;
    }

    public synchronized ScheduledFuture scheduleRepeating(final Runnable runnable, final long delayAndPeriod, final String tag, boolean replace) {
        if (replace) {
            records.cancelByTag(tag);
        }
        final long curTime = ++sequence;
        // Repeating jobs never remove their own record; only cancel, a replacing schedule or
        // cancelAll stops them.
        ScheduledFuture future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if(curTime > resetTime) {
                    if( runnable != null ) {
                        runnable.run();
                    }
                }
            }
        }, delayAndPeriod,delayAndPeriod, TimeUnit.SECONDS);
        records.add(tag, future, curTime);
        return future;
    }

    public synchronized void cancel(String tag) {
        records.cancelByTag(tag);
    }

    public synchronized void cancelAll() {
        // The current sequence marks every job scheduled so far as stale, and clearing the records
        // cancels their futures.
        resetTime = sequence;
        records.clear();
    }

    private class TaskRecord {
        String tag;
        ScheduledFuture future;
        long startTime;
    }

    /**
     * Has its own lock because a one-shot job's run calls removeByTagAndTime from the scheduler
     * thread without the scheduler's lock.
     */
    private class TaskRecords {

        ArrayList<TaskRecord> records;

        /**
         * The list is created lazily, since clear drops it to null.
         */
        synchronized void add(String tag, ScheduledFuture future, long startTime) {
            if (records == null) {
                records = new ArrayList<TaskRecord>();
            }
            TaskRecord record = new TaskRecord();
            record.tag = tag;
            record.future = future;
            record.startTime = startTime;
            records.add(record);
        }

        synchronized void cancelByTag(String tag) {
            if (records == null || records.size() <= 0) {
                return;
            }
            // Matches are collected first and removed after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException.
            ArrayList<TaskRecord> paused = new ArrayList<TaskRecord>();
            for (TaskRecord record : records) {
                if (TextUtils.equals(record.tag, tag)) {
                    paused.add(record);
                    if (record.future != null) {
                        // cancel(true) also interrupts a job that is already running.
                        record.future.cancel(true);
                    }
                }
            }
            for (TaskRecord task : paused) {
                records.remove(task);
            }
        }

        /**
         * Both tag and start time must match, so jobs sharing a tag are told apart. Called by the
         * job's own run, so its future is not cancelled (that would interrupt the run itself).
         */
        synchronized void removeByTagAndTime(String tag, long time) {
            if (records == null || records.size() <= 0) {
                return;
            }
            ArrayList<TaskRecord> paused = new ArrayList<TaskRecord>();
            for (TaskRecord record : records) {
                if (TextUtils.equals(record.tag, tag) && record.startTime == time) {
                    paused.add(record);
                }
            }
            for (TaskRecord task : paused) {
                records.remove(task);
            }
        }

        synchronized void clear() {
            if (records == null || records.size() <= 0) {
                return;
            }
            for (TaskRecord task : records) {
                if (task.future != null) {
                    task.future.cancel(true);
                }
            }
            // Nulling the list forgets every record; the next add starts a new one.
            records = null;
        }

    }
}
