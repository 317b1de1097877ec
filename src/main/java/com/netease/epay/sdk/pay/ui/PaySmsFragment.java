package com.netease.epay.sdk.pay.ui;

/**
 * Verifies the payment by the SMS code.
 */
public class PaySmsFragment extends PayInputFragment {
    public PaySmsFragment() {
        method = Method.PaySms;
    }

    @Override
    String inputKey() {
        return "authCode";
    }

    @Override
    int inputLength() {
        return 6;
    }
}
