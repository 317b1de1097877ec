/*
 * Persists a key and a list of StringPair entries: writeToMap stores each entry's bytes under "1",
 * and readFromMap rebuilds them through a StringPair loader, dropping entries that fail to parse.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

public class RuleSet extends StorageModule {
    public String key;

    public ArrayList entries;

    @Override
    void writeToMap(HashMap map) {
        putString(map, "0", key);
        putStringList(map, "1", entries, Encoding.ENCODING_BINARY);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        key = removeString(map, "0");
        entries = getModuleList(map, "1", Encoding.ENCODING_BINARY, new ModuleLoader() {
            @Override
            public StorageModule create(ModuleLoader.LoadContext context) {
                return new StringPair();
            }
        }, context);
    }
}
