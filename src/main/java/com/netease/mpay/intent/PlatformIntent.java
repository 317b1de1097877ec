/*
 * PaymentIntent that also carries a platform number. The constructor passes the order id and
 * callback on, with null and false for the parent's other two arguments. The platform is written
 * under PLATFORM after the parent's data and read back by the Intent constructor.
 */
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.PaymentCallback;

public class PlatformIntent extends PaymentIntent {

    public int platform;

    public PlatformIntent(IntentData.CommonData data, String loginToken, int platform, String orderId, PaymentCallback callback) {
        super(data, loginToken, orderId, null, false, callback);

        this.platform = platform;
    }

    @Override
    protected void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        IntentData.putInt(bundle, IntentKey.PLATFORM, platform);
    }

    public PlatformIntent(Intent intent) {
        super(intent);

        this.platform = IntentData.getInt(intent, IntentKey.PLATFORM);
    }
}
