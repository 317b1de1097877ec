/*
 * Mobile-login request data with a preferred account, uid, LoginFrom origin and registration info
 * held as a LoginInfoResponse. writeToBundle flattens six of the response's fields into separate
 * keys, and the Intent constructor builds a fresh LoginInfoResponse from exactly those keys, so no
 * other response field survives an activity launch.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.LoginInfoResponse;

public class MobileLoginIntent extends AuthIntent {
    public String preferAccount;
    public String uid;
    public LoginIntent.LoginFrom loginFrom;
    public LoginInfoResponse registerInfo;

    public MobileLoginIntent(AuthIntent authIntent, String preferAccount, String uid, LoginIntent.LoginFrom loginFrom, LoginInfoResponse registerInfo) {
        super(authIntent);
        this.preferAccount = preferAccount;
        this.uid = uid;
        this.loginFrom = loginFrom;
        // A null response is replaced with a default-constructed one.
        this.registerInfo = registerInfo != null ? registerInfo : new LoginInfoResponse();
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.PREFER_ACCOUNT, preferAccount);
        putString(bundle, IntentKey.UID, uid);
        if (loginFrom != null) {
            // Uses the same UID, PREFER_ACCOUNT and MOBILE_LOGIN_FROM keys as LoginIntent, so
            // these values read the same through either class.
            putInt(bundle, IntentKey.MOBILE_LOGIN_FROM, loginFrom.getIndex());
        }

        if (registerInfo != null) {
            putBoolean(bundle, IntentKey.REGISTED, registerInfo.registered);
            putInt(bundle, IntentKey.PRIOR_MODE, registerInfo.priorMode);
            putBoolean(bundle, IntentKey.IS_VVC_ENABLE, registerInfo.vvcEnabled);
            putBoolean(bundle, IntentKey.IS_SMS_ENABLE, registerInfo.smsEnabled);
            putString(bundle, IntentKey.REG_AGREEMENT, registerInfo.regAgreement);
            putString(bundle, IntentKey.PRIVACY_AGREEMENT, registerInfo.privacyAgreement);
        }
    }

    public MobileLoginIntent(Intent intent) {
        super(intent);
        preferAccount = getString(intent, IntentKey.PREFER_ACCOUNT);
        uid = getString(intent, IntentKey.UID);
        // Goes through LoginIntent's fromIndex, so an unknown index becomes LOGIN.
        loginFrom = LoginIntent.LoginFrom.fromIndex(getInt(intent, IntentKey.MOBILE_LOGIN_FROM));
        // Each field comes from its own key; a field added to writeToBundle must also be read here
        // or it is lost.
        registerInfo = new LoginInfoResponse();
        registerInfo.registered = getBoolean(intent, IntentKey.REGISTED);
        registerInfo.regAgreement = getString(intent, IntentKey.REG_AGREEMENT);
        registerInfo.privacyAgreement = getString(intent, IntentKey.PRIVACY_AGREEMENT);
        registerInfo.priorMode = getInt(intent, IntentKey.PRIOR_MODE);
        registerInfo.smsEnabled = getBoolean(intent, IntentKey.IS_SMS_ENABLE);
        registerInfo.vvcEnabled = getBoolean(intent, IntentKey.IS_VVC_ENABLE);
    }
}
