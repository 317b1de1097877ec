/*
 * Holds the SDK's remote config values in one shared, thread-safe map, read by key.
 */
package com.netease.epay.sdk.base.qconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's remote configs by key (null: not given).
 */
public class ConfigQuery {
    private static final ConfigQuery INSTANCE = new ConfigQuery();
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    public static ConfigQuery getInstance() {
        return INSTANCE;
    }

    /**
     * An absent key gives null, and a null key throws, since ConcurrentHashMap allows no null
     * keys.
     */
    public String query(String key) {
        return configs.get(key);
    }
}
