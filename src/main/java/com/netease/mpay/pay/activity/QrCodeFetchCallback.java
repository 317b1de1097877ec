/*
 * Receives the outcome of the QR page task started by QrCodePayPresenter.loadQrCode. A result that
 * has a QR bitmap draws the QR page and starts a poller, stored in presenter.payTask. A result
 * without one opens a retry/cancel dialog. Task errors go to the presenter's handleTaskError with
 * a QrCodeDialogListener. notifyPayResult is the shared route to the result screen, used by that
 * listener.
 */
package com.netease.mpay.pay.activity;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.PayActivityData;
import com.netease.mpay.server.response.OrderResp;
import com.netease.mpay.server.response.PayResult;
import com.netease.mpay.task.core.TaskCallback;

class QrCodeFetchCallback implements TaskCallback {
    final QrCodePayPresenter presenter;

    QrCodeFetchCallback(QrCodePayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object data) {
        handleQrCodeResult((PayResult) data);
    }

    public void handleQrCodeResult(PayResult payResult) {
        // A missing bitmap counts as a failed fetch; the returned order goes to
        // RetryClickListener, which passes it back to loadQrCode.
        if (payResult.qrCodeBitmap == null) {
            showRetryDialog(PluginFacade.getText(presenter.activity, R.string.netease_mpay__fetch_qrcode_fail), payResult.order);
        } else {
            presenter.showQrCodePage(payResult);

            // The poller is an inner class of the presenter, hence presenter.new; keeping it in
            // payTask lets dismissPendingViews stop it later.
            presenter.payTask = presenter.new QrCodePollTask(presenter.activity, payResult.order);
            presenter.payTask.start();
        }
    }

    @Override
    public void onError(TaskCallback.TaskError errorCode, String message) {
        presenter.handleTaskError(errorCode, message, new QrCodeDialogListener(this, message));
    }

    final void notifyPayResult(int orderStatus, PaymentResult paymentResult, String reason) {
        // Unlike the balance error path, the original order id is attached to the result.
        presenter.startPayResult(new PayActivityData(presenter.intentData)
                .setOrderId(presenter.intentData.orderId)
                .setResult(orderStatus, paymentResult, reason));
    }

    private void showRetryDialog(String message, OrderResp orderResp) {
        presenter.getDialogHelper().createDialog(message, PluginFacade.getText(presenter.activity, R.string.netease_mpay__retry), new RetryClickListener(this, orderResp),
                PluginFacade.getText(presenter.activity, R.string.netease_mpay__cancel), new CancelClickListener(this), false);
    }
}
