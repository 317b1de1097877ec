/*
 * Retry button of the retry dialog: it reaches the owning RetryTransfer through the runnable chain
 * and sets true as the result of execute.
 */
package com.netease.mpay.server.transfer;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final RetryDialogRunnable dialogRunnable;

    RetryClickListener(RetryDialogRunnable dialogRunnable) {
        this.dialogRunnable = dialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogRunnable.showRetry.transfer.setResult(true);
    }
}
