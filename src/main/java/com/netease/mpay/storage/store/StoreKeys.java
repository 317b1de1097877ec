package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.widget.Base64Util;

/**
 * The key of a store's file on shared external storage. It depends on the store's name only, so
 * every app of the device that shares the file can read it; the legacy key is the one that files
 * written before scoped storage use.
 */
public class StoreKeys {
    public final String key;

    public StoreKeys(Context context, String name) {
        this.key = Base64Util.encode(Base64Util.digest(("mpay.store." + name).getBytes()));
    }

    private StoreKeys(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static StoreKeys loadLegacy(Context context, String name) {
        return new StoreKeys(Base64Util.encode(Base64Util.digest(name.getBytes())));
    }
}
