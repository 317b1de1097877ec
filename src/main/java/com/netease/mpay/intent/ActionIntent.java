/*
 * Extends an auth request with an Action2 choice, a reason text and an optional ExtraOnePass
 * parcelable. The action travels as its enum ordinal and is turned back into a constant when the
 * Intent is read.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class ActionIntent extends AuthIntent {
    public Action2 action;
    public String reason;
    public ExtraOnePass extraOnePass;

    public ActionIntent(AuthIntent authIntent, Action2 action, String reason) {
        super(authIntent);
        this.action = action;
        this.reason = reason;
    }

    public void setExtraOnePass(ExtraOnePass extraOnePass) {
        this.extraOnePass = extraOnePass;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        // A null action is written as 0, which reads back as DEFAULT, the first constant.
        IntentData.putInt(bundle, IntentKey.ACTION, action != null ? action.ordinal() : 0);
        putString(bundle, IntentKey.REASON, reason);
        if (extraOnePass != null) {
            putParcelable(bundle, IntentKey.EXTRA_ONE_PASS, extraOnePass);
        }
    }

    public ActionIntent(Intent intent) {
        super(intent);
        int actionIndex = getInt(intent, IntentKey.ACTION);
        // An index outside the enum, such as 7 or -1 with five constants, falls back to DEFAULT
        // instead of failing.
        try {
            action = Action2.values()[actionIndex];
        } catch (IndexOutOfBoundsException e) {
            action = Action2.DEFAULT;
        }
        reason = getString(intent, IntentKey.REASON);
        extraOnePass = (ExtraOnePass) getParcelable(intent,
                IntentKey.EXTRA_ONE_PASS);
    }

    /**
     * Constants are stored by ordinal, so inserting or reordering them changes what stored values
     * mean.
     */
    public enum Action2 {
        DEFAULT,
        SWITCH_ACCOUNT,
        SCAN_CODE_OTHER_LOGIN,
        GET_USER_TICKET_OTHER_LOGIN,
        DOULINK_AUTH_OTHER_LOGIN;
    }
}
