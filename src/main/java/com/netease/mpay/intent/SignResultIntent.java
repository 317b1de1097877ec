/*
 * Result with fixed code 1011 carrying a SignResultCode. The bundle stores the constant's ordinal,
 * and the Intent constructor maps an out-of-range index to UNKNOWN.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class SignResultIntent extends ActivityResult2 {

    public enum SignResultCode {
        UNKNOWN,
        SUCCESS,
        FAILURE;

        /**
         * These codes differ from the ordinals: SUCCESS gives 0 but has ordinal 1, FAILURE gives 1
         * with ordinal 2, and UNKNOWN gives 2 with ordinal 0.
         */
        public int toResultCode() {
            switch (this) {
                case SUCCESS:
                    return 0;
                case FAILURE:
                    return 1;
                default:
                    return 2;
            }
        }
    }

    public SignResultCode signResult;

    public SignResultIntent(SignResultCode signResult) {
        super(1011);

        this.signResult = signResult;
    }

    @Override
    void fillBundle(Bundle bundle) {
        // signResult must not be null here, since ordinal() is called on it.
        IntentData.putInt(bundle, IntentKey.RESULT_SIGN_INTERNAL_RESULT, signResult.ordinal());
    }

    protected SignResultIntent(Intent intent) {
        super(1011);

        try {
            this.signResult = SignResultCode.values()[IntentData.getInt(intent, IntentKey.RESULT_SIGN_INTERNAL_RESULT)];
        } catch (IndexOutOfBoundsException ie) {
            signResult = SignResultCode.UNKNOWN;
        }
    }
}
