package com.netease.mpay.storage.module;

import java.util.HashMap;

/** An account's user centre settings (entry key to value), the local ones merged with the server's. */
public class SettingStore extends FieldModule {
    public HashMap data = new HashMap();

    /** Takes the server's values over the local ones. */
    public void merge(SettingStore other) {
        if (other != null && other.data != null) {
            data.putAll(other.data);
        }
    }
}
