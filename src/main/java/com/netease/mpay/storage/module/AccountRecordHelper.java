package com.netease.mpay.storage.module;

import android.text.TextUtils;

/** Checks on stored accounts. */
public abstract class AccountRecordHelper {
    /** An account that is logged in with a token it can log in with again. */
    public static boolean isAccountValid(AccountRecord record) {
        return record.loggedIn && !TextUtils.isEmpty(record.userId) && !TextUtils.isEmpty(record.token);
    }
}
