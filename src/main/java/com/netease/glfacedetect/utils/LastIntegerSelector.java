package com.netease.glfacedetect.utils;

import java.util.List;

/**
 * A batch buffer of Integers that hands on only the last one of each batch.
 */
public class LastIntegerSelector extends BatchBuffer {
    public LastIntegerSelector(long interval) {
        super(interval);
    }

    @Override
    public Object flush(List list) {
        return list.get(list.size() - 1);
    }

    public void start(BatchConsumer consumer) {
        setCallback(consumer);
    }
}
