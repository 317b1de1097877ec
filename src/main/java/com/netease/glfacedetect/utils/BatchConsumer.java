/*
 * Receives each flushed batch; returning false makes the flush task put the items back.
 */
package com.netease.glfacedetect.utils;

public interface BatchConsumer {
    boolean accept(Object obj);
}
