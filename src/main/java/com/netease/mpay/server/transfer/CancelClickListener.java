/*
 * Cancel button of the retry dialog: it reaches the owning RetryTransfer through the runnable
 * chain and sets false, which execute returns to its caller.
 */
package com.netease.mpay.server.transfer;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final RetryDialogRunnable dialogRunnable;

    CancelClickListener(RetryDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogRunnable.showRetry.transfer.setResult(false);
    }
}
