/*
 * Cancel button of the retry dialog shown when the QR code cannot be fetched: a click cancels
 * payment through the presenter's pay helper and sends the user back to the game.
 */
package com.netease.mpay.pay.activity;

import android.content.DialogInterface;

import com.netease.mpay.intent.PayResultIntent;

class CancelClickListener implements DialogInterface.OnClickListener {
    final QrCodeFetchCallback callback;

    CancelClickListener(QrCodeFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.presenter.payHelper.onUserCancel(PayResultIntent.RedirectDestination.GAME);
    }
}
