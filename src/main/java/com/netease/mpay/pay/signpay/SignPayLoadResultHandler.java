/*
 * Opens the sign page for the sign method and order id carried in the launch intent and does
 * nothing more; returned activity results are left to the parent flow.
 */
package com.netease.mpay.pay.signpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.SignMethodOrderIntentData;

public class SignPayLoadResultHandler extends AbstractSignPayFlow<SignMethodOrderIntentData> {
    public SignPayLoadResultHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected SignMethodOrderIntentData parseIntentData(Intent intent) {
        return new SignMethodOrderIntentData(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignMethodOrderIntentData orderData = intentData;
        // The sign method is null when this page is launched from a PendingSignPay that was set
        // only through setPayload.
        obtainController(orderData.signMethod, orderData.orderId).showSignPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        super.onActivityResult(requestCode, resultCode, data, result);
    }
}
