/*
 * Extends an AuthIntent with a preferred account, a reason, a uid and a LoginAction, all passed
 * through Intent extras. The action is stored as its ordinal and turned back into an enum value on
 * reading.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class PreferAccountIntentData extends AuthIntent {

    public enum LoginAction {
        DEFAULT,
        ONLY_SHOW_LOGIN_UI,
    }

    public String preferAccount;

    public String reason;

    public String uid;

    public LoginAction action;


    public PreferAccountIntentData(AuthIntent callbackIntentData, String preferAccount, String reason, String uid, LoginAction action) {
        super(callbackIntentData);

        this.preferAccount = preferAccount;
        this.reason = reason;
        this.uid = uid;
        this.action = action;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        putString(bundle, IntentKey.PREFER_ACCOUNT, preferAccount);
        putString(bundle, IntentKey.REASON, reason);
        putString(bundle, IntentKey.UID, uid);
        // A null action is written as the ordinal of DEFAULT, which is 0.
        putInt(bundle, IntentKey.ACTION, action != null ? action.ordinal() : LoginAction.DEFAULT.ordinal());
    }

    public PreferAccountIntentData(Intent intent) {
        super(intent);

        preferAccount = getString(intent, IntentKey.PREFER_ACCOUNT);
        reason = getString(intent, IntentKey.REASON);
        uid = getString(intent, IntentKey.UID);
        int idx = getInt(intent, IntentKey.ACTION);
        // Only 0 and 1 map to an action. Any other stored value, such as -1, throws
        // ArrayIndexOutOfBoundsException, a subtype of IndexOutOfBoundsException, and so falls
        // back to DEFAULT.
        try{
            action = PreferAccountIntentData.LoginAction.values()[idx];
        } catch (IndexOutOfBoundsException e) {
            action = PreferAccountIntentData.LoginAction.DEFAULT;
        }
    }
}
