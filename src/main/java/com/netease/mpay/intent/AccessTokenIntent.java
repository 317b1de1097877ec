/*
 * Extends an AuthIntent with an access token. The first constructor copies an existing AuthIntent
 * and adds the token, writeToBundle stores it under ACCESS_TOKEN after the parent's data, and the
 * Intent constructor reads it back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * @see AuthIntent
 */
public class AccessTokenIntent extends AuthIntent {

    public String accessToken;

    public AccessTokenIntent(AuthIntent intent, String accessToken) {
        super(intent);

        this.accessToken = accessToken;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        IntentData.putString(bundle, IntentKey.ACCESS_TOKEN, accessToken);
    }

    public AccessTokenIntent(Intent intent) {
        super(intent);

        this.accessToken = IntentData.getString(intent, IntentKey.ACCESS_TOKEN);
    }
}
