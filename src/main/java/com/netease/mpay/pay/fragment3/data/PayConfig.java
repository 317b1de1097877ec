package com.netease.mpay.pay.fragment3.data;

import androidx.annotation.NonNull;

import com.netease.mpay.storage.module.AccountRecord;

/**
 * Texts for the pay page. All fields start non-null, with empty strings meaning unset.
 */
public class PayConfig {
    public static final PayConfig DEFAULT = new PayConfig();
    public @NonNull String title = "";
    public @NonNull String subtitle = "";
    public @NonNull String footer = "";
    @NonNull
    public AccountRecord storageType = AccountRecord.DEFAULT;
}
