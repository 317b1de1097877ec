/*
 * Extends an AuthIntent with a client username, copied from an existing AuthIntent plus the name.
 * The name is written under CLIENT_USERNAME after the parent's fields and read back by the Intent
 * constructor.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * @see AuthIntent
 */
public class ClientUsernameIntent extends AuthIntent {

    public String clientUsername;

    public ClientUsernameIntent(AuthIntent intent, String clientUsername) {
        super(intent);

        this.clientUsername = clientUsername;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        IntentData.putString(bundle, IntentKey.CLIENT_USERNAME, clientUsername);
    }

    public ClientUsernameIntent(Intent intent) {
        super(intent);

        this.clientUsername = IntentData.getString(intent, IntentKey.CLIENT_USERNAME);
    }
}
