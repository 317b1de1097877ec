/*
 * Abstract base for intent data that carries a polling interval and timeout, stored as the
 * POLLING_INTERVAL and POLLING_TIMEOUT extras.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

public abstract class PollingIntentData extends IntentData {

    public long pollingInterval;

    public long pollingTimeout;

    public PollingIntentData(CommonData commonData, long pollingInterval, long pollingTimeout) {
        super(commonData);
        this.pollingInterval = pollingInterval;
        this.pollingTimeout = pollingTimeout;
    }

    /**
     * Subclasses that override this must call super.writeToBundle, as the pay-channel and
     * sign-method classes here do, or the polling values are lost.
     */
    @Override
    protected void writeToBundle(Bundle bundle) {
        putLong(bundle, IntentKey.POLLING_INTERVAL, pollingInterval);
        putLong(bundle, IntentKey.POLLING_TIMEOUT, pollingTimeout);
    }

    public PollingIntentData(Intent intent) {
        super(intent);
        pollingInterval = getLong(intent, IntentKey.POLLING_INTERVAL);
        pollingTimeout = getLong(intent, IntentKey.POLLING_TIMEOUT);
    }
}
