package com.netease.mpay.pay.fragment3.data;

import androidx.annotation.NonNull;

import com.netease.mpay.storage.module.AccountRecord;

/**
 * Order and account data for the pay page. All fields start non-null, with empty strings meaning unset.
 */
public class PayConfig {
    public static final PayConfig DEFAULT = new PayConfig();
    public @NonNull String gameId = "";
    public @NonNull String orderId = "";
    public @NonNull String userType = "";
    @NonNull
    public AccountRecord account = AccountRecord.DEFAULT;
}
