package com.netease.mpay.login.activity;

import com.netease.mpay.storage.module.AccountList;

/**
 * Questions about the accounts saved on this device.
 */
public final class AccountListUtils {
    private AccountListUtils() {
    }

    /** Whether any account is saved. */
    public static boolean hasUsers(AccountList list) {
        return list != null && list.accounts != null && !list.accounts.isEmpty();
    }
}
