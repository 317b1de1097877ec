/*
 * Pairs a parameter map with a signature that is stored under a fixed key in the same map. matches
 * compares both against given values.
 */
package com.netease.mpay.storage.module;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SignedParams extends StorageModule {
    public HashMap params;

    public String signature;

    private boolean valuesEqual(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }

        return a.equals(b);
    }

    private boolean mapsEqual(HashMap a, HashMap b) {
        if (a == null || b == null) {
            return a == b;
        }

        if (a.size() != b.size()) {
            return false;
        }

        // Sizes are compared first, then each value in a is looked up in b. A key mapped to null
        // in a matches a b that lacks that key, so {x: null} equals {y: "1"}.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) a.entrySet()) {
            if (!valuesEqual(entry.getValue(), (String) b.get(entry.getKey()))) {
                return false;
            }
        }

        return true;
    }

    public boolean matches(String signature, HashMap params) {
        return valuesEqual(signature, this.signature) && mapsEqual(params, this.params);
    }

    @Override
    void writeToMap(HashMap map) {
        putAllEntries(map, params);
        // The signature is written last, so it overrides any param stored under the same key.
        putString(map, "61607af4a69be530e281ff00a9bb1cf4", signature);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        // The signature is read first; params then keeps the same map object, not a copy.
        signature = removeString(map, "61607af4a69be530e281ff00a9bb1cf4");
        params = map;
    }
}
