package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Verifies the payment by fingerprint: the device checks it, and the pay button sends the payment.
 */
public class PayFingerFragment extends PayInputFragment {
    public PayFingerFragment() {
        method = Method.PayFinger;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        refreshFingerprintPayView(v);
    }

    @Override
    String inputKey() {
        return "fingerprint";
    }

    @Override
    int inputLength() {
        return 0;
    }
}
