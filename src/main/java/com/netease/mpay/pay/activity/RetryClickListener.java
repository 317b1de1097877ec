/*
 * Retry button of the dialog shown when a QR fetch returns no bitmap: it reloads the page, passing
 * the order from that failed fetch back to QrCodePayPresenter.loadQrCode.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

import com.netease.mpay.server.response.OrderResp;

class RetryClickListener implements DialogInterface.OnClickListener {
    final QrCodeFetchCallback callback;
    final OrderResp resp;

    RetryClickListener(QrCodeFetchCallback callback, OrderResp resp) {
        this.callback = callback;
        this.resp = resp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.presenter.loadQrCode(resp);
    }
}
