/*
 * Auth request carrying an account's uid, client username and token, a force-set-password flag and
 * the LoginFrom origin. The fields are written after the base auth keys and read back under the
 * same keys, with LoginFrom going through LoginIntent's index conversion.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class TokenIntent extends AuthIntent {
    public String uid;
    public String clientUsername;
    public String token;
    public boolean forceSetPass;
    public LoginIntent.LoginFrom loginFrom;

    public TokenIntent(AuthIntent authIntent, String uid, String clientUsername, String token, boolean forceSetPass, LoginIntent.LoginFrom loginFrom) {
        super(authIntent);
        this.uid = uid;
        this.clientUsername = clientUsername;
        this.token = token;
        this.forceSetPass = forceSetPass;
        this.loginFrom = loginFrom;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.UID, uid);
        putString(bundle, IntentKey.CLIENT_USERNAME, clientUsername);
        putString(bundle, IntentKey.TOKEN, token);
        putBoolean(bundle, IntentKey.FORCE_SET_PASS, forceSetPass);
        // A null origin writes no key; on read, fromIndex turns an unknown index into LOGIN.
        if (loginFrom != null) {
            putInt(bundle, IntentKey.MOBILE_LOGIN_FROM, loginFrom.getIndex());
        }
    }

    public TokenIntent(Intent intent) {
        super(intent);
        uid = getString(intent, IntentKey.UID);
        clientUsername = getString(intent, IntentKey.CLIENT_USERNAME);
        token = getString(intent, IntentKey.TOKEN);
        forceSetPass = getBoolean(intent, IntentKey.FORCE_SET_PASS);
        loginFrom = LoginIntent.LoginFrom.fromIndex(getInt(intent, IntentKey.MOBILE_LOGIN_FROM));
    }
}
