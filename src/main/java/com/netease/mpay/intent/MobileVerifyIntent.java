/*
 * LoginIntent plus an AccountListResponse stored as a Serializable. getSmsCode returns its
 * guideText and getSmsSession its ticket, and both give null when no response is held.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.server.response.AccountListResponse;

public class MobileVerifyIntent extends LoginIntent {
    public AccountListResponse verifySms;

    public MobileVerifyIntent(LoginIntent mobileIntent, AccountListResponse verifySms) {
        // Takes the login fields from the given LoginIntent through its copy constructor.
        super(mobileIntent);
        this.verifySms = verifySms;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putSerializable(bundle, IntentKey.MOBILE_LOGIN_VERIFY_SMS, verifySms);
    }

    public String getSmsCode() {
        return verifySms != null ? verifySms.guideText : null;
    }

    public String getSmsSession() {
        return verifySms != null ? verifySms.ticket : null;
    }

    public MobileVerifyIntent(Intent intent) {
        super(intent);
        verifySms = (AccountListResponse) getSerializable(intent, IntentKey.MOBILE_LOGIN_VERIFY_SMS);
    }
}
