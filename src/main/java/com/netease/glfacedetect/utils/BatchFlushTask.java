/*
 * Scheduled job for BatchBuffer that moves the buffered items out under the list's lock, then
 * flushes and delivers them without holding it.
 */
package com.netease.glfacedetect.utils;

import java.util.ArrayList;
import java.util.List;

class BatchFlushTask implements Runnable {
    final BatchBuffer batch;

    BatchFlushTask(BatchBuffer batchBuffer) {
        this.batch = batchBuffer;
    }

    public void run() {
        List<Object> buf;
        synchronized (this.batch.buffer) {
            if (this.batch.buffer.isEmpty()) {
                buf = null;
            } else {
                buf = new ArrayList(this.batch.buffer);
                this.batch.buffer.clear();
            }
        }
        // A rejected batch is re-added after items buffered meanwhile; with no callback set the
        // taken items are dropped.
        if (buf != null && !buf.isEmpty() && this.batch.callback != null && !this.batch.callback.accept(this.batch.flush(buf))) {
            synchronized (this.batch.buffer) {
                this.batch.buffer.addAll(buf);
            }
        }
    }
}
