/*
 * Persists one AccountInfo2 in this store's preferences as an encrypted, Base64-encoded blob under
 * "dev", and rebuilds it on load through ModuleLoader.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.store.base.LoginStore;
import com.netease.mpay.storage.store.base.PrefsStore;
import com.netease.mpay.widget.Base64Util;

public class DeviceStore extends LoginStore {
    protected DeviceStore(Context context, String storeName) {
        super(context, storeName);
    }

    private static final String deviceKey = "dev";

    public void saveDeviceInfo(final AccountInfo2 accountInfo) {
        Logger2.trace("saveDeviceInfo", new Object[]{accountInfo});
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                // A version number of 1 is written next to the blob on every save.
                editor.putInt("version", 1);
                // The bytes pass through encrypt, inherited from the base store, then Base64 so
                // they fit in a preference string; loadDeviceInfo reads the same key.
                editor.putString(deviceKey, Base64Util.encode(encrypt(accountInfo.toBytes())));
            }
        });
    }

    public AccountInfo2 loadDeviceInfo() {
        AccountInfo2 accountInfo = (AccountInfo2) new ModuleLoader() {
            @Override
            public AccountInfo2 create(ModuleLoader.LoadContext loadContext) {
                // loadDeviceInfo always passes a non-null LoadContext, so the factory builds the
                // account with this store's context and name.
                if (null != loadContext) {
                    return new AccountInfo2(loadContext.context, loadContext.name);
                }
                return null;
            }
        }.loadFromPreference(context, name, getString(deviceKey), new ModuleLoader.LoadContext(context, name), true);

        // A null result from the loader is returned unchanged, and AccountStore then substitutes a
        // blank account.
        if (null != accountInfo) {
            accountInfo.storeName = this.name;
        }

        return accountInfo;
    }
}
