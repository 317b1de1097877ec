/*
 * Persists a key and value under "0" and "1"; used as the entry type of RuleSet and as the element
 * type of getAasCountryCodes.
 */
package com.netease.mpay.storage.module;

import java.util.HashMap;

public class StringPair extends StorageModule {
    public String key;
    public String value;

    @Override
    void writeToMap(HashMap map) {
        putString(map, "0", key);
        putString(map, "1", value);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        key = removeString(map, "0");
        value = removeString(map, "1");
    }
}
