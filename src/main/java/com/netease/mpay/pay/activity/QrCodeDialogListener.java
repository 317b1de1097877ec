/*
 * Handles error-dialog choices after the QR page task fails. Retry starts a fresh fetch with no
 * order. Error, cancel and logout report to the result screen with statuses 1, 4 and 3 and the
 * matching PaymentResult.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;

class QrCodeDialogListener implements BasePayActivity.ErrorHandler {
    final QrCodeFetchCallback callback;
    final String message;

    QrCodeDialogListener(QrCodeFetchCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onError() {
        callback.notifyPayResult(1, PaymentResult.ORDER_ERROR, message);
    }

    @Override
    public void onRetry() {
        callback.presenter.loadQrCode(null);
    }

    @Override
    public void onCancel() {
        callback.notifyPayResult(4, PaymentResult.USER_CANCEL, message);
    }

    @Override
    public void onLogout() {
        callback.notifyPayResult(3, PaymentResult.USER_LOGOUT, message);
    }
}
