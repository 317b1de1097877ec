/*
 * Adds a login-state flag to a copied AuthIntent; writeToBundle stores it under IS_LOGIN after the
 * parent's data, and the Intent constructor reads it back.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

/**
 * @see AuthIntent
 */
public class IsLoginIntent extends AuthIntent {

    public boolean isLogin;

    public IsLoginIntent(AuthIntent intent, boolean isLogin) {
        super(intent);
        this.isLogin = isLogin;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        IntentData.putBoolean(bundle, IntentKey.IS_LOGIN, isLogin);
    }

    public IsLoginIntent(Intent intent) {
        super(intent);

        this.isLogin = IntentData.getBoolean(intent, IntentKey.IS_LOGIN);
    }
}
