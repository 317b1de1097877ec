/*
 * Adds a copy() contract to storage modules: cloneShallow uses Object.clone to duplicate every
 * field by reference, and a subclass's copy() then swaps in fresh containers using copyMap,
 * copyList and cloneBytes, each of which passes null through.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CloneableModule extends StorageModule implements Cloneable {
    protected CloneableModule cloneShallow() {
        try {
            return (CloneableModule)super.clone();
        } catch (CloneNotSupportedException e) {
            Logger2.logException(e);
            return null;
        }
    }

    public abstract CloneableModule copy();

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The new map holds the same key and value objects, so only the container is independent.
     */
    static HashMap copyMap(HashMap src) {
        return src != null ? new HashMap(src) : null;
    }

    static ArrayList copyList(ArrayList src) {
        return src != null ? new ArrayList(src) : null;
    }

    static byte[] cloneBytes(byte[] src) {
        return src != null ? src.clone() : null;
    }
}
