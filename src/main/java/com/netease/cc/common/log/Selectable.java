package com.netease.cc.common.log;

/**
 * Picks the items (log files) that a walk over a directory acts on.
 */
public interface Selectable<T> {
    boolean select(T selected);
}
