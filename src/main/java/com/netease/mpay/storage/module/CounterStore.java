/*
 * Keeps two independent string-to-long counter maps and persists each as a JSON object, the first
 * under key "0" and the second under "1". Reading a missing key yields 0. copy gives the clone its
 * own maps, so later puts on either instance stay separate.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.widget.JsonMaps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CounterStore extends CloneableModule {
    private Map longValues = new HashMap();

    private Map otherLongValues = new HashMap();

    @Override
    void writeToMap(HashMap map) {
        putJsonObject(map, "0", new JSONObject(longValues));
        putJsonObject(map, "1", new JSONObject(otherLongValues));
    }

    @Override
    public CloneableModule copy() {
        // When cloneShallow yields null, copy returns null. Otherwise the shallow clone would
        // still share both maps with this instance, which is why the maps are replaced below.
        CounterStore instance = (CounterStore) cloneShallow();
        if (null == instance) {
            return instance;
        }

        if (null != longValues) {
            instance.longValues = new HashMap(longValues);
        }
        if (null != otherLongValues) {
            instance.otherLongValues = new HashMap(otherLongValues);
        }

        return instance;
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        // Each map is rebuilt from its JSON object, with an empty JSONObject as the fallback.
        longValues = com.netease.mpay.widget.JsonMaps.toLongMap(getJsonObjectOr(map, "0", new JSONObject()));
        otherLongValues = JsonMaps.toLongMap(getJsonObjectOr(map, "1", new JSONObject()));
    }

    public long getLongValue(String key) {
        // A key stored with a null value is treated like a missing one and reads as 0.
        if (longValues.containsKey(key)) {
            Long value = (Long) longValues.get(key);
            return value == null ? 0 : value;
        }

        return 0;
    }

    public long getOtherLongValue(String key) {
        if (otherLongValues.containsKey(key)) {
            Long value = (Long) otherLongValues.get(key);
            return value == null ? 0 : value;
        }

        return 0;
    }

    public void putLongValue(String key, long val) {
        longValues.put(key, val);
    }

    public void putOtherLongValue(String key, long val) {
        otherLongValues.put(key, val);
    }
}
