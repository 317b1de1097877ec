package com.netease.mpay.storage.store;

import java.util.HashMap;

/**
 * The in-memory copies of a store's modules, one manager per store name: a module is loaded once
 * and then handed out as copies, so a caller's changes reach the cache only through save.
 */
public class StorageManager2 {

    public interface Loader {
        Cloneable load();
    }

    public static class Result {
        public final Object value;

        Result(Object value) {
            this.value = value;
        }
    }

    private static final HashMap<String, StorageManager2> managers = new HashMap<String, StorageManager2>();

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public static synchronized StorageManager2 getManager(String name) {
        StorageManager2 manager = managers.get(name);
        if (manager == null) {
            manager = new StorageManager2();
            managers.put(name, manager);
        }
        return manager;
    }

    public synchronized Result load(String key, Loader loader) {
        Object value = values.get(key);
        if (value == null) {
            value = loader.load();
            values.put(key, value);
        }
        return new Result(copy(value));
    }

    public synchronized void save(String key, Object value) {
        values.put(key, copy(value));
    }

    /** Drops the copies, so the next load reads the store again. */
    public synchronized void clear() {
        values.clear();
    }

    private static Object copy(Object value) {
        if (value instanceof com.netease.mpay.storage.module.CloneableModule) {
            return ((com.netease.mpay.storage.module.CloneableModule) value).copy();
        }
        return value;
    }
}
