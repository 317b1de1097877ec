/*
 * Copies an AuthIntent and adds a preferred account and a reason, both strings. writeToBundle
 * writes them under PREFER_ACCOUNT and REASON after the parent's data, even when they are null or
 * empty, and the Intent constructor reads the same two keys back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * @see AuthIntent
 */
public class PreferAccountIntent extends AuthIntent {

    public String preferAccount;
    public String reason;

    public PreferAccountIntent(AuthIntent intent, String preferAccount, String reason) {
        super(intent);

        this.preferAccount = preferAccount;
        this.reason = reason;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        IntentData.putString(bundle, IntentKey.PREFER_ACCOUNT, preferAccount);
        IntentData.putString(bundle, IntentKey.REASON, reason);
    }

    public PreferAccountIntent(Intent intent) {
        super(intent);

        this.preferAccount = IntentData.getString(intent, IntentKey.PREFER_ACCOUNT);
        this.reason = IntentData.getString(intent, IntentKey.REASON);
    }
}
