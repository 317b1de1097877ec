/*
 * Maps the choices of the error dialog shown after a failed balance fetch. Error and logout open
 * the pay-result screen with order statuses 1 and 3. Retry repeats the fetch, and cancel returns
 * with CONTINUE_PAY.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.intent.PayResultIntent;

class DepositBalanceErrorListener implements BasePayActivity.ErrorHandler {
    final DepositBalanceCallback callback;
    final String message;

    DepositBalanceErrorListener(DepositBalanceCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onError() {
        notifyPayResult(1, PaymentResult.PAY_CHANNEL_ERROR, message);
    }

    @Override
    public void onRetry() {
        // Reusing initialLoad means a retried first load still ends in showDepositOptions, and a
        // retried background load only refreshes the label.
        callback.presenter.loadBalance(callback.initialLoad);
    }

    @Override
    public void onCancel() {
        callback.presenter.payHelper.onUserCancel(PayResultIntent.RedirectDestination.CONTINUE_PAY);
    }

    @Override
    public void onLogout() {
        notifyPayResult(3, PaymentResult.USER_LOGOUT, message);
    }

    /**
     * Builds the result data from the presenter's launch data, without an order id.
     */
    private void notifyPayResult(int orderStatus, PaymentResult paymentResult, String reason) {
        callback.presenter.startPayResult(new PayActivityData(callback.presenter.intentData)
                .setResult(orderStatus, paymentResult, reason));
    }
}
