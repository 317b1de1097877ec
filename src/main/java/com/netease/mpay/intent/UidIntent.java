/*
 * Abstract base for payment intents, carrying a uid and a prepay flag through bundles.
 * queryEnabled is neither written nor read, so it is false in an intent rebuilt from an Intent.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public abstract class UidIntent extends IntentData {
    public String uid;
    public boolean prepay;
    /** Whether the pay-status query asks the server to check the channel as well. */
    public boolean queryEnabled;

    protected UidIntent(UidIntent prepayIntent) {
        // Copies only uid and prepay; queryEnabled keeps its default of false.
        this(prepayIntent.getCommonData(), prepayIntent.uid, prepayIntent.prepay);
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);
        putString(bundle, IntentKey.UID, uid);
        putBoolean(bundle, IntentKey.IS_PREPAY, prepay);
    }


    public UidIntent(CommonData commonData, String uid, boolean prepay) {
        super(commonData);
        this.uid = uid;
        this.prepay = prepay;
    }

    public UidIntent(Intent intent) {
        super(intent);
        uid = getString(intent, IntentKey.UID);
        prepay = getBoolean(intent, IntentKey.IS_PREPAY);
    }
}
