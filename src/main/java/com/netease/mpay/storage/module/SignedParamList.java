/*
 * Holds a list of SignedParams, stored under "0" beside free-form parameter entries in the same
 * map.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

public class SignedParamList extends StorageModule {
    public HashMap params;
    public ArrayList items = new ArrayList();

    @Override
    void writeToMap(HashMap map) {
        putAllEntries(map, params);
        // This is written after the params, so the item list, not a params entry named "0", ends
        // up under "0".
        putStringList(map, "0", items, Encoding.ENCODING_STRING);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        items = getModuleList(map, "0", Encoding.ENCODING_STRING, new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext context) {
                return new SignedParams();
            }
        }, context);
        // params keeps the loaded map object itself, not a copy.
        params = map;
    }
}
