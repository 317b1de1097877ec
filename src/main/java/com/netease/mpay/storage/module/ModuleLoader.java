/*
 * Turns stored bytes back into modules: a subclass supplies create() for the concrete type, and
 * parse deserializes the bytes into a string map and hands it to that module's readFromMap.
 */
package com.netease.mpay.storage.module;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.StorageUtils;
import com.netease.mpay.widget.Base64Util;

import java.util.HashMap;

public abstract class ModuleLoader {
    public abstract StorageModule create(LoadContext context);

    /**
     * Passed unchanged to create, to readFromMap and, through the shown readers, to nested
     * loaders.
     */
    public static class LoadContext {
        public Context context;
        public String name;

        public LoadContext(Context context, String name) {
            this.context = context;
            this.name = name;
        }
    }

    public StorageModule loadFromPreference(Context context, String key,
                                            String preferenceKey,
                                            LoadContext loadContext,
                                            boolean tryNew) {
        // The preference key arrives Base64Util-encoded and is decoded before the lookup.
        byte[] data = StorageUtils.loadFromPreference(Base64Util.decode(preferenceKey), context, key);
        StorageModule module = parse(data, loadContext, tryNew);
        Logger2.trace("load from preference", module);
        return module;
    }

    /**
     * An empty map counts as nothing parsed; class-cast and null-pointer failures are logged and
     * treated the same way. Nested readers pass tryNew as true, so an unreadable entry is dropped
     * instead of becoming a blank module.
     */
    public StorageModule parse(byte[] data,
                               LoadContext loadContext,
                               boolean tryNew) {
        HashMap map = null;
        try {
            map = data != null && data.length > 0 ? StorageUtils.castMap((HashMap) StorageUtils.deserialize(data), (Class)String.class, (Class)String.class) : null;
            if (map != null && map.size() > 0) {
                StorageModule module = create(loadContext);
                module.readFromMap(map, loadContext);
                return module;
            }
        } catch (ClassCastException e) {
            Logger2.logException(e);
        } catch (NullPointerException e) {
            Logger2.logException(e);
        }

        // Nothing parsed: a fresh module only when tryNew is not set, otherwise null.
        return !tryNew ? create(loadContext) : null;
    }
}
