package com.netease.epay.sdk.pay.ui;

/**
 * Verifies the payment by the pay password.
 */
public class PayPwdFragment extends PayInputFragment {
    public PayPwdFragment() {
        method = Method.PayPwd;
    }

    @Override
    String inputKey() {
        return "payPassword";
    }

    @Override
    int inputLength() {
        return 0;
    }
}
