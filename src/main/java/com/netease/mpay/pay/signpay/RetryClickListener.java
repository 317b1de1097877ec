/*
 * Re-requests the QR code with the same showRetry flag, so a failed retry shows the dialog again.
 */
package com.netease.mpay.pay.signpay;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final QrFetchCallback callback;

    RetryClickListener(QrFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.owner.queryQrCode(callback.showRetry);
    }
}
