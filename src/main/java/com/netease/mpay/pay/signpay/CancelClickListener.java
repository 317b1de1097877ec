/*
 * Handles the cancel button of the QR retry dialog. When the intent has an order id, the activity
 * finishes with a sign failure result; otherwise it finishes with a plain cancel result.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;

import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.OrderSignIntentData;
import com.netease.mpay.intent.SignResultIntent;

class CancelClickListener implements DialogInterface.OnClickListener {
    final QrFetchCallback callback;

    CancelClickListener(QrFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback.owner.intentData.hasOrderId()) {
            new SignResultIntent(SignResultIntent.SignResultCode.FAILURE).finishActivity(callback.owner.activity);
        } else {
            new CancelActivityResult().finishActivity(callback.owner.activity);
        }
    }
}
