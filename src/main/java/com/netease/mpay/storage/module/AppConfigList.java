/*
 * Stores the list of AppConfig modules under key "0" and rebuilds it with a loader that makes a
 * fresh AppConfig for each stored entry.
 */
package com.netease.mpay.storage.module;

import java.util.ArrayList;
import java.util.HashMap;

/** The games' entries of the guest file that the apps of a device share. */
public class AppConfigList extends CloneableModule {
    public ArrayList<AppConfig> list = new ArrayList<AppConfig>();

    @Override
    void writeToMap(HashMap map) {
        putStringList(map, "0", list, Encoding.ENCODING_STRING);
    }

    @Override
    void readFromMap(HashMap map, ModuleLoader.LoadContext context) {
        list = getModuleList(map, "0", Encoding.ENCODING_STRING, new ModuleLoader() {
            @Override
            public StorageModule create(LoadContext context) {
                return new AppConfig();
            }
        }, context);
    }

    @Override
    public CloneableModule copy() {
        AppConfigList copy = (AppConfigList) cloneShallow();
        // The clone gets its own list, so adding or removing games leaves the original list alone;
        // the AppConfig objects in it are shared.
        copy.list = new ArrayList<AppConfig>(list);
        return copy;
    }
}
