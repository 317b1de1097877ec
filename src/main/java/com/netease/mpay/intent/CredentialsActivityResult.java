/*
 * Result with code 1013 that carries one credentials code. The code is written to and read back
 * from the RESULT_GET_CREDENTIALS_CODE extra, so the sender's value survives the round trip;
 * create uses the Intent constructor for code 1013.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class CredentialsActivityResult extends ActivityResult2 {

    public String credentialsCode;

    public CredentialsActivityResult(String credentialsCode) {
        super(1013);
        this.credentialsCode = credentialsCode;
    }

    public CredentialsActivityResult(Intent intent) {
        this(IntentData.getString(intent, IntentKey.RESULT_GET_CREDENTIALS_CODE));
    }

    @Override
    void fillBundle(Bundle bundle) {
        IntentData.putString(bundle, IntentKey.RESULT_GET_CREDENTIALS_CODE, credentialsCode);
    }
}
