/*
 * Carries one message id alongside the common data. writeToBundle puts only the MESSAGE_ID extra,
 * while the Intent constructor reads the common part through super and the id from MESSAGE_ID.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public class MessageIntentData extends IntentData {

    public String messageId;

    public MessageIntentData(CommonData commonData, String messageId) {
        super(commonData);
        this.messageId = messageId;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        putString(bundle, IntentKey.MESSAGE_ID, messageId);
    }

    public MessageIntentData(Intent intent) {
        super(intent);

        messageId = getString(intent, IntentKey.MESSAGE_ID);
    }
}
