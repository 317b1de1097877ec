/*
 * Keeps a guest AppConfig, with an optional image, in shared media storage through ExtMediaStore
 * under the "guest" label. Reads reject records written for another store name or whose uuid is on
 * the deny list kept in PrefStore's FilterConfig; removal adds the uuid to that list and then asks
 * the user before deleting the media.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.except.LoginException;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AppConfig;
import com.netease.mpay.storage.module.FilterConfig;
import com.netease.mpay.storage.module.StorageModule;
import com.netease.mpay.storage.store.base.BitmapEntry;
import com.netease.mpay.storage.store.base.ExtMediaStore;
import com.netease.mpay.widget.Alerter2;

public class GuestMediaStore extends ExtMediaStore {
    public GuestMediaStore(Context context, String storeName, long netTestLimitTime) {
        super(context, storeName, "guest", netTestLimitTime);
    }

    public void removeAppConfig() {
        if (!mediaExists()) {
            Logger2.d("removeAppConfig: guest photo not exist!");
            return;
        }

        AppConfig appConfig = getAppConfig();
        // Deny-listing happens before the user answers, so getAppConfig stops returning this uuid
        // even if deletion is cancelled.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.uuid)) {
            Logger2.d("removeAppConfig: getUUID in GuestExtMedia : " + appConfig.uuid);
            PrefStore prefStore = new StorageManager2(context, name).getPrefStore();
            FilterConfig filterConfig = prefStore.getFilterConfig();
            filterConfig.addToDenyList(appConfig.uuid);
            prefStore.saveFilterConfig(filterConfig);
        }

        // The dialog is shown with 1000L passed as the delay, and removeStore runs only through
        // the Runnable handed to it.
        Alerter2.showDelayed(PluginFacade.getText(context, R.string.netease_mpay__delete_guest_photo_confirm), PluginFacade.getText(context, R.string.netease_mpay__confirm_delete), PluginFacade.getText(context, R.string.netease_mpay__cancel), new Runnable() {
            @Override
            public void run() {
                removeStore();
            }
        }, 1000L);
    }

    public void saveAppConfig(AppConfig appConfig, BitmapEntry img) {
        // A null config is ignored, and a LoginException from saveStore is logged and swallowed,
        // so callers get no sign of failure.
        if (appConfig != null) {
            try {
                saveStore((StorageModule) appConfig, img);
            } catch (LoginException e) {
                Logger2.logException(e);
            }
        }
    }

    public AppConfig getAppConfig() {
        AppConfig appConfig = null;
        try {
            appConfig = (AppConfig) loadStore(true);
        } catch (LoginException e) {
            Logger2.logException(e);
        }
        // The name check comes first: a record saved under another store name is treated as absent
        // before the deny list is consulted, so a record named "a" read by store "b" returns null
        // without touching PrefStore.
        if (appConfig != null) {
            if (!TextUtils.equals(appConfig.name, this.name)) {
                appConfig = null;
            }
        }
        Logger2.trace("getAppConfig1", new Object[]{appConfig});
        if (appConfig != null) {
            PrefStore prefStore = new StorageManager2(context, name).getPrefStore();
            FilterConfig filterConfig = prefStore.getFilterConfig();
            if (filterConfig.isDenied(appConfig.uuid)) {
                appConfig = null;
            }
        }
        Logger2.trace("getAppConfig2", new Object[]{appConfig});
        return appConfig;
    }

    @Override
    protected AppConfig createStore() {
        return new AppConfig();
    }

    public GuestMediaStore(Context context, String storeName, String path) {
        super(context, storeName, "guest", path);
    }
}
