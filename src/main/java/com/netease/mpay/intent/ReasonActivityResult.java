/*
 * Result with code 1004 that carries a reason text and a re-login flag, both round-tripped through
 * the RESULT_REASON and RESULT_RE_LOGIN extras.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class ReasonActivityResult extends ActivityResult2 {

    public String reason;

    public boolean reLogin;

    /**
     * The single-argument form leaves reLogin false.
     */
    public ReasonActivityResult(String reason) {
        this(reason, false);
    }

    public ReasonActivityResult(String reason, boolean reLogin) {
        super(1004);
        this.reason = reason;
        this.reLogin = reLogin;
    }

    /**
     * ActivityResult2.create uses this for code 1004 to rebuild the result from the received
     * extras.
     */
    protected ReasonActivityResult(Intent intent){
        this(IntentData.getString(intent, IntentKey.RESULT_REASON), IntentData.getBoolean(intent, IntentKey.RESULT_RE_LOGIN));
    }

    @Override
    void fillBundle(Bundle bundle) {
        IntentData.putString(bundle, IntentKey.RESULT_REASON, reason);
        IntentData.putBoolean(bundle, IntentKey.RESULT_RE_LOGIN, reLogin);
    }
}
