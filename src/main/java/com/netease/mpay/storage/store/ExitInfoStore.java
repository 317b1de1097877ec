/*
 * Stores one LoginGroup as exit info, cached by StorageManager2 under "9" and saved encrypted in
 * preferences under "exit"; it is handed back only to the host app whose name matches the group's
 * key.
 */
package com.netease.mpay.storage.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.storage.module.LoginGroup;
import com.netease.mpay.storage.module.ModuleLoader;
import com.netease.mpay.storage.store.base.GlobalStore;
import com.netease.mpay.storage.store.base.PrefsStore;
import com.netease.mpay.widget.Base64Util;

public class ExitInfoStore extends GlobalStore {
    public ExitInfoStore(Context context, String name) {
        super(context, name);
    }

    public LoginGroup getExitInfo(String hostApp) {
        StorageManager2.Result result = StorageManager2.getManager(name).load("9", new StorageManager2.Loader() {
            @Override
            public Cloneable load() {
                return (LoginGroup) new ModuleLoader() {
                    @Override
                    public LoginGroup create(ModuleLoader.LoadContext loadContext) {
                        return new LoginGroup();
                    }
                }.loadFromPreference(context, name, getString(exitKey), null, false);
            }
        });
        // TextUtils.equals treats two nulls as equal, so a null hostApp matches a group with a
        // null key; any mismatch yields a new empty LoginGroup while the stored one is left
        // untouched.
        if (result.value != null && TextUtils.equals(((LoginGroup) result.value).key, hostApp)) {
            return (LoginGroup) result.value;
        } else {
            return new LoginGroup();
        }
    }

    private static final String exitKey = "exit";

    public void saveExitInfo(final LoginGroup loginGroup) {
        Logger2.trace("saveExitInfo", new Object[]{loginGroup});
        edit(new PrefsStore.EditorAction() {
            @Override
            public void editPrefs(SharedPreferences.Editor editor) {
                // The cache is updated inside the editor action, so it changes when edit runs that
                // action, in the same step as the preference write.
                StorageManager2.getManager(name).save("9", loginGroup);
                editor.putInt("version", 1);
                editor.putString(exitKey, Base64Util.encode(encrypt(loginGroup.toBytes())));
            }
        });
    }
}
