package com.netease.epay.sdk.pay.presenter;

/**
 * The paying activity's part: the user switching the way a payment is verified.
 */
public class EpayPayActvPresenter {
    public interface VerifyChangeListener {
        void onVerifyChange(String newVerify);
    }
}
