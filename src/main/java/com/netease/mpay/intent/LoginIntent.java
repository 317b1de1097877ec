/*
 * Login-screen request data: a preferred account, a uid, where the login started and a mobile
 * check result, on top of the shared auth state. The check result is split into three boolean keys
 * on write and rebuilt into a new MobileCheckResult on read, and LoginFrom travels as its index.
 * MobileLoginIntent and TokenIntent reuse the LoginFrom enum and its key.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.MobileCheckResult;

public class LoginIntent extends AuthIntent {
    public enum LoginFrom {
        LOGIN,
        PREPAY,
        USER_CENTER;

        public int getIndex() {
            // The index is the ordinal, so the constant order is part of the stored format.
            return ordinal();
        }

        /**
         * An out-of-range index, such as 5 or -1, gives LOGIN, the same as index 0.
         */
        public static LoginFrom fromIndex(int index) {
            try {
                return values()[index];
            } catch (Exception e) {
                return LOGIN;
            }
        }
    }

    public String preferAccount;
    public String uid;
    public LoginFrom loginFrom;
    public MobileCheckResult registerInfo;

    public LoginIntent(AuthIntent authIntent, String preferAccount, String uid, LoginFrom loginFrom, MobileCheckResult registerInfo) {
        super(authIntent);
        this.preferAccount = preferAccount;
        this.uid = uid;
        this.loginFrom = loginFrom;
        // A null check result becomes one with all three flags false, so registerInfo is not null
        // after this constructor.
        this.registerInfo = registerInfo != null ? registerInfo : new MobileCheckResult(false, false, false);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.PREFER_ACCOUNT, preferAccount);
        putString(bundle, IntentKey.UID, uid);
        // A null loginFrom writes no index key.
        if (loginFrom != null) {
            putInt(bundle, IntentKey.MOBILE_LOGIN_FROM, loginFrom.getIndex());
        }

        if (registerInfo != null) {
            putBoolean(bundle, IntentKey.REGISTED, registerInfo.registered);
            putBoolean(bundle, IntentKey.FORCE_SMS, registerInfo.forceSms);
            putBoolean(bundle, IntentKey.PREFER_SMS, registerInfo.preferSms);
        }
    }

    /**
     * Used by MobileVerifyIntent; fields are copied as references, so both intents share one
     * MobileCheckResult object.
     */
    public LoginIntent(final LoginIntent intent) {
        super(intent);
        this.preferAccount = intent.preferAccount;
        this.uid = intent.uid;
        this.loginFrom = intent.loginFrom;
        this.registerInfo = intent.registerInfo;
    }

    public LoginIntent(Intent intent) {
        super(intent);
        preferAccount = getString(intent, IntentKey.PREFER_ACCOUNT);
        uid = getString(intent, IntentKey.UID);
        loginFrom = LoginFrom.fromIndex(getInt(intent, IntentKey.MOBILE_LOGIN_FROM));
        // Always a new object, built only from the three flag keys.
        registerInfo = new MobileCheckResult(getBoolean(intent, IntentKey.REGISTED),
                getBoolean(intent, IntentKey.FORCE_SMS),
                getBoolean(intent, IntentKey.PREFER_SMS));
    }
}
