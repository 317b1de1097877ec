/*
 * Holds the transfer and its message. run posts RetryDialogRunnable, and because runOnUiThread
 * runs immediately when called on the UI thread, the dialog is built without a second queue hop.
 */
package com.netease.mpay.server.transfer;

class ShowRetryRunnable implements Runnable {

    final RetryTransfer transfer;
    final String message;

    ShowRetryRunnable(RetryTransfer transfer, String message) {
        this.transfer = transfer;
        this.message = message;
    }

    @Override
    public void run() {
        transfer.activity.runOnUiThread(new RetryDialogRunnable(this));
    }
}
