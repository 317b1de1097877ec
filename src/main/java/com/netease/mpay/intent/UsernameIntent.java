package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * uid, clientUsername and forceSms share their keys with the other login intents, so one bundle
 * should not mix these intent types.
 */
public class UsernameIntent extends AuthIntent {
    public String uid;
    public String clientUsername;
    public boolean forceSms;

    public UsernameIntent(AuthIntent authIntent, String uid, String clientUsername, boolean forceSms) {
        super(authIntent);
        this.uid = uid;
        this.clientUsername = clientUsername;
        this.forceSms = forceSms;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.CLIENT_USERNAME, clientUsername);
        putString(bundle, IntentKey.UID, uid);
        putBoolean(bundle, IntentKey.FORCE_SMS, forceSms);
    }
    public UsernameIntent(Intent intent) {
        super(intent);
        clientUsername = getString(intent, IntentKey.CLIENT_USERNAME);
        uid = getString(intent, IntentKey.UID);
        forceSms = getBoolean(intent, IntentKey.FORCE_SMS);
    }
}
