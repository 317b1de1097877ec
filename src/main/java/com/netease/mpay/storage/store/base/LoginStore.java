/*
 * Preferences store for login data, able to move an older fixed-name preferences file into the
 * per-name file.
 */
package com.netease.mpay.storage.store.base;

import android.content.Context;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;

public abstract class LoginStore extends PrefsStore {

    protected LoginStore(Context sharedContext, String name) {
        super(sharedContext, name, R.string.netease_mpay__login_shared_preference_file_key_prefix);
    }

    public static void migrateLogin(Context sharedContext, String name) {
        // The source file name depends on sandbox mode, and the destination uses the login prefix.
        int nameRes = ServerConfig.sSandbox ? R.string.netease_mpay__login_shared_preference_file_key_sandbox : R.string.netease_mpay__login_shared_preference_file_key;
        String srcFilename = PluginFacade.getText(sharedContext, nameRes);
        migratePrefsFile(sharedContext, name, R.string.netease_mpay__login_shared_preference_file_key_prefix, srcFilename);
    }
}
