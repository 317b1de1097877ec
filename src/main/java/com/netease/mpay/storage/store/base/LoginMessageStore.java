/*
 * Preferences store for login messages, whose file name uses its own prefix plus a digest of the
 * store name.
 */
package com.netease.mpay.storage.store.base;

import android.content.Context;

import com.netease.mpay.R;

public abstract class LoginMessageStore extends PrefsStore {

    protected LoginMessageStore(Context sharedContext, String name) {
        super(sharedContext, name, R.string.netease_mpay__login_message_shared_preference_file_key_prefix);
    }
}
