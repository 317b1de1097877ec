package com.netease.mpay.widget;

import java.util.HashMap;

/**
 * Keeps callbacks that cannot travel in an intent: a page gets the id, the callback stays here
 * until the registry is reset.
 */
public class Resettable {
    private final HashMap<Long, Object> callbacks = new HashMap<>();
    private long lastId = 0;

    /** Keeps the callback and returns its id, never -1. */
    public synchronized long put(Object callback) {
        lastId++;
        callbacks.put(lastId, callback);
        return lastId;
    }

    /** The callback kept under the id, or null. */
    public synchronized Object get(long id) {
        return callbacks.get(id);
    }

    public synchronized void remove(long id) {
        callbacks.remove(id);
    }

    public synchronized void reset() {
        callbacks.clear();
    }
}
