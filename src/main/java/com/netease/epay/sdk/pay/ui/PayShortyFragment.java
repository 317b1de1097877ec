package com.netease.epay.sdk.pay.ui;

/**
 * Verifies the payment by the six-digit short password.
 */
public class PayShortyFragment extends PayInputFragment {
    public PayShortyFragment() {
        method = Method.PayShorty;
    }

    @Override
    String inputKey() {
        return "shortPayPassword";
    }

    @Override
    int inputLength() {
        return 6;
    }
}
