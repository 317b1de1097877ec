/*
 * Keeps a list of AppConfig entries, one per store name, in an external "config.xml" file shared
 * between store names, so each instance reads and edits only the entry matching its own name. Each
 * public method is a no-op, or returns null, while external storage is not mounted, and a
 * LoginException from loading or saving is logged and swallowed.
 */
package com.netease.mpay.storage.store;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.except.LoginException;
import com.netease.mpay.storage.module.AppConfig;
import com.netease.mpay.storage.module.AppConfigList;
import com.netease.mpay.storage.store.base.ExtLegacyStore;

import java.util.ArrayList;

public class LegacyGuestStore extends ExtLegacyStore {
    public LegacyGuestStore(Context context, String storeName) {
        super(context, storeName, "config.xml", true, true);
    }

    public void removeAppConfig() {
        if (!isExternalMounted()) {
            return;
        }
        try {
            AppConfigList appConfigList = (AppConfigList) loadStore(true);
            if (appConfigList != null && appConfigList.list != null) {
                for (AppConfig item : appConfigList.list) {
                    // Returning right after remove stops the loop from advancing over the modified
                    // list, which would throw ConcurrentModificationException; only the first
                    // entry with this name is removed.
                    if (item.name.equals(this.name)) {
                        appConfigList.list.remove(item);
                        saveStore(appConfigList);
                        return;
                    }
                }
            }
        } catch (LoginException e) {
            Logger2.logException(e);
        }
    }

    public void saveAppConfig(AppConfig appConfig) {
        if (!isExternalMounted()) {
            return;
        }
        try {
            AppConfigList appConfigList = (AppConfigList) loadStore(true);
            if (appConfigList != null && appConfigList.list != null) {
                for (AppConfig item : appConfigList.list) {
                    if (item.name.equals(appConfig.name)) {
                        // The break has the same reason; the replacement is then appended, so an
                        // updated entry moves to the end, e.g. with [x, y], saving x gives [y,
                        // x'].
                        appConfigList.list.remove(item);
                        break;
                    }
                }
            } else {
                appConfigList = new AppConfigList();
                appConfigList.list = new ArrayList();
            }
            appConfigList.list.add(appConfig);
            saveStore(appConfigList);
        } catch (LoginException e) {
            Logger2.logException(e);
        }
    }

    public AppConfig getAppConfig() {
        if (!isExternalMounted()) {
            return null;
        }
        AppConfigList appConfigList = null;
        try {
            appConfigList = (AppConfigList) loadStore(true);
        } catch (LoginException e) {
            Logger2.logException(e);
        }
        AppConfig appConfig = null;
        // When the list exists but holds no entry for this name, a default AppConfig is returned
        // rather than null; with several matches the last one wins.
        if (appConfigList != null && appConfigList.list != null) {
            appConfig = new AppConfig();
            for (AppConfig item : appConfigList.list) {
                if (item.name.equals(this.name)) {
                    appConfig = new AppConfig();
                    appConfig.uuid = item.uuid;
                    appConfig.name = item.name;
                    // Each read re-saves the matching entry through saveAppConfig, which reloads
                    // the file and moves that entry to the end of the list.
                    saveAppConfig(item);
                }
            }
            Logger2.trace("getAppConfig", new Object[]{appConfig});
        }
        return appConfig;
    }

    @Override
    protected AppConfigList createStore() {
        return new AppConfigList();
    }
}
