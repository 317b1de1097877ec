/*
 * Builds the retry dialog with the stored message, a Retry button handled by RetryClickListener
 * and a Cancel button handled by CancelClickListener. Both listeners reach the transfer through
 * this runnable's showRetry field.
 */
package com.netease.mpay.server.transfer;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.Alerter2;

class RetryDialogRunnable implements Runnable {

    final ShowRetryRunnable showRetry;

    RetryDialogRunnable(ShowRetryRunnable showRetry) {
        this.showRetry = showRetry;
    }

    @Override
    public void run() {
        Alerter2 alerter = new Alerter2(showRetry.transfer.activity);
        alerter.createDialog(showRetry.message, PluginFacade.getText(showRetry.transfer.activity, R.string.netease_mpay__retry), new RetryClickListener(this), PluginFacade.getText(showRetry.transfer.activity, R.string.netease_mpay__cancel), new CancelClickListener(this), false);
    }
}
