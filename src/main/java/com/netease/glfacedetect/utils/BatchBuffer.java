/*
 * Collects items in a shared list and, on a background schedule, hands them to BatchFlushTask,
 * which turns each batch into one object via flush and offers it to the BatchConsumer.
 */
package com.netease.glfacedetect.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BatchBuffer {
    BatchConsumer callback;
    private final Runnable flushTask = new BatchFlushTask(this);
    /**
     * Producers must add under a lock on this list, as the flush task takes it.
     */
    public List buffer = new ArrayList();
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public BatchBuffer(long periodMs) {
        this(0, periodMs);
    }

    public BatchBuffer(long initialDelayMs, long periodMs) {
        this.scheduler.scheduleAtFixedRate(this.flushTask, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    public abstract Object flush(List list);

    public void stop() {
        this.scheduler.shutdown();
    }

    public void setCallback(BatchConsumer batchConsumer) {
        this.callback = batchConsumer;
    }
}
