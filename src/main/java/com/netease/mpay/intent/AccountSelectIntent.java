/*
 * Carries an auth request plus two account-selection flags between activities: the copy
 * constructor takes the shared auth state from an existing AuthIntent, writeToBundle adds both
 * flags after the base keys, and the Intent constructor reads them back under the same keys.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class AccountSelectIntent extends AuthIntent {
    public boolean tryTokenIfFailed;
    public boolean selectNewAccount;

    public AccountSelectIntent(AuthIntent authIntent, boolean tryTokenIfFailed, boolean selectNewAccount) {
        super(authIntent);
        this.tryTokenIfFailed = tryTokenIfFailed;
        this.selectNewAccount = selectNewAccount;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        // Base keys go in first, so the callback id and other auth state travel in the same bundle
        // as the flags.
        super.writeToBundle(bundle);
        putBoolean(bundle, IntentKey.TRY_TOKEN_IF_FAILED, tryTokenIfFailed);
        putBoolean(bundle, IntentKey.SELECT_NEW_ACCOUNT, selectNewAccount);
    }

    public AccountSelectIntent(Intent intent) {
        super(intent);
        tryTokenIfFailed = getBoolean(intent, IntentKey.TRY_TOKEN_IF_FAILED);
        selectNewAccount = getBoolean(intent, IntentKey.SELECT_NEW_ACCOUNT);
    }
}
